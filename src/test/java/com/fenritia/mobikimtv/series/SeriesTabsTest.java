/*
 * Exercises the series screen's eight tabs against feeds served by the local test server: titles,
 * icons and ads, each tab's list and search box, pull-to-refresh, and the favourite buttons.
 * Nearly all the state is static on Splashscreen (the per-tab groups, allSeries, episodeCounts,
 * seriesLogos and the favourites). So setUp marks only "Old Tales" as a favourite and reloads the
 * feed before every test, and tearDown puts back the normal feed. EXPECTED lists each tab's names
 * in pager order with favourites first, and groups() returns the live static lists in the same
 * order, so the two compare directly.
 */
package com.fenritia.mobikimtv.series;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenritia.mobikimtv.ListChaines.Splashscreen;
import com.fenritia.mobikimtv.PlayerActivity;
import com.fenritia.mobikimtv.R;
import com.fenritia.mobikimtv.TestSupport;
import com.fenritia.mobikimtv.series.tasks.ChannelListLoader;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SeriesTabsTest {

    /**
     * A name mixing Arabic and Latin script; SeriesDialogNumTest plays its YouTube episode, and
     * the refresh test looks up its logo.
     */
    static final String ARABIC = "قناة Drama";
    /**
     * Tab 0 shows "Old Tales" only because setUp marks it as a favourite; the same name sits in
     * tab 3 too, so a series can be in the favourites and in its own group at once.
     */
    static final List<List<String>> EXPECTED = Arrays.asList(
            Arrays.asList("Old Tales"), Arrays.asList("City Lights", "Night Shift"), Arrays.asList("Desert Roads", ARABIC),
            Arrays.asList("Old Tales"), Arrays.asList("Family Home"), Arrays.asList("Sea Voyage"),
            Arrays.asList("Laugh Club"), Arrays.asList("Space Run"));

    @Before
    public void setUp() {
        TestSupport.startServer();
        Splashscreen.favoriteSeries = new HashSet<>(Arrays.asList("Old Tales"));
        loadFeed();
    }

    @After
    public void tearDown() {
        TestSupport.serveSeries("series.json");
    }

    /**
     * Runs the loader and polls until the AsyncTask reports FINISHED, because the static lists are
     * complete only then; SeriesDialogNumTest reuses this for the same reason.
     */
    static void loadFeed() {
        ChannelListLoader loader = new ChannelListLoader();
        loader.execute();
        assertTrue(TestSupport.waitFor(() -> loader.getStatus() == AsyncTask.Status.FINISHED));
    }

    /**
     * The order must match EXPECTED and the pager's tabs, or every index-based comparison shifts.
     */
    private static List<List<String>> groups() {
        return Arrays.asList(Splashscreen.favoriteSeriesList, Splashscreen.seriesGroupE, Splashscreen.seriesGroupT,
                Splashscreen.seriesGroupA, Splashscreen.seriesGroupF, Splashscreen.seriesGroupM, Splashscreen.seriesGroupC,
                Splashscreen.seriesGroupS);
    }

    /**
     * Selects tab i without animation and drains the main looper so the pager attaches that page;
     * callers read the view of the fragment that getItem returns, so it must be the attached one.
     */
    private static Fragment page(ScrollableTabsActivitySeries a, int i) {
        ViewPager pager = a.findViewById(R.id.viewpager);
        pager.setCurrentItem(i, false);
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
    }

    private static ViewGroup tab(ScrollableTabsActivitySeries a, int i) {
        return (ViewGroup) page(a, i).getView();
    }

    /**
     * Depth-first, checking v itself before its children; returns the first match, or null when
     * nothing in the tree has the type.
     */
    private static <T> T find(View v, Class<T> cls) {
        if (cls.isInstance(v))
            return cls.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), cls);
            if (t != null)
                return t;
        }
        return null;
    }

    /**
     * Reads names straight from the adapter, so filtered contents are seen even for rows that were
     * never laid out.
     */
    private static List<String> shown(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add((String) list.getAdapter().getItem(i));
        return names;
    }

    /**
     * Passing no view to recycle makes the adapter build a new row, with its own click listeners
     * attached.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static ScrollableTabsActivitySeries tabs() {
        return Robolectric.buildActivity(ScrollableTabsActivitySeries.class).setup().get();
    }

    @Test
    public void tabsShowTitlesIconsAndAds() {
        // Set before the activity is built, since the banner's unit id is expected to come from
        // this static.
        Splashscreen.adUnitBanner = "banner-unit";
        ActivityController<ScrollableTabsActivitySeries> c = Robolectric.buildActivity(ScrollableTabsActivitySeries.class).setup();
        TabLayout tabs = c.get().findViewById(R.id.tabs);
        String[] titles = {"مفضلة", "تركية", "أجنبية", "عربية", "أفلام", "أنيم", "أطفال", "علوم"};
        int[] icons = {R.drawable.favoris, R.drawable.turki, R.drawable.us_serie, R.drawable.arab_serie,
                R.drawable.films_pic, R.drawable.anime_pic, R.drawable.children_pic, R.drawable.science_pic};
        assertEquals(8, tabs.getTabCount());
        for (int i = 0; i < 8; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            assertEquals(icons[i], shadowOf(tabs.getTabAt(i).getIcon()).getCreatedFromResId());
        }
        LinearLayout banner = c.get().findViewById(R.id.InnerRelativeLayoutSerie);
        // b() on the AdView in stubs returns the unit id it was given.
        assertEquals("banner-unit", ((AdView) banner.getChildAt(0)).b());
        assertNotNull(c.get().interstitialAd);

        // A pause followed by a resume is expected to clear this flag.
        PlayerActivity.playerShown = true;
        c.pause().resume();
        assertFalse(PlayerActivity.playerShown);
    }

    @Test
    public void eachTabListsItsGroupSearchesAndOpensTheEpisodePicker() {
        ScrollableTabsActivitySeries a = tabs();
        // Row 0 of tab 2 is "Desert Roads", whose nums text must end with its 12 episodes; the
        // logo arrives asynchronously, so it is polled.
        View row = row(find(tab(a, 2), ListView.class), 0);
        assertEquals("Desert Roads", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.nums)).getText().toString().endsWith(":12"));
        ImageView logo = row.findViewById(R.id.thumbnail);
        assertTrue(TestSupport.waitFor(() -> logo.getDrawable() != null));
        for (int i = 0; i < 8; i++) {
            ViewGroup view = tab(a, i);
            ListView list = find(view, ListView.class);
            assertEquals("tab " + i, EXPECTED.get(i), shown(list));
            EditText search = find(view, EditText.class);
            // "zzz" matches nothing and empties the adapter; the upper-cased last name must then
            // match exactly one row, so the filter has to ignore case.
            search.setText("zzz");
            assertEquals(0, find(view, ListView.class).getAdapter().getCount());
            String last = EXPECTED.get(i).get(EXPECTED.get(i).size() - 1);
            search.setText(last.toUpperCase());
            list = find(view, ListView.class);
            assertEquals("tab " + i, Arrays.asList(last), shown(list));
            // The click must set seriesKey and start the episode dialog; getNextStartedActivity
            // removes the intent it returns, so each pass of the loop sees only its own.
            list.performItemClick(row(list, 0), 0, 0);
            assertEquals(last, SeriesDialogNum.seriesKey);
            assertEquals(SeriesDialogNum.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void refreshInEachTabReloadsAndRepublishesEveryGroup() {
        ScrollableTabsActivitySeries a = tabs();
        for (int i = 0; i < 8; i++) {
            Fragment page = page(a, i);
            // a search over the catalogue as it was before the refresh, cleared except in the favourites tab
            groups().get(i).add(0, "Stale");
            EditText search = find(page.getView(), EditText.class);
            search.setText("stale");
            // Only tab 0 keeps the "stale" filter typed, so there the refresh must still leave the
            // list showing exactly EXPECTED.get(0).
            if (i > 0)
                search.setText("");
            // Emptying every group and swapping in new empty collections means any content found
            // later can only come from the refresh.
            for (List<String> group : groups())
                group.clear();
            Splashscreen.allSeries = new ArrayList<>();
            Splashscreen.episodeCounts = new HashMap<>();
            Splashscreen.seriesLogos = new HashMap<>();
            // a feed that never parses, or that breaks off at a bad logo: the spinner stops and nothing is published
            List<String> before = Splashscreen.allSeries;
            SwipeRefreshLayout spinner = find(page.getView(), SwipeRefreshLayout.class);
            for (String feed : Arrays.asList("missing.json", "series-broken.json")) {
                TestSupport.serveSeries(feed);
                // The spinner is switched on by hand so that seeing it turn off shows the failed
                // refresh ran to its end.
                spinner.setRefreshing(true);
                ((SwipeRefreshLayout.OnRefreshListener) page).onRefresh();
                assertTrue(TestSupport.waitFor(() -> !spinner.isRefreshing()));
                assertSame(before, Splashscreen.allSeries);
            }
            TestSupport.serveSeries("series.json");
            ((SwipeRefreshLayout.OnRefreshListener) page).onRefresh();
            // The normal feed holds nine distinct series, the names in tabs 1 to 7 of EXPECTED
            // counted as 2+2+1+1+1+1+1; reaching that size marks the reload as published.
            assertTrue(TestSupport.waitFor(() -> Splashscreen.allSeries.size() == 9));
            // A refresh started in any single tab must republish all eight groups, the favourites
            // included.
            assertEquals("refresh in tab " + i, EXPECTED, groups());
            ListView list = find(page.getView(), ListView.class);
            assertEquals(EXPECTED.get(i), shown(list));
            list.performItemClick(row(list, 0), 0, 0);
            assertEquals(EXPECTED.get(i).get(0), SeriesDialogNum.seriesKey);
            // The counts and logos maps are rebuilt by the same refresh, so entries for other
            // series must be back as well.
            assertEquals(Integer.valueOf(12), Splashscreen.episodeCounts.get("Desert Roads"));
            assertEquals("http://content.example/logo.png", Splashscreen.seriesLogos.get(ARABIC));
        }
    }

    @Test
    public void rowsAddToFavouritesAndTheFavouritesTabRemoves() {
        // Starts with no favourites, and reloads so that favoriteSeriesList is rebuilt empty too.
        Splashscreen.favoriteSeries = new HashSet<>();
        loadFeed();
        ScrollableTabsActivitySeries a = tabs();
        List<String> added = new ArrayList<>();
        for (int i = 1; i < 8; i++) {
            // Presses the favourite button on the first row of each of tabs 1 to 7, once each.
            row(find(tab(a, i), ListView.class), 0).findViewById(R.id.bFav).performClick();
            added.add(EXPECTED.get(i).get(0));
        }
        // "Space Run" was added by the loop, so a second press must only show the already-added
        // toast.
        row(find(tab(a, 7), ListView.class), 0).findViewById(R.id.bFav).performClick();
        assertEquals("Space Run déjà ajoutée", ShadowToast.getTextOfLatestToast());
        // favoriteSeriesList keeps press order; the in-memory set and the saved preferences must
        // hold the same names.
        assertEquals(added, Splashscreen.favoriteSeriesList);
        assertEquals(new HashSet<>(added), Splashscreen.favoriteSeries);
        assertEquals(new HashSet<>(added), saved());

        ViewGroup fav = tab(a, 0);
        // Opening the favourites tab starts a load; waiting for its spinner to stop lets that
        // finish before the list is read.
        assertTrue(TestSupport.waitFor(() -> !find(fav, SwipeRefreshLayout.class).isRefreshing()));
        ListView list = find(fav, ListView.class);
        // The tab's order differs from the press order kept in favoriteSeriesList, so the tab
        // orders its rows on its own.
        assertEquals(Arrays.asList("Desert Roads", "City Lights", "Old Tales", "Sea Voyage", "Laugh Club", "Space Run",
                "Family Home"), shown(list));
        // Row 2 is "Old Tales"; removing it must update the shown list, the static list and set,
        // and the saved preferences together.
        row(list, 2).findViewById(R.id.bFav_fav).performClick();
        added.remove("Old Tales");
        assertFalse(shown(list).contains("Old Tales"));
        assertFalse(Splashscreen.favoriteSeriesList.contains("Old Tales"));
        assertEquals(new HashSet<>(added), Splashscreen.favoriteSeries);
        assertEquals(new HashSet<>(added), saved());
    }

    /**
     * Null when the favourites set was never saved.
     */
    private static Set<String> saved() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SharedFavoris", Context.MODE_PRIVATE)
                .getStringSet("favoris_series", null);
    }
}

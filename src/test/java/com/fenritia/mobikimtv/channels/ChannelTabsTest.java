/*
 * Runs ScrollableTabsActivity against channel lists placed in Splashscreen statics and a catalogue
 * served by ContentServer. Tab positions 0 to 4 show favourites, main, kids, sports and extra. The
 * tests cover searching, pull to refresh, favourite buttons on the row adapters, how a row tap
 * chooses a screen by the channel's provider, and the player or YouTube screen that then opens.
 * setUp empties every list and the favourite keys so each test starts from a blank catalogue.
 */
package com.fenritia.mobikimtv.channels;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.VideoView;
import android.webkit.WebView;

import com.fenritia.mobikimtv.ChannelList.Channel;
import com.fenritia.mobikimtv.ListChaines.Splashscreen;
import com.fenritia.mobikimtv.ListChaines.adapters.*;
import com.fenritia.mobikimtv.PlayerActivity;
import com.fenritia.mobikimtv.R;
import com.fenritia.mobikimtv.TestSupport;
import com.fenritia.mobikimtv.activity.ScrollableTabsActivity;
import com.fenritia.mobikimtv.activity.YoutubeActivityApi;
import com.fenritia.mobikimtv.activity.YoutubeActivityCh;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChannelTabsTest {
    /**
     * LISTS and SEARCHES are indexed by tab position, so LISTS[t] and SEARCHES[t] belong to tab t.
     */
    private static final int[] LISTS = {R.id.sample_list_favoris, R.id.sample_list, R.id.sample_list_three, R.id.sample_list_six, R.id.sample_list_seven};
    private static final int[] SEARCHES = {R.id.inputSearch_favoris, R.id.inputSearch, R.id.inputSearch_three, R.id.inputSearch_six, R.id.inputSearch_seven};
    /**
     * A page URL that the app resolves to a stream URL before playing, as the live assertions
     * show.
     */
    private static final String LIVE = "http://content.example/live/one";
    private ScrollableTabsActivity activity;

    @Before
    public void setUp() {
        TestSupport.startServer();
        Splashscreen.channelsUrl = "http://content.example/channels";
        Splashscreen.favoriteChannelKeys = new HashSet<>();
        FavorisFragment.needsRefresh = false;
        publish(chans());
    }

    private static Channel ch(String name, String provider, String uri) {
        // Every channel shares the same logo, the number 2 and "home". Tests vary only the name,
        // provider and URI.
        return new Channel(name, "http://content.example/logo.png", provider, uri, 2, "home");
    }

    private static LinkedList<Channel> chans(Channel... channels) {
        return new LinkedList<>(asList(channels));
    }

    private static void publish(LinkedList<Channel> all) {
        // Assigns one list object to every category, so a change through any field shows in all of
        // them. Tests that need distinct lists assign the fields separately.
        Splashscreen.favoriteChannelList = Splashscreen.mainChannels = Splashscreen.moviesChannels = Splashscreen.kidsChannels
                = Splashscreen.newsChannels = Splashscreen.musicChannels = Splashscreen.sportsChannels = Splashscreen.extraChannels = all;
    }

    private void start() {
        activity = Robolectric.buildActivity(ScrollableTabsActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setOffscreenPageLimit(4);
        TestSupport.waitFor(() -> tab(4) != null);
    }

    private android.support.v4.app.Fragment tab(int i) {
        // The tag the support FragmentPagerAdapter gives its fragments, "android:switcher:<pager
        // id>:<position>".
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
    }

    private ListView list(int tab) {
        return tab(tab).getView().findViewById(LISTS[tab]);
    }

    private View row(int tab, BaseAdapter adapter) {
        // Builds row 0 with the given adapter, or with the list's own adapter when null, and with
        // no view to recycle.
        return (adapter == null ? (BaseAdapter) list(tab).getAdapter() : adapter).getView(0, null, list(tab));
    }

    /**
     * Reads names through the adapter, so the result reflects the current search filter.
     */
    private List<String> names(int tab) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list(tab).getAdapter().getCount(); i++)
            names.add(((Channel) list(tab).getAdapter().getItem(i)).name);
        return names;
    }

    private Intent click(int tab, int row) {
        // The row view is null. The next screen is awaited because some providers resolve the
        // stream in the background first.
        list(tab).performItemClick(null, row, row);
        return TestSupport.nextStarted(activity);
    }

    private static Set<String> saved() {
        // Favourites are saved as a set of lower-cased names under "favoris" in "SharedFavoris";
        // the result is null if nothing was ever saved.
        return RuntimeEnvironment.getApplication().getSharedPreferences("SharedFavoris", 0).getStringSet("favoris", null);
    }

    @Test
    public void eachTabListsSearchesAndRefreshesItsCategory() {
        String[] shown = {"Fav", "Main", "Kids", "Sport", "Extra"};
        List<LinkedList<Channel>> lists = new ArrayList<>();
        for (String n : shown)
            lists.add(chans(ch(n + " One", "direct", "http://a/1"), ch(n + " two", "direct", "http://a/2")));
        Splashscreen.favoriteChannelList = lists.get(0);
        Splashscreen.mainChannels = lists.get(1);
        Splashscreen.kidsChannels = lists.get(2);
        Splashscreen.sportsChannels = lists.get(3);
        Splashscreen.extraChannels = lists.get(4);
        start();
        for (int t = 0; t < 5; t++) {
            assertEquals(asList(shown[t] + " One", shown[t] + " two"), names(t));
            EditText search = tab(t).getView().findViewById(SEARCHES[t]);
            search.setText("TWO");
            assertEquals(asList(shown[t] + " two"), names(t));
            // A tap on row 0 of the filtered list opens the filtered channel, not the first
            // channel of the full list.
            assertEquals(shown[t] + " two", click(t, 0).getStringExtra("name"));
            search.setText("");
        }

        // Keys are lower-cased names. After a refresh, the channels whose names match are flagged
        // favourite and form the favourites list.
        Splashscreen.favoriteChannelKeys = new HashSet<>(asList("docs plus", "extra"));
        // The names each tab is expected to show after refreshing from the served catalogue, in
        // tab order.
        List<List<String>> feed = asList(asList("Docs Plus", "Extra"), asList("Al Jazeera", "Docs"),
                asList("Kids Fun", "\u0642\u0646\u0627\u0629"), asList("Sport One"), asList("Docs Plus"));
        for (int t = 0; t < 5; t++) {
            if (t == 0) // the favourites tab keeps its search text through the refresh
                ((EditText) tab(0).getView().findViewById(SEARCHES[0])).setText("two");
            // Emptying every list first lets the wait below detect when the refresh publishes.
            publish(chans());
            // a catalogue that breaks off, or no answer at all: the spinner stops and nothing is published
            LinkedList<Channel> before = Splashscreen.mainChannels;
            SwipeRefreshLayout spinner = tab(t).getView().findViewById(R.id.swipe_refresh_layout);
            for (String url : asList("http://content.example/channels-broken", "http://unreachable.example/channels")) {
                Splashscreen.channelsUrl = url;
                // The spinner is started by hand, so the wait below proves the failure path stops
                // it.
                spinner.setRefreshing(true);
                ((SwipeRefreshLayout.OnRefreshListener) tab(t)).onRefresh();
                assertTrue(TestSupport.waitFor(() -> !spinner.isRefreshing()));
                assertSame(before, Splashscreen.mainChannels);
            }
            Splashscreen.channelsUrl = "http://content.example/channels";
            ((SwipeRefreshLayout.OnRefreshListener) tab(t)).onRefresh();
            assertTrue(TestSupport.waitFor(() -> !Splashscreen.mainChannels.isEmpty()));
            assertEquals(feed.get(t), names(t));
            // Sizes of main, movies, kids, news, music, sports, extra and favourites from the
            // served catalogue. Favourites has 2 because both keys match.
            assertEquals(asList(2, 1, 2, 1, 1, 1, 1, 2), asList(Splashscreen.mainChannels.size(), Splashscreen.moviesChannels.size(),
                    Splashscreen.kidsChannels.size(), Splashscreen.newsChannels.size(), Splashscreen.musicChannels.size(),
                    Splashscreen.sportsChannels.size(), Splashscreen.extraChannels.size(), Splashscreen.favoriteChannelList.size()));
            // The first favourite carries the favourite flag set during the refresh.
            assertTrue(Splashscreen.favoriteChannelList.get(0).favorite);
            // whether the search was cleared or left in the box, a tap opens the refreshed row
            String uri = ((Channel) list(t).getAdapter().getItem(0)).uri;
            Intent open = click(t, 0);
            // Where the URI ends up depends on the intent: with no component it is the data of the
            // VIEW inside a chooser; on a YouTube screen it is the static videoId; otherwise it is
            // the intent data.
            assertEquals(uri, open.getComponent() == null ? ((Intent) open.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString()
                    : open.getData() == null ? YoutubeActivityCh.videoId : open.getDataString());
        }
    }

    @Test
    public void rowAddsFavouriteOnceAndFavouritesTabRemovesIt() {
        // An empty URI is enough, since only the favourite button is used.
        Splashscreen.mainChannels = chans(ch("Al Jazeera", "direct", ""));
        start();
        View add = row(1, null).findViewById(R.id.bFav);
        add.performClick();
        assertEquals("Al Jazeera ajoutée", ShadowToast.getTextOfLatestToast());
        assertEquals(new HashSet<>(asList("al jazeera")), saved());
        assertTrue(Splashscreen.mainChannels.get(0).favorite);
        assertEquals(asList("Al Jazeera"), names(0));
        // A second add leaves the favourites list at one entry and gives a different toast.
        add.performClick();
        assertEquals("Al Jazeera déjà ajoutée", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Splashscreen.favoriteChannelList.size());

        // The favourites tab's own button removes the saved key and the list entry, and clears the
        // flag on the same object held in the main list.
        row(0, null).findViewById(R.id.bFav_fav).performClick();
        assertEquals(new HashSet<String>(), saved());
        assertTrue(Splashscreen.favoriteChannelList.isEmpty());
        assertFalse(Splashscreen.mainChannels.get(0).favorite);
    }

    @Test
    public void toggleAdapterAndOtherRowAdaptersPersistFavourites() throws Exception {
        start();
        Channel kids = ch("Kids Fun", "vitamio", "");
        // FavoriteToggleAdapter's button adds and then removes, flipping the channel's flag each
        // time.
        View toggle = row(1, new FavoriteToggleAdapter(activity, asList(kids))).findViewById(R.id.bFav);
        toggle.performClick();
        assertTrue(kids.favorite);
        assertEquals(new HashSet<>(asList("kids fun")), saved());
        toggle.performClick();
        assertFalse(kids.favorite);
        assertEquals(new HashSet<String>(), saved());
        // a recycled row shows the state of the channel it now holds
        Channel fav = ch("Fav", "direct", "");
        fav.favorite = true;
        FavoriteToggleAdapter both = new FavoriteToggleAdapter(activity, asList(fav, kids));
        View recycled = both.getView(0, null, list(1));
        // A favourite shows love_moins and a non-favourite love_plus. Reusing the view for
        // position 1 must switch the drawable back.
        assertEquals(R.drawable.love_moins, shadowOf(recycled.findViewById(R.id.bFav).getBackground()).getCreatedFromResId());
        both.getView(1, recycled, list(1));
        assertEquals(R.drawable.love_plus, shadowOf(recycled.findViewById(R.id.bFav).getBackground()).getCreatedFromResId());

        // Each adapter is built by reflection through its (Activity, List) constructor, and each
        // one's button only adds the channel.
        for (Class<?> c : asList(AddFavoriteActivityAdapter.class, AddFavoriteAdapter.class, ChannelAdapter.class,
                ChannelAddFavoriteAdapter.class, ChannelFavoriteAdapter.class, FilteredAddFavoriteAdapter.class)) {
            Channel channel = ch(c.getSimpleName(), "direct", "");
            row(1, (BaseAdapter) c.getConstructor(Activity.class, List.class).newInstance(activity, asList(channel)))
                    .findViewById(R.id.bFav).performClick();
            assertTrue(c.getSimpleName(), saved().contains(channel.name.toLowerCase()));
            assertTrue(channel.favorite && Splashscreen.favoriteChannelList.contains(channel));
        }
    }

    @Test
    public void rowClickOpensChannelByProvider() {
        // Row order is youtube, vitamio, mx, other, " direct " (padded with spaces), live.
        publish(chans(ch("Yt", "youtube", "abc123XYZ"), ch("Vit", "vitamio", "http://a/v.m3u8"), ch("Mx", "mx", "http://a/m.m3u8"),
                ch("Other", "other", "http://a/o.m3u8"), ch("Direct", " direct ", "http://a/d.m3u8"), ch("Live", "live", LIVE)));
        start();
        for (int t = 0; t < 5; t++) {
            YoutubeActivityCh.videoId = "";
            Intent yt = click(t, 0);
            // The favourites tab opens YoutubeActivityCh and the other tabs YoutubeActivityApi.
            // Both leave the id in YoutubeActivityCh.videoId, which is cleared first.
            assertEquals((t == 0 ? YoutubeActivityCh.class : YoutubeActivityApi.class).getName(), yt.getComponent().getClassName());
            assertEquals("abc123XYZ", YoutubeActivityCh.videoId);
            for (int row = 1; row <= 2; row++) {
                // Reset before each click so the assertion shows this click set it.
                PlayerActivity.externalPlayback = false;
                Intent chooser = click(t, row);
                assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
                Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_VIEW, view.getAction());
                assertEquals("video/*", view.getType());
                // Since publish shares one list, mainChannels holds the same rows every tab shows.
                assertEquals(Splashscreen.mainChannels.get(row).uri, view.getDataString());
                assertTrue(PlayerActivity.externalPlayback);
            }
            Intent other = click(t, 3);
            assertEquals(PlayerActivity.class.getName(), other.getComponent().getClassName());
            assertEquals("http://a/o.m3u8", other.getDataString());
            // The "other" provider gives content type 3, while the padded " direct " still gives
            // 2, so the provider is matched after trimming.
            assertEquals(3, other.getIntExtra("content_type", 0));
            assertEquals(asList("Other", "other", "home", "http://content.example/logo.png"), asList(other.getStringExtra("name"),
                    other.getStringExtra("provider"), other.getStringExtra("usage"), other.getStringExtra("content_id")));
            assertEquals(2, click(t, 4).getIntExtra("content_type", 0));
        }
        // Only the first two tabs are tried for the live channel.
        for (int t = 0; t < 2; t++) {
            Intent live = click(t, 5);
            assertEquals(PlayerActivity.class.getName(), live.getComponent().getClassName());
            assertEquals("http://content.example/stream/live-one.m3u8", live.getDataString());
            assertEquals("Live", live.getStringExtra("name"));
        }
    }

    @Test
    public void unavailableLiveChannelToastsInsteadOfPlaying() {
        publish(chans(ch("Gone", "live", "http://content.example/live/gone")));
        start();
        list(1).performItemClick(null, 0, 0);
        // Waits for either outcome so that a wrongly started screen would be caught by the next
        // line.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > 0 || shadowOf(activity).peekNextStartedActivity() != null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("القناة غير متوفرة حاليا", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openedScreensPlayTheChannel() throws Exception {
        publish(chans(ch("Yt", "youtube", "abc123XYZ"), ch("Live", "live", LIVE)));
        start();
        for (int t = 0; t < 2; t++) {
            Intent yt = click(t, 0);
            // Builds whichever screen class the intent names; asSubclass requires it to be a
            // YoutubeActivityCh.
            YoutubeActivityCh screen = Robolectric.buildActivity(
                    Class.forName(yt.getComponent().getClassName()).asSubclass(YoutubeActivityCh.class), yt).setup().get();
            assertTrue(shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl()
                    .startsWith("https://www.youtube.com/embed/abc123XYZ?"));
        }
        // Reset so the next assertion proves this launch showed the player.
        PlayerActivity.playerShown = false;
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, click(1, 1)).setup().get();
        assertTrue(PlayerActivity.playerShown);
        assertEquals("Live", player.getTitle());
        // The player's video view is the first child of the content frame.
        VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://content.example/stream/live-one.m3u8", shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
    }
}

/*
 * Robolectric tests of Splashscreen's startup load against the server that TestSupport starts.
 * Each test builds the activity, which runs both loaders, then checks that MainActivity opened and
 * inspects the static lists. One test covers the normal catalogues, one a channel catalogue that
 * never parses together with a missing series file, and one the name decoding, usage reversal,
 * series grouping and favourite marking.
 */
package com.fenritia.mobikimtv.ListChaines;

import android.content.Intent;

import com.fenritia.mobikimtv.ChannelList.Channel;
import com.fenritia.mobikimtv.MainActivity;
import com.fenritia.mobikimtv.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SplashscreenTest {
    private static final String QANA = "\u0642\u0646\u0627\u0629";

    @Before
    public void setUp() {
        TestSupport.startServer();
        // Restores the url that the failing-catalogue test changes and empties the static maps,
        // since static fields keep their values between tests.
        Splashscreen.channelsUrl = "http://content.example/channels";
        Splashscreen.seriesLogos.clear();
        Splashscreen.episodeCounts.clear();
    }

    private static List<String> names(List<Channel> channels) {
        List<String> names = new ArrayList<>();
        for (Channel c : channels)
            names.add(c.name);
        return names;
    }

    /**
     * Shared by every test: the splash screen must always open MainActivity and finish, whether or
     * not the load succeeded.
     */
    private static void load() {
        Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        Intent next = TestSupport.nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loadsBothCataloguesThenOpensMain() {
        load();
        assertEquals(asList("Al Jazeera", "Docs"), names(Splashscreen.mainChannels));
        assertEquals(asList("Kids Fun", QANA), names(Splashscreen.kidsChannels));
        assertEquals(asList("News 24"), names(Splashscreen.newsChannels));
        assertEquals(asList("Music Hits"), names(Splashscreen.musicChannels));
        assertEquals(asList("Sport One"), names(Splashscreen.sportsChannels));
        assertEquals(asList("Docs Plus"), names(Splashscreen.extraChannels));
        // Only the count is checked for movies, because its one channel's decoded name is checked
        // in the decoding test.
        assertEquals(1, Splashscreen.moviesChannels.size());
        assertTrue(Splashscreen.favoriteChannelList.isEmpty());
        assertEquals(9, Splashscreen.allSeries.size());
        assertTrue(Splashscreen.favoriteSeriesList.isEmpty());
    }

    @Test
    public void cataloguesThatNeverParseStillOpenMain() {
        Splashscreen.channelsUrl = "http://content.example/channels-broken";
        LinkedList<Channel> before = Splashscreen.mainChannels;
        // The series file is swapped inside a try, so the finally always restores it for later
        // tests.
        TestSupport.serveSeries("missing.json");
        try {
            load();
        } finally {
            TestSupport.serveSeries("series.json");
        }
        // Getting the same list object back shows that onPostExecute skipped the replacement after
        // every try failed.
        assertSame(before, Splashscreen.mainChannels);
    }

    @Test
    public void decodesNamesReversesUsageGroupsSeriesAndMarksFavourites() {
        // Saved before load because onCreate reads both sets before the tasks start; "al jazeera"
        // is lower-case to match the loader's toLowerCase comparison.
        RuntimeEnvironment.getApplication().getSharedPreferences("SharedFavoris", 0).edit()
                .putStringSet("favoris", new HashSet<>(asList("al jazeera", "extra")))
                .putStringSet("favoris_series", new HashSet<>(asList("City Lights", "Gone"))).commit();
        load();
        Channel aj = Splashscreen.mainChannels.get(0);
        // The catalogue stores this usage reversed.
        assertEquals("home", aj.usage);
        assertTrue(aj.favorite);
        assertFalse(Splashscreen.mainChannels.get(1).favorite);
        assertEquals(QANA + " \u0627\u0644\u0631\u064a\u0627\u0636\u0629", Splashscreen.moviesChannels.get(0).name);
        assertEquals("", Splashscreen.moviesChannels.get(0).usage);
        // Extra is in no category list (the first test names all nine category channels), so its
        // type falls outside 0 to 6, yet it is still a favourite.
        assertEquals(asList("Al Jazeera", "Extra"), names(Splashscreen.favoriteChannelList));
        // The favourites list holds the same object, not an equal copy.
        assertSame(aj, Splashscreen.favoriteChannelList.get(0));
        int inCategories = 0;
        for (List<Channel> l : asList(Splashscreen.mainChannels, Splashscreen.moviesChannels, Splashscreen.kidsChannels,
                Splashscreen.newsChannels, Splashscreen.musicChannels, Splashscreen.sportsChannels, Splashscreen.extraChannels))
            inCategories += l.size();
        assertEquals(9, inCategories);

        assertEquals(asList("Desert Roads", QANA + " Drama"), Splashscreen.seriesGroupT);
        assertEquals(asList("City Lights", "Night Shift"), Splashscreen.seriesGroupE);
        assertEquals(asList("Old Tales"), Splashscreen.seriesGroupA);
        assertEquals(asList("Sea Voyage"), Splashscreen.seriesGroupM);
        assertEquals(asList("Laugh Club"), Splashscreen.seriesGroupC);
        assertEquals(asList("Space Run"), Splashscreen.seriesGroupS);
        assertEquals(asList("Family Home"), Splashscreen.seriesGroupF);
        assertEquals(Integer.valueOf(12), Splashscreen.episodeCounts.get("Desert Roads"));
        assertEquals(Integer.valueOf(3), Splashscreen.episodeCounts.get(QANA + " Drama"));
        assertEquals("http://content.example/logo.png", Splashscreen.seriesLogos.get("Night Shift"));
        // "Gone" is a saved favourite that the catalogue lacks, so only City Lights reaches the
        // tab's list.
        assertEquals(asList("City Lights"), Splashscreen.favoriteSeriesList);
    }
}

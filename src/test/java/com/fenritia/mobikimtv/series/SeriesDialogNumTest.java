/*
 * Drives the episode-number dialog against the local test server. Each case types a number,
 * presses play, and checks either which screen the dialog starts and with what stream, or which
 * toast it shows instead. setUp starts the server, clears favourites and loads the feed through
 * SeriesTabsTest.loadFeed, so the static series data is filled before any dialog opens. tearDown
 * restores the normal feed because one test switches to broken ones. The dialog reads its series
 * from the static seriesKey, so open sets that before building the activity.
 */
package com.fenritia.mobikimtv.series;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.fenritia.mobikimtv.ListChaines.Splashscreen;
import com.fenritia.mobikimtv.PlayerActivity;
import com.fenritia.mobikimtv.R;
import com.fenritia.mobikimtv.TestSupport;
import com.fenritia.mobikimtv.activity.EmbedVideo;
import com.fenritia.mobikimtv.activity.YoutubeActivityApi;
import com.fenritia.mobikimtv.activity.YoutubeActivityCh;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SeriesDialogNumTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
        Splashscreen.favoriteSeries = new HashSet<>();
        SeriesTabsTest.loadFeed();
    }

    @After
    public void tearDown() {
        TestSupport.serveSeries("series.json");
    }

    private static SeriesDialogNum open(String series, String number) {
        SeriesDialogNum.seriesKey = series;
        SeriesDialogNum dialog = Robolectric.buildActivity(SeriesDialogNum.class).setup().get();
        ((EditText) dialog.findViewById(R.id.etNum)).setText(number);
        // The click triggers the lookup; callers check whether it started a screen or toasted, and
        // whether that happened at once or only later.
        dialog.findViewById(R.id.bPlayEp).performClick();
        return dialog;
    }

    private static Intent play(String series, String number, Class<?> screen) {
        SeriesDialogNum dialog = open(series, number);
        Intent next = TestSupport.nextStarted(dialog);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // After handing off to the next screen the dialog is expected to close itself.
        assertTrue(dialog.isFinishing());
        return next;
    }

    @Test
    public void episodeNumberOpensThePlayerWithItsStream() {
        Intent player = play("Desert Roads", "1", PlayerActivity.class);
        assertEquals("http://content.example/stream/s1.m3u8", player.getDataString());
        // content_type follows the stream kind: 2 for this m3u8 stream, 3 for the mp4 stream of
        // episode 2 below.
        assertEquals(2, player.getIntExtra("content_type", 0));
    }

    @Test
    public void otherYoutubeAndPageStreamsOpenTheirScreens() {
        Intent other = play("Desert Roads", "2", PlayerActivity.class);
        assertEquals("http://content.example/stream/s2.mp4", other.getDataString());
        assertEquals(3, other.getIntExtra("content_type", 0));

        play(SeriesTabsTest.ARABIC, "1", YoutubeActivityApi.class);
        // For the YouTube entry the video id is checked in the static YoutubeActivityCh.videoId,
        // not in the intent.
        assertEquals("abc123XYZ", YoutubeActivityCh.videoId);

        Intent page = play("Old Tales", "1", EmbedVideo.class);
        assertEquals("http://content.example/page/ep4", EmbedVideo.videoUrl);
        // Builds EmbedVideo from the very intent the dialog started, then checks that the first
        // content child is a WebView that loaded the page.
        EmbedVideo embed = Robolectric.buildActivity(EmbedVideo.class, page).setup().get();
        WebView web = (WebView) ((ViewGroup) embed.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://content.example/page/ep4", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void outOfRangeAndMissingEpisodesToast() {
        // "Desert Roads" has 12 episodes; 13 is one past the end and 0 is below the first, so both
        // give the count toast.
        SeriesDialogNum dialog = open("Desert Roads", "13");
        assertEquals("يوجد فقط 12 حلقة", ShadowToast.getTextOfLatestToast());
        // Resetting makes the next assertion see the toast from "0", not the one left over from
        // "13".
        ShadowToast.reset();
        open("Desert Roads", "0");
        assertEquals("يوجد فقط 12 حلقة", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(dialog).getNextStartedActivity());

        // Episode 5 passes the range check but has no playable entry; waitFor lets the dialog
        // finish after the click has returned.
        dialog = open("Desert Roads", "5");
        assertTrue(TestSupport.waitFor(dialog::isFinishing));
        assertEquals("الحلقة غير متوفرة حاليا", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(dialog).getNextStartedActivity());

        // an entry with no streams, or a list that never parses
        for (String feed : new String[]{"series-broken.json", "missing.json"}) {
            // Only the served feed changes; the static counts from setUp stay, so "1" passes the
            // range check and the failure must come from fetching the episode itself.
            TestSupport.serveSeries(feed);
            ShadowToast.reset();
            SeriesDialogNum failed = open("Desert Roads", "1");
            assertTrue(TestSupport.waitFor(failed::isFinishing));
            assertEquals("الحلقة غير متوفرة حاليا", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(failed).getNextStartedActivity());
        }
    }
}

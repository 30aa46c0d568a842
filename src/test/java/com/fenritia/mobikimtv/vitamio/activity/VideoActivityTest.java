/*
 * Starts VideoActivity through its static start helper, then checks playback setup and touch
 * gestures. A tap toggles the media controls, a vertical swipe at the right edge sets music
 * volume, and one at the left edge sets window brightness. setUp mutes music and records the
 * screen size, so every gesture coordinate is a fraction of w and h. Gestures are real
 * MotionEvents, and the main looper advances after each one so delayed handling runs in order.
 */
package com.fenritia.mobikimtv.vitamio.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    private static final int MUSIC = AudioManager.STREAM_MUSIC;
    private VideoActivity player;
    private AudioManager audio;
    private int w, h;

    @Before
    public void setUp() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // start is expected to launch VideoActivity with this URI and the title "quavivan"; the
        // activity under test is built from the intent it started.
        VideoActivity.start(host, Uri.parse("http://content.example/stream/sport.m3u8"), "quavivan");
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        player = Robolectric.buildActivity(VideoActivity.class, next).setup().get();
        audio = player.getSystemService(AudioManager.class);
        // With volume starting at 0, any rise afterwards must come from a swipe.
        audio.setStreamVolume(MUSIC, 0, 0);
        w = player.getResources().getDisplayMetrics().widthPixels;
        h = player.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * All events of a gesture share its down time; idling 10 ms after each one runs posted work
     * and spaces the moves apart in time.
     */
    private void touch(long down, int action, float x, float y) {
        player.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
        shadowOf(player.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    private void swipe(float fromX, float fromY, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, fromX, fromY);
        // Four moves at quarter steps; for example, from 0.6h to 0.4h they go to 0.55h, 0.5h,
        // 0.45h and 0.4h.
        for (int i = 1; i <= 4; i++)
            touch(down, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, fromY + (toY - fromY) * i / 4);
        touch(down, MotionEvent.ACTION_UP, toX, toY);
    }

    private void tap() {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, w / 2f, h / 2f);
        touch(down, MotionEvent.ACTION_UP, w / 2f, h / 2f);
        // A further second lets any delayed showing or hiding of the controls settle before the
        // check.
        shadowOf(player.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private float brightness() {
        return player.getWindow().getAttributes().screenBrightness;
    }

    @Test
    public void playsUriTapTogglesControlsEdgeSwipesSetVolumeAndBrightness() throws Exception {
        VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://content.example/stream/sport.m3u8", shadowOf(video).getVideoURIString());
        assertEquals("quavivan", player.getTitle());
        // Robolectric's VideoView never opens the stream, so attach the controls as VideoView does then.
        Field f = VideoActivity.class.getDeclaredField("controller");
        f.setAccessible(true);
        MediaController controls = (MediaController) f.get(player);
        controls.setMediaPlayer(video);
        controls.setAnchorView(video);
        tap();
        assertTrue(controls.isShowing());
        tap();
        assertFalse(controls.isShowing());

        swipe(w * 0.9f, h * 0.6f, w * 0.9f, h * 0.4f);
        assertTrue(audio.getStreamVolume(MUSIC) > 0);
        swipe(w * 0.1f, h * 0.4f, w * 0.1f, h * 0.6f);
        assertTrue(brightness() >= 0 && brightness() < 0.5f);
    }

    @Test
    public void swipeChangesByItsLengthOnlyOnTheEdgesAndOnlyVertically() {
        // A centre swipe and a mostly sideways one from the right edge (0.65w across, 0.05h up)
        // must change neither value; a negative screenBrightness is the window's unset default.
        swipe(w * 0.5f, h * 0.8f, w * 0.5f, h * 0.2f);
        swipe(w * 0.95f, h * 0.5f, w * 0.3f, h * 0.45f);
        assertEquals(0, audio.getStreamVolume(MUSIC));
        assertTrue(brightness() < 0);

        swipe(w * 0.9f, h * 0.6f, w * 0.9f, h * 0.4f);
        // A 0.2h upward swipe on the right sets volume to 0.2 of the maximum, rounded; a maximum
        // of 15 would give 3.
        assertEquals(Math.round(0.2f * audio.getStreamMaxVolume(MUSIC)), audio.getStreamVolume(MUSIC));
        swipe(w * 0.1f, h * 0.4f, w * 0.1f, h * 0.6f);
        // A 0.2h downward swipe on the left, starting from the unset default, is expected to land
        // at 0.3, within 0.01.
        assertEquals(0.3f, brightness(), 0.01f);
    }
}

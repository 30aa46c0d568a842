/*
 * Full-screen VideoView player: it sets the title from the "name" extra, plays the intent's data
 * uri with standard controls, and raises playerShown once playback has been started.
 */
package com.fenritia.mobikimtv;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the stream given as the intent's data, titled with the "name" extra.
 */
public class PlayerActivity extends Activity {

    /**
     * Set once the player has been shown; ScrollableTabsActivitySeries clears it on return.
     */
    public static boolean playerShown = false;

    /**
     * Set by the channel lists before a stream is handed to an external player.
     */
    public static boolean externalPlayback = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("name"));

        // The VideoView is built in code and is the entire content view, so no layout file is
        // involved.
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(getIntent().getData());
        videoView.start();

        // Set after start is called, not when frames actually appear; nothing in this class clears
        // it.
        playerShown = true;
    }
}

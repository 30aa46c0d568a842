/*
 * Player screen: start opens it with a uri and a title, and onCreate plays the uri and hands
 * touches to GestureHandler, which calls back here. A tap toggles the controls. Each swipe sets
 * brightness (left edge) or volume (right edge) from the level saved in onScrollStart plus the
 * swipe's share, clamped to range; other gestures do nothing.
 */
package com.fenritia.mobikimtv.vitamio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.fenritia.mobikimtv.vitamio.gesture.GestureHandler;

/**
 * The bundled player used below Android 6.0: plays the uri, a tap toggles the controls, and
 * vertical swipes on the left and right edges set the brightness and the volume.
 */
public class VideoActivity extends Activity implements GestureHandler.GestureCallback {

    private MediaController controller;
    private GestureHandler gestureHandler;
    private AudioManager audioManager;
    // Volume and brightness when the swipe began: each move reports the swipe from its start
    private int startVolume;
    private float startBrightness;

    /**
     * The title travels in the "title" extra, whereas PlayerActivity reads "name".
     */
    public static void start(Activity activity, Uri uri, String title) {
        activity.startActivity(new Intent(activity, VideoActivity.class).setData(uri).putExtra("title", title));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        controller = new MediaController(this);
        videoView.setMediaController(controller);
        videoView.setVideoURI(getIntent().getData());
        videoView.start();

        gestureHandler = new GestureHandler(this);
        gestureHandler.setListener(this, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture handler sees every touch first; only touches it does not consume reach the
        // default handling.
        return gestureHandler.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public void onSingleTap() {
        if (controller.isShowing())
            controller.hide();
        else
            controller.show();
    }

    @Override
    public void onScrollStart() {
        startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float brightness = getWindow().getAttributes().screenBrightness;
        // A negative screenBrightness means the window follows the system setting, so 0.5 is used
        // as the starting level instead.
        startBrightness = brightness < 0 ? 0.5f : brightness;
    }

    /**
     * percent is the swipe's share of the screen height so far, positive upwards.
     */
    @Override
    public void onLeftSwipe(float percent) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Example: a start of 0.5 and a swipe of 0.3 give 0.8; a swipe of 0.7 would give 1.2 and
        // is held at 1. The floor of 0.01 keeps the brightness above zero.
        params.screenBrightness = Math.max(0.01f, Math.min(1f, startBrightness + percent));
        getWindow().setAttributes(params);
    }

    @Override
    public void onRightSwipe(float percent) {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Example: with a maximum of 15 and a start of 5, a swipe of 0.2 adds 3 for a volume of 8;
        // a swipe of -0.5 gives -3, which is clamped to 0 below.
        int volume = startVolume + Math.round(percent * max);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(max, volume)), 0);
    }

    @Override
    public void onDoubleTap() {
    }

    @Override
    public void onTouchEnd() {
    }

    @Override
    public void onLongPress() {
    }

    @Override
    public void onScale(float scaleFactor, int scaleState) {
    }
}

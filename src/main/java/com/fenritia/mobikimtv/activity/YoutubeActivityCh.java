/*
 * Plays one YouTube video by loading its embed page in a WebView, with JavaScript enabled so the
 * player runs. When the player asks to go full screen, the WebChromeClient callbacks swap the
 * WebView for the player's own view inside a FrameLayout. The customView field records whether
 * that swap is active. The back key, onStop and the hide callback all undo the swap through the
 * same path, and pause and resume are forwarded so the page's playback follows the activity
 * lifecycle.
 */
package com.fenritia.mobikimtv.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.fenritia.mobikimtv.R;

public class YoutubeActivityCh extends Activity
{

    /**
     * Static and public, so callers set it before starting the activity, and onCreate reads it
     * once to build the URL.
     */
    public static String videoId="9H54gtz9wLE";

    private FrameLayout customViewContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private FullscreenChromeClient chromeClient;
    private PageWebViewClient webClient;
    private WebView webView;
    /**
     * Non-null exactly while a full-screen view is shown, and it is the only state the fullscreen
     * logic checks.
     */
    private View customView;

    public void exitFullscreen()
    {
        chromeClient.onHideCustomView();
    }

    public boolean isCustomViewShowing()
    {
        return customView != null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Window features are requested before content is set, as the platform requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.youtube_wv_ch);

        this.customViewContainer = (FrameLayout) this.findViewById(R.id.customViewContainer);
        this.webView = (WebView) this.findViewById(R.id.webView);
        this.webClient = new PageWebViewClient();
        this.webView.setWebViewClient(webClient);
        this.chromeClient = new FullscreenChromeClient();
        this.webView.setWebChromeClient(chromeClient);

        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setAppCacheEnabled(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setSaveFormData(true);



        this.webView.loadUrl("https://www.youtube.com/embed/" + videoId + "?rel=0&controls=1&showinfo=1&modestbranding=1&fs=0");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back first leaves full screen, then steps back through the WebView's history, and
            // only when neither applies does the default behaviour close the activity.
            if (this.isCustomViewShowing())
            {
                this.exitFullscreen();
                return true;
            }
            else if (this.customView == null && this.webView.canGoBack())
            {
                this.webView.goBack();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Pauses the WebView's processing when the activity is no longer in front.
        this.webView.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        this.webView.onResume();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Leaving the screen while in full screen restores the normal layout, so the WebView is
        // visible on return.
        if (this.isCustomViewShowing())
            this.exitFullscreen();
    }

    class FullscreenChromeClient extends WebChromeClient
    {
        private View progressView;

        @Override
        public View getVideoLoadingProgressView()
        {
            // The view is inflated on first request and cached, so later requests reuse the same
            // view.
            if (this.progressView == null)
            {
                LayoutInflater inflater = LayoutInflater.from(YoutubeActivityCh.this);
                this.progressView = inflater.inflate(R.layout.youtube_video_progress, null);
            }

            return this.progressView;
        }

        @Override
        public void onHideCustomView()
        {
            super.onHideCustomView();

            // Hide can be called when nothing is shown, for example from exitFullscreen, and the
            // early return keeps it from touching a null view or callback.
            if (customView == null)
                return;

            webView.setVisibility(View.VISIBLE);
            customViewContainer.setVisibility(View.GONE);
            customView.setVisibility(View.GONE);
            customViewContainer.removeView(customView);
            // Tells the page the custom view is gone, so the player leaves its full-screen state.
            customViewCallback.onCustomViewHidden();
            customView = null;
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback)
        {
            // The orientation hint is dropped and handling is shared with the two-argument form.
            this.onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback)
        {
            // Only one custom view is allowed at a time, so a second request is refused at once by
            // reporting it as hidden.
            if (customView != null)
            {
                callback.onCustomViewHidden();
                return;
            }

            customView = view;
            webView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(customView);
            customViewCallback = callback;
        }
    }

    class PageWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Returns the default of false, so links open inside this WebView rather than in
            // another app.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

}

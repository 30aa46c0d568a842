/*
 * Loads the static videoUrl into a full-screen WebView with JavaScript enabled; the field must be
 * set before this screen starts.
 */
package com.fenritia.mobikimtv.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the episode page at videoUrl, which StreamLauncher sets before starting this screen.
 */
public class EmbedVideo extends Activity {

    public static String videoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        setContentView(webView);
        // With a WebViewClient set, links the page follows load inside this WebView instead of
        // opening a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(videoUrl);
    }
}

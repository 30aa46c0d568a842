package com.android.quavivan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.fenritia.mobikimtv.ListChaines.Splashscreen;
import com.fenritia.mobikimtv.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartupActivity extends Activity {

    static final String EXTRA_ARTICLES = "com.android.quavivan.extra.articles";

    private static final String ENDPOINT_DEFAULT = "http://api.startup-config.example/app/";

    private StartupConfig loadStartupConfig(String endpoint)
            throws IOException, JSONException {

        URL url = new URL(endpoint);
        URLConnection connection = url.openConnection();
        connection.setDoOutput(true);
        connection.setReadTimeout(10000);
        connection.setConnectTimeout(10000);

        OutputStream out = connection.getOutputStream();

        out.write("v=0002".getBytes());
        out.close();

        InputStream in = connection.getInputStream();

        JSONObject response = new JSONObject(readStream(in));

        StartupConfig config;
        if(response.has("new_endpoint")) {

            String newEndpoint = response.getString("new_endpoint");
            saveEndpoint(newEndpoint);

            config = loadStartupConfig(newEndpoint);
        }
        else {

            config = new StartupConfig();

            config.setEnabled(response.getBoolean("enabled"));

            config.setBanner(getStringOrNull(response, "banner"));
            config.setInterstitial(getStringOrNull(response, "interstitial"));

            config.setUpdateUrl(getStringOrNull(response, "update_url"));
            config.setForceUpdate(response.getBoolean("force_update"));
            config.setUpdateMessage(getStringOrNull(response, "update_message"));

            config.setPubLinkUrl(getStringOrNull(response, "pub_link_url"));
            config.setPubImgUrl(getStringOrNull(response, "pub_img_url"));

            config.setNewsBarText(getStringOrNull(response, "news_bar_text"));
            config.setNewsBarLink(getStringOrNull(response, "news_bar_link"));

            JSONArray articles = response.getJSONArray("articles");
            for (int i = 0; i < articles.length(); i++) {

                JSONObject articleObject = articles.getJSONObject(i);
                Article article = new Article(
                        articleObject.getString("title"),
                        articleObject.getString("content"));
                article.setPreview(articleObject.getString("preview"));
                article.setLink(articleObject.getString("link"));
                article.setDate(articleObject.getString("date"));
                config.getArticles().add(article);
            }
        }

        return config;
    }

    private static String readStream(InputStream stream) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            stringBuilder.append(line);
        }
        bufferedReader.close();
        return stringBuilder.toString();
    }

    private static String getStringOrNull(JSONObject object, String key)
            throws JSONException {
        return object.has(key) && !object.isNull(key) ? object.getString(key) : null;
    }

    private boolean isFirebaseRegistered() {
        return getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                .contains("regId");
    }

    private boolean resolveEnabled(StartupConfig config) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // We want the app to be activated if it was previously enabled.
        // If this is the first start up, we want the app to be activated automatically if
        // a Firebase registration id was already stored before this moment.
        boolean enabled =
                preferences.getBoolean("com.android.quavivan.pref.enabled", false)
                        | config.isEnabled()
                        | (!preferences.contains("com.android.quavivan.pref.enabled") && isFirebaseRegistered());

        preferences.edit().putBoolean("com.android.quavivan.pref.enabled", enabled).apply();

        return enabled;
    }

    private void handleConfig(StartupConfig config) {

        Splashscreen.adUnitBanner = config.getBanner();
        Splashscreen.adUnitInterstitial = config.getInterstitial();

        if(config.getPubLinkUrl() != null) {
            Splashscreen.pubImgUrl = config.getPubImgUrl();
            Splashscreen.pubLinkUrl = config.getPubLinkUrl();
        }

        if(config.getNewsBarText() != null) {
            Splashscreen.newsBarText = config.getNewsBarText();
            Splashscreen.newsBarLink = config.getNewsBarLink();
        }

        if(config.getUpdateUrl() != null) {
            Splashscreen.updatePending = true;
            Splashscreen.updateUrl = config.getUpdateUrl();
            Splashscreen.updateMessage = config.getUpdateMessage();
            Splashscreen.forceUpdate = config.isForceUpdate();
        }

        if(resolveEnabled(config))
            openSplashscreen();
        else {

            Intent articlesIntent = new Intent(getApplicationContext(), ArticlesActivity.class);
            articlesIntent.putParcelableArrayListExtra(EXTRA_ARTICLES, (ArrayList<Article>) config.getArticles());
            startActivity(articlesIntent);

            finish();
        }
    }

    private void saveEndpoint(String endpoint) {

        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putString("com.android.quavivan.pref.endpoint", endpoint)
                .apply();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    private String getEndpoint() {
        return PreferenceManager.getDefaultSharedPreferences(this).getString(
                "com.android.quavivan.pref.endpoint", ENDPOINT_DEFAULT);
    }

    private void onConfigFailed() {
        openSplashscreen();
    }

    private void openSplashscreen() {

        Intent splashscreenIntent = new Intent(this, Splashscreen.class);
        startActivity(splashscreenIntent);

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);

        TextView tvName = (TextView) findViewById(R.id.tvName);
        TextView tvChain = (TextView) findViewById(R.id.tvMe);

        Typeface neurolpol = Typeface.createFromAsset(getAssets(), "fonts/neuropol.ttf");
        Typeface omega = Typeface.createFromAsset(getAssets(), "fonts/omega.ttf");
        tvName.setTypeface(neurolpol);
        tvChain.setTypeface(omega);

        if(isNetworkAvailable())
            new ConfigLoadTask().execute();
        else
            openSplashscreen();
    }

    private class ConfigLoadTask extends AsyncTask<Void, Void, StartupConfig> {

        @Override
        protected StartupConfig doInBackground(Void... params) {

            StartupConfig config = null;
            try {
                config = loadStartupConfig(getEndpoint());

            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
            return config;
        }

        @Override
        protected void onPostExecute(StartupConfig config) {
            if (config == null)
                onConfigFailed();
            else
                handleConfig(config);
        }
    }
}

/*
 * Robolectric tests of StartupActivity against the server that TestSupport starts. Each test saves
 * an endpoint path under API, runs the activity to completion, and checks which screen it opened
 * next and what it left behind: the Splashscreen statics, the saved enabled flag, the saved
 * endpoint, or the articles handed to ArticlesActivity. start is the shared driver and keeps the
 * started intent in next, so a test can build the following screen from it.
 */
package com.android.quavivan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenritia.mobikimtv.ListChaines.Splashscreen;
import com.fenritia.mobikimtv.R;
import com.fenritia.mobikimtv.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {
    private static final String API = "http://api.startup-config.example/";
    private static final String ENDPOINT = "com.android.quavivan.pref.endpoint";
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    private Intent next;

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /**
     * Saves API plus path as the endpoint only when path is non-null, so null keeps whatever
     * endpoint is already saved. It then asserts that the startup screen finished and returns the
     * class name of the screen it started.
     */
    private String start(String path) {
        if (path != null)
            prefs.edit().putString(ENDPOINT, API + path).commit();
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        next = TestSupport.nextStarted(startup);
        assertTrue(startup.isFinishing());
        return next.getComponent().getClassName();
    }

    @Test
    public void enabledConfigIsCopiedAndOpensSplashscreen() {
        // The statics are cleared first, so the assertions below can pass only if this start
        // writes them.
        Splashscreen.adUnitBanner = Splashscreen.adUnitInterstitial = Splashscreen.pubImgUrl = Splashscreen.newsBarLink = null;
        Splashscreen.pubLinkUrl = Splashscreen.newsBarText = "";
        Splashscreen.updatePending = false;
        assertEquals(Splashscreen.class.getName(), start(null));
        assertEquals("banner-unit", Splashscreen.adUnitBanner);
        assertEquals("interstitial-unit", Splashscreen.adUnitInterstitial);
        assertEquals("http://content.example/logo.png", Splashscreen.pubImgUrl);
        assertEquals("http://content.example/offer", Splashscreen.pubLinkUrl);
        assertEquals("Tonight: the derby, live at 20:00", Splashscreen.newsBarText);
        assertEquals("http://content.example/news", Splashscreen.newsBarLink);
        assertFalse(Splashscreen.updatePending);
        assertTrue(prefs.getBoolean("com.android.quavivan.pref.enabled", false));

        // A second start against the update config must raise the pending and forced flags and
        // fill in the update url and message.
        assertEquals(Splashscreen.class.getName(), start("update/"));
        assertTrue(Splashscreen.updatePending);
        assertTrue(Splashscreen.forceUpdate);
        assertEquals("http://content.example/app.apk", Splashscreen.updateUrl);
        assertEquals("A new version is out", Splashscreen.updateMessage);
    }

    @Test
    public void disabledConfigShowsItsParcelledArticles() {
        assertEquals(ArticlesActivity.class.getName(), start("disabled/"));
        assertFalse(prefs.getBoolean("com.android.quavivan.pref.enabled", true));
        Parcel parcel = Parcel.obtain();
        // The intent is written to a Parcel and read back, so ArticlesActivity receives only what
        // survives parcelling.
        next.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        ArticlesActivity articles = Robolectric.buildActivity(ArticlesActivity.class, received).setup().get();
        List<String> texts = TestSupport.texts(articles.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Maintenance", "2026-12-01 10:00:00",
                "The service is paused for a while.", "http://content.example/news/3")));
        // The loading text must be gone once the screen is set up.
        assertFalse(texts.contains("Loading..."));
        ListView list = articles.findViewById(R.id.lisView);
        assertEquals(2, list.getCount());
        assertEquals("Back soon", ((Article) list.getItemAtPosition(1)).getTitle());
    }

    @Test
    public void recycledArticleRowKeepsItsOwnPreview() {
        ArticleAdapter adapter = new ArticleAdapter(ctx, R.layout.article_list_item);
        for (String name : List.of("a", "b")) {
            Article article = new Article(name, name);
            article.setPreview("http://content.example/logo.png?" + name);
            adapter.add(article);
        }
        // b's preview is loaded first, so its bitmap is ready when another row is later rebound to
        // b.
        ImageView b = adapter.getView(1, null, null).findViewById(R.id.preview);
        assertTrue(TestSupport.waitFor(() -> b.getDrawable() != null));
        // the row is recycled for b, whose preview is loaded, before a's download ends
        ImageView row = adapter.getView(0, null, null).findViewById(R.id.preview);
        // Rebinds a's row to position 1 by passing its root view as convertView; a's pending
        // download must not land on it.
        adapter.getView(1, (View) row.getParent(), null);
        ImageView a = adapter.getView(0, null, null).findViewById(R.id.preview);
        assertTrue(TestSupport.waitFor(() -> a.getDrawable() != null));
        // The recycled row must end on b's bitmap at full opacity, even though a's download
        // finished after the rebinding.
        assertSame(((BitmapDrawable) b.getDrawable()).getBitmap(), ((BitmapDrawable) row.getDrawable()).getBitmap());
        assertEquals(1f, row.getAlpha(), 0f);
    }

    @Test
    public void savedEnablingOrFirstStartWithPushIdOutweighsDisabledConfig() {
        // First case: a saved enabled flag wins over a disabled config.
        prefs.edit().putBoolean("com.android.quavivan.pref.enabled", true).commit();
        assertEquals(Splashscreen.class.getName(), start("disabled/"));
        prefs.edit().clear().commit();
        // Second case: with no saved preferences but a stored push registration id, the disabled
        // config is also overridden, and the flag is saved as true.
        ctx.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).edit().putString("regId", "t").commit();
        assertEquals(Splashscreen.class.getName(), start("disabled/"));
        assertTrue(prefs.getBoolean("com.android.quavivan.pref.enabled", false));
        // Third case: an explicitly saved false lets the disabled config send the user to the
        // articles.
        prefs.edit().putBoolean("com.android.quavivan.pref.enabled", false).commit();
        assertEquals(ArticlesActivity.class.getName(), start("disabled/"));
    }

    @Test
    public void newEndpointIsSavedAndFollowed() {
        Splashscreen.adUnitBanner = null;
        assertEquals(Splashscreen.class.getName(), start("moved/"));
        // The config at "moved/" points to API plus "app/"; the saved endpoint and the copied
        // banner unit show that the start followed it.
        assertEquals(API + "app/", prefs.getString(ENDPOINT, null));
        assertEquals("banner-unit", Splashscreen.adUnitBanner);
    }

    @Test
    public void failedLoadOrNoNetworkOpensSplashscreen() {
        assertEquals(Splashscreen.class.getName(), start("missing/"));
        // With no active network, even a reachable disabled config leads to Splashscreen.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(Splashscreen.class.getName(), start("disabled/"));
    }
}

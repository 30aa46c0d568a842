/*
 * Drives MainActivity under Robolectric with the static fields of Splashscreen set up beforehand,
 * because the screen reads them when it is created. The tests check which intent each button or
 * banner starts, how the news bar reacts to its text, and that pending update and message screens
 * open one at a time. They also check that launching clears notifications and that push broadcasts
 * show a toast only while the screen is resumed. setUp resets the shared statics so that no test
 * inherits flags or receivers from another.
 */
package com.fenritia.mobikimtv;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.fenritia.mobikimtv.ListChaines.Splashscreen;
import com.fenritia.mobikimtv.activity.Contact;
import com.fenritia.mobikimtv.activity.MessageReceivedActivity;
import com.fenritia.mobikimtv.activity.ScrollableTabsActivity;
import com.fenritia.mobikimtv.activity.Setting;
import com.fenritia.mobikimtv.activity.UpdateActivity;
import com.fenritia.mobikimtv.series.ScrollableTabsActivitySeries;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // the support library's singleton keeps the receivers of earlier tests' screens
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        // The field is private and static, so it is set with a null target.
        instance.setAccessible(true);
        instance.set(null, null);
        // These statics live for the whole JVM, so without this a pending flag set by one test
        // would make every later launch open the update or message screen.
        Splashscreen.updatePending = Splashscreen.messagePending = false;
        Splashscreen.pubImgUrl = null;
        Splashscreen.newsBarText = "Derby tonight";
        Splashscreen.newsBarLink = "http://content.example/news";
        Splashscreen.appPackage = "com.fenritia.mobikimtv";
    }

    /**
     * Clicks the view and pops the next started intent; this is null when the click started
     * nothing.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String target(Activity activity, int id) {
        Intent next = click(activity, id);
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction() + " " + next.getData();
    }

    @Test
    public void buttonsOpenTheirScreens() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both pending flags are false, so launching alone starts no screen.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(ScrollableTabsActivity.class.getName(), target(home, R.id.btnScrollableTabs));
        assertEquals(ScrollableTabsActivitySeries.class.getName(), target(home, R.id.btnScrollableTabsSeries));
        assertEquals(Contact.class.getName(), target(home, R.id.bContact));
        assertEquals(Setting.class.getName(), target(home, R.id.bSetting));
        // Only the end of the page link is matched.
        assertTrue(target(home, R.id.bFb).matches(Intent.ACTION_VIEW + " .*ExampleStreamPage"));
        assertEquals(Intent.ACTION_VIEW + " http://content.example/news", target(home, R.id.tvBarNews));
        // Share wraps an ACTION_SEND in a chooser, and its text carries a store details link built
        // from Splashscreen.appPackage.
        Intent share = click(home, R.id.bShare);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.fenritia.mobikimtv"));
    }

    @Test
    public void bannerTargetFollowsPendingSeriesName() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The same button gives three outcomes: "facebook" opens the same page as bFb, an empty
        // value opens the market page for appPackage, and any other value is opened as given.
        Splashscreen.pubLinkUrl = "facebook";
        assertTrue(target(home, R.id.bHez2).matches(Intent.ACTION_VIEW + " .*ExampleStreamPage"));
        // Changed between clicks without rebuilding the screen, so the link is read at click time
        // and not at setup.
        Splashscreen.pubLinkUrl = "";
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.fenritia.mobikimtv", target(home, R.id.bHez2));
        Splashscreen.pubLinkUrl = "http://content.example/offer";
        assertEquals(Intent.ACTION_VIEW + " http://content.example/offer", target(home, R.id.bHez2));
    }

    @Test
    public void newsBarShowsPendingImageAndHidesWhenEmpty() {
        View bar = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.tvBarNews);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(TestSupport.texts(bar).contains("Derby tonight"));
        // A new activity is built because the bar's text and visibility are decided during setup.
        Splashscreen.newsBarText = "";
        bar = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.tvBarNews);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void pendingUpdateThenMessageOpenOnce() {
        // With both set, each launch opens only one screen and clears its flag, update first and
        // then message. The third launch opens nothing.
        Splashscreen.updatePending = Splashscreen.messagePending = true;
        assertEquals(UpdateActivity.class.getName(), next());
        assertFalse(Splashscreen.updatePending);
        assertEquals(MessageReceivedActivity.class.getName(), next());
        assertFalse(Splashscreen.messagePending);
        assertNull(next());
    }

    private String next() {
        // Builds a fresh MainActivity on each call, so every call is a new launch reading the
        // current flags.
        Intent next = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void resumedScreenToastsPushesAndClearsNotifications() {
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted before the launch so that the assertion after setup shows the screen cleared it.
        manager.notify(1, new Notification());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("pushNotification").putExtra("message", "Goal!"));
        // Runs the main looper so the broadcast is delivered before the toast is read.
        ShadowLooper.idleMainLooper();
        assertEquals("Goal!", ShadowToast.getTextOfLatestToast());
        // Once paused, the screen no longer reacts: the second broadcast leaves "Goal!" as the
        // latest toast.
        controller.pause();
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("pushNotification").putExtra("message", "Late"));
        ShadowLooper.idleMainLooper();
        assertEquals("Goal!", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Covers NotificationHelper under Robolectric. The text and picture notifications are read back
 * from the shadow NotificationManager by their fixed ids. The tests also check the parsed
 * timestamp, the fallback to text when no picture can be loaded, cancelling everything, and the
 * foreground check against a shadow process list. ContentServer is started first so the picture
 * URL can be fetched.
 */
package com.fenritia.mobikimtv.notifications.alerts;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenritia.mobikimtv.MainActivity;
import com.fenritia.mobikimtv.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.GregorianCalendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationHelper helper = new NotificationHelper(app);
    private ShadowNotificationManager manager;

    @Before
    public void setUp() {
        TestSupport.startServer();
        manager = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void show(String message, String picture) {
        // Title, time and target stay fixed; only the message and picture URL vary.
        helper.showNotificationWithImage("News", message, "2024-03-05 10:20:30", new Intent(app, MainActivity.class), picture);
    }

    @Test
    public void showNotificationPostsTextWithSoundAndParsedTime() {
        helper.showNotification("News", "Match tonight", "2024-03-05 10:20:30", new Intent(app, MainActivity.class));
        // Plain text notifications use id 100.
        Notification n = manager.getNotification(100);
        assertEquals("News", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Match tonight", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Match tonight", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(Uri.parse("android.resource://com.fenritia.mobikimtv/raw/notification"), n.sound);
        // "2024-03-05 10:20:30" is read as local time; GregorianCalendar months start at 0, so 2
        // is March.
        assertEquals(new GregorianCalendar(2024, 2, 5, 10, 20, 30).getTimeInMillis(), n.when);
        // A date in another format parses to 0.
        assertEquals(0, NotificationHelper.parseDateToMillis("05/03/2024"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void pictureNotificationFallsBackToTextAndEmptyMessagePostsNothing() {
        show("Goal", "http://content.example/logo.png");
        // A loaded picture goes out under id 101, and no text notification is posted at 100.
        assertNotNull(manager.getNotification(101).extras.get(Notification.EXTRA_PICTURE));
        assertNull(manager.getNotification(100));

        // An unreachable host and a value that is not a URL both fall back to the text form at id
        // 100, with the message as big text.
        show("Late goal", "http://unreachable.example/logo.png");
        assertEquals("Late goal", manager.getNotification(100).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        show("Own goal", "not a picture");
        assertEquals("Own goal", manager.getNotification(100).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        NotificationHelper.cancelAllNotifications(app);
        assertEquals(0, manager.size());
        // An empty or null message posts nothing, even when the picture URL is valid.
        show("", "http://content.example/logo.png");
        show(null, null);
        assertEquals(0, manager.size());
    }

    @Test
    public void appIsInForegroundOnlyWhileItsProcessIs() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.pkgList = new String[]{"other.app", app.getPackageName()};
        // The app counts as foreground only when its package is in the process's pkgList and the
        // importance is IMPORTANCE_FOREGROUND. Each later step breaks one of the two conditions.
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(info));
        assertTrue(NotificationHelper.isAppInForeground(app));
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        assertFalse(NotificationHelper.isAppInForeground(app));
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        info.pkgList = new String[]{"other.app"};
        assertFalse(NotificationHelper.isAppInForeground(app));
    }
}

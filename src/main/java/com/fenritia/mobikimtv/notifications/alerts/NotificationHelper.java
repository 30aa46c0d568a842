/*
 * Posts the app's notifications. showNotificationWithImage wraps the target Intent in a
 * PendingIntent and picks a layout: big-picture when the picture URL passes validation and
 * downloadBitmap returns a bitmap, big-text otherwise. Both layout methods use the same builder
 * chain and post through NotificationManager under their own fixed id, using the Context kept from
 * construction. downloadBitmap fetches on the calling thread, so the showing method blocks until
 * the download ends or fails. Static helpers parse the timestamp, cancel every notification and
 * report whether the app's package is in the foreground.
 */
package com.fenritia.mobikimtv.notifications.alerts;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;

import com.fenritia.mobikimtv.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NotificationHelper {

    private static String LOG_TAG = NotificationHelper.class.getSimpleName();

    private Context context;


    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * Reads a "yyyy-MM-dd HH:mm:ss" string in the device's default time zone as epoch
     * milliseconds. If parsing fails, the ParseException is printed and 0 is returned, and the
     * builders pass that 0 on to setWhen.
     */
    public static long parseDateToMillis(String time) {
        long timeInMilliseconds = 0;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date d = null;
        try {
            d = f.parse(time);
            timeInMilliseconds = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeInMilliseconds;
    }

    public static void cancelAllNotifications(Context context) {
        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nManager.cancelAll();
    }

    /**
     * Shows a notification with a picture when the picture url is valid and can be downloaded,
     * else a notification with text only.
     *
     * @param title       Title
     * @param message     Message
     * @param timeStamp   Time
     * @param intent      Intent
     * @param notifPicUrl Picture url string
     */
    public void showNotificationWithImage(String title, String message, String timeStamp, Intent intent, String notifPicUrl) {
        // A null or empty message posts nothing and plays no sound; the title and the picture URL
        // are not checked here.
        if (!TextUtils.isEmpty(message)) {
            // CLEAR_TOP with SINGLE_TOP makes a tap reuse a running instance of the target
            // activity on top of the stack instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // With FLAG_CANCEL_CURRENT and the fixed request code 0, any earlier PendingIntent of
            // this kind is cancelled, so only the newest extras are delivered.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context);

            Uri alarmSound = Uri.parse("android.resource://" + context.getPackageName() + "/raw/notification");

            if (!TextUtils.isEmpty(notifPicUrl)) {
                // Before any download is tried, the URL must be longer than four characters and
                // match Patterns.WEB_URL.
                if (notifPicUrl != null && notifPicUrl.length() > 4 && Patterns.WEB_URL.matcher(notifPicUrl).matches()) { // validate the image url
                    // Download the image
                    Bitmap bitmap = downloadBitmap(notifPicUrl);
                    // A null bitmap, from a network error or data that is not an image, falls back
                    // to the text layout, so the message is still shown.
                    if (bitmap != null) {
                        showBigPictureNotification(bitmap, builder, R.drawable.ic_stat_ic_notification, title, message, timeStamp,
                                resultPendingIntent, alarmSound);
                    } else {
                        showBigTextNotification(builder, R.drawable.ic_stat_ic_notification, title, message, timeStamp,
                                resultPendingIntent, alarmSound);
                    }
                } else {
                    showBigTextNotification(builder, R.drawable.ic_stat_ic_notification, title, message, timeStamp,
                            resultPendingIntent, alarmSound);
                }
            } else {
                showBigTextNotification(builder, R.drawable.ic_stat_ic_notification, title, message, timeStamp,
                        resultPendingIntent, alarmSound);

                // The sound is played explicitly only on the path with no picture URL, on top of
                // the sound set on the builder.
                playNotificationSound();
            }

        }
    }

    private void showBigPictureNotification(Bitmap bitmap,
                                            NotificationCompat.Builder mBuilder, int icon, String title, String message, String timeStamp,
                                            PendingIntent resultPendingIntent, Uri alarmSound) {

        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);
        // Html.fromHtml parses tags and entities and toString keeps only the text, so "<b>New</b>
        // episode" becomes "New episode" in the summary.
        bigPictureStyle.setSummaryText(Html.fromHtml(message).toString());
        bigPictureStyle.bigPicture(bitmap);

        Notification notification;
        // The later setWhen and setSmallIcon calls override the earlier ones, so the shown time is
        // the parsed timestamp (0 if parsing failed). The large icon is decoded from the same
        // resource as the small icon.
        notification = mBuilder.setSmallIcon(icon).setTicker(title)
                .setWhen(0L)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentIntent(resultPendingIntent)
                .setSound(alarmSound)
                .setStyle(bigPictureStyle)
                .setWhen(parseDateToMillis(timeStamp))
                .setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), icon))
                .setContentText(message)
                .build();

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // All picture notifications share id 101, so a new one replaces the previous one. Text
        // notifications use 100, so one of each kind can be visible at the same time.
        notificationManager.notify(101, notification);
    }

    /**
     * Showing notification with text only
     */
    private void showBigTextNotification(NotificationCompat.Builder mBuilder, int icon, String title, String message, String timeStamp,
                                         PendingIntent resultPendingIntent, Uri alarmSound) {
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.bigText(message);

        Notification notification;
        notification = mBuilder.setSmallIcon(icon).setTicker(title)
                .setWhen(0L)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentIntent(resultPendingIntent)
                .setSound(alarmSound)
                .setStyle(bigStyle)
                .setWhen(parseDateToMillis(timeStamp))
                .setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), icon))
                .setContentText(message)
                .build();

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(100, notification);
    }

    /**
     * Checking if the app is in background or foreground
     */
    public static boolean isAppInForeground(Context context) {
        boolean isAppInForeground = false;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // From Lollipop on, where getRunningTasks is deprecated, the check scans running
        // processes. Older versions read the top activity of the most recent task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // All running processes
            List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();

            for (ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                // Processes in foreground
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    // A foreground process can host several packages, and a match on this app's
                    // package in any of them sets the result. The break leaves only the inner
                    // loop, so the remaining processes are still scanned without changing the
                    // result.
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isAppInForeground = true;
                            break;
                        }
                    }
                }
            }
        } else {
            // Top task
            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(context.getPackageName())) {
                isAppInForeground = true;
            }
        }

        return isAppInForeground;
    }

    // Playing notification sound
    public void playNotificationSound() {
        try {
            Uri alarmSound = Uri.parse("android.resource://"
                    + context.getPackageName() + "/raw/notification");
            // Any exception, including a null Ringtone for a URI that can't be resolved, is caught
            // and printed, so a sound failure never reaches the caller.
            Ringtone r = RingtoneManager.getRingtone(context, alarmSound);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a notification without a picture
     */
    public void showNotification(String title, String message, String timeStamp, Intent intent) {
        showNotificationWithImage(title, message, timeStamp, intent, null);
    }

    /**
     * Downloads bitmap image
     *
     * @param url image url
     * @return the bitmap, or null on error
     */
    public Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            URL aURL = new URL(url);
            // Only IOException is caught. decodeStream returns null for data it cannot decode, and
            // callers treat that null as a failed download.
            HttpURLConnection c = (HttpURLConnection) aURL.openConnection();
            c.setDoInput(true);
            c.connect();
            InputStream is = c.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
            c.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }
}

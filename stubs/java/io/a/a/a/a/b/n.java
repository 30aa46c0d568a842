// Stand-in for the device-id library's device info: ids from the platform, an installation id kept in prefs.
package io.a.a.a.a.b;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

/**
 * Gives device details from Android settings and Build fields, plus a random installation id that
 * is created on first request and kept in shared preferences.
 */
public class n {
    public enum a { ANDROID_ID, ANDROID_ADVERTISING_ID, FONT_TOKEN }

    private final Context context;

    public n(Context context) { this.context = context; }

    public String d() { return context.getPackageName(); }

    public synchronized String e() {
        SharedPreferences prefs = context.getSharedPreferences("device_ids", Context.MODE_PRIVATE);
        String id = prefs.getString("installation_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("installation_id", id).commit();
        }
        return id;
    }

    public Map<n.a, String> f() {
        Map<n.a, String> ids = new EnumMap<>(n.a.class);
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null) ids.put(n.a.ANDROID_ID, androidId);
        return ids;
    }

    public String h() { return Build.MANUFACTURER + "/" + Build.MODEL; }

    public String k() { return Build.VERSION.RELEASE + "/" + Build.VERSION.INCREMENTAL; }

    public Boolean l() { return null; }
}

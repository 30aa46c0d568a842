// Stand-in for the player library's screen helper: the activity's screen size in pixels.
package com.yixia.zi.a;

import android.app.Activity;

public class c {
    public static int a(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public static int b(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }
}

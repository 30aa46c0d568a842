// Stand-in for the device-id library's helpers: the app's build id string resource.
package io.a.a.a.a.b;

import android.content.Context;
import android.content.res.Resources;

public class i {
    public static String g(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("build_id", "string", context.getPackageName());
        return id == 0 ? null : res.getString(id);
    }
}

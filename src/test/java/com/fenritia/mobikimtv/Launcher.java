/*
 * A single test drives the whole app from StartupActivity by feeding each started intent into the
 * next buildActivity call, so the chain of screens runs as it would on a device.
 */
package com.fenritia.mobikimtv;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.android.quavivan.StartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README): the host's part under Robolectric. Starts the content servers'
 * stand-in and the app from its launcher, starts each screen the app asks for next and prints it,
 * then prints the texts the last screen shows. -Dendpoint=URL saves a startup config endpoint first.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        String endpoint = System.getProperty("endpoint");
        // An empty property counts as unset and leaves any saved endpoint as it is.
        if (endpoint != null && !endpoint.isEmpty())
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("com.android.quavivan.pref.endpoint", endpoint).commit();

        Intent next = new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), StartupActivity.class);
        Activity activity = null;
        // Stops when nothing was started or the intent names no component, such as an implicit
        // view intent; activity then holds the last screen built.
        while (next != null && next.getComponent() != null) {
            // asSubclass fails immediately if the started class is not an Activity.
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // Passing the intent gives the new screen's onCreate its data and extras.
            activity = Robolectric.buildActivity(screen, next).setup().get();
            System.out.println("Screen: " + screen.getSimpleName());
            next = TestSupport.nextStarted(activity);
        }
        for (String text : TestSupport.texts(activity.getWindow().getDecorView()))
            System.out.println("  " + text);
    }
}

/*
 * Application subclass that stores the running instance in a static field when the app is created.
 */
package com.fenritia.mobikimtv.ListChaines.app;

import android.app.Application;

public class AppController extends Application {

    public static final String TAG = AppController.class
            .getSimpleName();

    private static AppController mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

}

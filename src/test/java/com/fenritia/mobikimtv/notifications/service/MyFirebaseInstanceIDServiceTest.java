/*
 * Checks that starting the app's service for the token event saves the push token and then
 * announces it through a local broadcast. The receiver records two things at delivery: the
 * broadcast's "token" extra and the "regId" preference. If the token were saved only after the
 * broadcast, the second entry would be null. The service class comes from the package manager
 * rather than being named here, so the test follows whichever class the manifest declares for that
 * action.
 */
package com.fenritia.mobikimtv.notifications.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseInstanceIDServiceTest {

    @Test
    public void tokenEventSavesThenBroadcastsToken() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        List<String> seen = new ArrayList<>();
        LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen.add(intent.getStringExtra("token"));
                seen.add(ctx.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId", null));
            }
        }, new IntentFilter("registrationComplete"));
        // started as the push host does: the service that the manifest registers for the token event
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(ctx.getPackageName());
        // resolveService returns null when no service in this package handles the action, and the
        // test then fails with a NullPointerException.
        String name = ctx.getPackageManager().resolveService(event, 0).serviceInfo.name;
        Robolectric.buildService(Class.forName(name).asSubclass(Service.class), event).create().startCommand(0, 1);
        // Drains the main looper so a broadcast posted to it reaches the receiver before the
        // check.
        ShadowLooper.idleMainLooper();
        // FirebaseInstanceId here makes one token per process, so this equals whatever the service
        // read.
        String token = FirebaseInstanceId.getInstance().c();
        // Two equal entries mean exactly one broadcast arrived, and the preference already held
        // the token when it did.
        assertEquals(List.of(token, token), seen);
    }
}

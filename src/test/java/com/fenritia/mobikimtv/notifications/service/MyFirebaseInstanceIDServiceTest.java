package com.fenritia.mobikimtv.notifications.service;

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
    public void refreshedTokenIsSavedThenBroadcast() {
        Context ctx = RuntimeEnvironment.getApplication();
        List<String> seen = new ArrayList<>();
        LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen.add(intent.getStringExtra("token"));
                seen.add(ctx.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId", null));
            }
        }, new IntentFilter("registrationComplete"));
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        ShadowLooper.idleMainLooper();
        String token = FirebaseInstanceId.getInstance().c();
        assertEquals(List.of(token, token), seen);
    }
}

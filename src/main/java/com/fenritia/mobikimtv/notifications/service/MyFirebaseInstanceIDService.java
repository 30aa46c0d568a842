package com.fenritia.mobikimtv.notifications.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Keeps the latest Firebase token in preferences and announces it inside the app.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = MyFirebaseInstanceIDService.class.getSimpleName();

    /**
     * Saves the refreshed token and broadcasts it.
     */
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        // get the refreshed token.
        String refreshedToken = FirebaseInstanceId.getInstance().c();
        // The token is saved before the broadcast. A receiver of "registrationComplete" can
        // therefore also read it from "ah_firebase" under "regId".
        saveRegistrationId(refreshedToken);

        sendRegistrationToServer(refreshedToken);
        // Notify that registration has completed
        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", refreshedToken);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

    }

    /**
     * Only logs that a token was received; nothing is sent.
     */
    private void sendRegistrationToServer(String token) {

        Log.e(TAG, "sendRegistrationToServer: token received");


    }


    /**
     * Saves regId to SharedPreferences
     *
     * @param refreshedToken Registration ID
     */
    private void saveRegistrationId(String refreshedToken) {

        // commit() writes synchronously, so the value is stored by the time the broadcast goes out.
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE).edit();
        editor.putString("regId", refreshedToken);
        editor.commit();

    }
}

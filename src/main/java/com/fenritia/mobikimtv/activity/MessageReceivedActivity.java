package com.fenritia.mobikimtv.activity;

import android.app.Activity;

/**
 * Message screen that MainActivity opens while Splashscreen.messagePending is set.
 */
public class MessageReceivedActivity extends Activity {
}

/*
 * Lets the user choose which notification topics to receive, with one checkbox per topic, in a
 * borderless full-screen window styled as a dialog. When the views are built, each checkbox takes
 * its saved state from the private "notif_topic" preferences. Every change then goes through
 * onCheckedChanged, which subscribes to or unsubscribes from the matching Firebase Cloud Messaging
 * topic and writes the same key back. The preference key and the topic name are always the same
 * string, so the stored flags mirror the last subscription call this screen made.
 */
package com.fenritia.mobikimtv.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.firebase.messaging.FirebaseMessaging;
import com.fenritia.mobikimtv.R;

public class Setting extends Activity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Opened in onCreate under the name "notif_topic", and it must be set before setupViews runs
     * because that method reads from it.
     */
    SharedPreferences prefs;
    /**
     * One editor is created once and reused by every checkbox change, and each change commits at
     * once so the value survives even if the activity closes right after.
     */
    SharedPreferences.Editor prefsEditor;
    CheckBox matchsCheckBox;
    CheckBox sportCheckBox;
    CheckBox otherTvCheckBox;
    CheckBox filmsCheckBox;
    CheckBox seriesCheckBox;
    CheckBox animeCheckBox;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The transparent window background lets the layout draw its own dialog shape over the
        // screen below.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.setting);

        prefs= getSharedPreferences("notif_topic", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        setupViews();



    }

    private void setupViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Keeps the window from closing on an outside touch while the views are wired up, and
            // the last step of this method turns it back on.
            setFinishOnTouchOutside(false);
        }

        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        Typeface.createFromAsset(getAssets(), "fonts/neuropol.ttf");


        // Listeners are attached before the saved states are applied below. Restoring a state that
        // differs from the layout's initial one therefore fires onCheckedChanged, which repeats
        // that topic's subscribe or unsubscribe call and its preference write.
        matchsCheckBox = (CheckBox) this.findViewById((R.id.cbMatchs));
        matchsCheckBox.setOnCheckedChangeListener(this);
        sportCheckBox = (CheckBox) this.findViewById((R.id.cbSport));
        sportCheckBox.setOnCheckedChangeListener(this);
        otherTvCheckBox = (CheckBox) this.findViewById((R.id.cbOtherTV));
        otherTvCheckBox.setOnCheckedChangeListener(this);
        filmsCheckBox = (CheckBox) this.findViewById((R.id.cbFilms));
        filmsCheckBox.setOnCheckedChangeListener(this);
        animeCheckBox = (CheckBox) this.findViewById((R.id.cbAnime));
        animeCheckBox.setOnCheckedChangeListener(this);
        seriesCheckBox = (CheckBox) this.findViewById((R.id.cbSeries));
        seriesCheckBox.setOnCheckedChangeListener(this);




        // These are the defaults when no value is stored: "matchs" and "sport" start checked and
        // the other four start unchecked, so on a first run with nothing saved only those two
        // boxes show ticked.
        if (prefs.getBoolean("matchs",true)){
            matchsCheckBox.setChecked(true);
        }else {matchsCheckBox.setChecked(false);}

        if (prefs.getBoolean("sport",true)){
            sportCheckBox.setChecked(true);
        }else {sportCheckBox.setChecked(false);}

        if (prefs.getBoolean("othertv",false)){
            otherTvCheckBox.setChecked(true);
        }else {otherTvCheckBox.setChecked(false);}

        // The films box uses the key and topic "film", without an s.
        if (prefs.getBoolean("film",false)){
            filmsCheckBox.setChecked(true);
        }else {filmsCheckBox.setChecked(false);}

        if (prefs.getBoolean("anime",false)){
            animeCheckBox.setChecked(true);
        }else {animeCheckBox.setChecked(false);}

        if (prefs.getBoolean("series",false)){
            seriesCheckBox.setChecked(true);
        }else {seriesCheckBox.setChecked(false);}



        // From here on, a touch outside the window finishes the activity.
        setFinishOnTouchOutside(true);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {


        // Dispatches by view id, and every case takes the same path: subscribe when checked,
        // unsubscribe when cleared, store isChecked under the topic's key, then commit.
        switch (compoundButton.getId()) {
            case R.id.cbMatchs:
                if (isChecked) {
                    // The toggle is enabled
                    FirebaseMessaging.getInstance().subscribeToTopic("matchs");
                    prefsEditor.putBoolean("matchs", true);
                }else{FirebaseMessaging.getInstance().unsubscribeFromTopic("matchs"); prefsEditor.putBoolean("matchs", false);}
                // commit writes synchronously and returns whether it succeeded, and that result is
                // not checked.
                prefsEditor.commit();
                break;
            case R.id.cbSport:
                if (isChecked) {
                    // The toggle is enabled
                    FirebaseMessaging.getInstance().subscribeToTopic("sport");
                    prefsEditor.putBoolean("sport", true);
                }else{FirebaseMessaging.getInstance().unsubscribeFromTopic("sport"); prefsEditor.putBoolean("sport", false);}
                prefsEditor.commit();
                break;
            case R.id.cbOtherTV:
                if (isChecked) {
                    // The toggle is enabled
                    FirebaseMessaging.getInstance().subscribeToTopic("othertv");
                    prefsEditor.putBoolean("othertv", true);
                }else{FirebaseMessaging.getInstance().unsubscribeFromTopic("othertv"); prefsEditor.putBoolean("othertv", false);}
                prefsEditor.commit();
                break;
            case R.id.cbFilms:
                if (isChecked) {
                    // The toggle is enabled
                    FirebaseMessaging.getInstance().subscribeToTopic("film");
                    prefsEditor.putBoolean("film", true);
                }else{FirebaseMessaging.getInstance().unsubscribeFromTopic("film"); prefsEditor.putBoolean("film", false);}
                prefsEditor.commit();
                break;
            case R.id.cbAnime:
                if (isChecked) {
                    // The toggle is enabled
                    FirebaseMessaging.getInstance().subscribeToTopic("anime");
                    prefsEditor.putBoolean("anime", true);
                }else{FirebaseMessaging.getInstance().unsubscribeFromTopic("anime"); prefsEditor.putBoolean("anime", false);}
                prefsEditor.commit();
                break;
            case R.id.cbSeries:
                if (isChecked) {
                    // The toggle is enabled
                    FirebaseMessaging.getInstance().subscribeToTopic("series");
                    prefsEditor.putBoolean("series", true);
                }else{FirebaseMessaging.getInstance().unsubscribeFromTopic("series"); prefsEditor.putBoolean("series", false);}
                prefsEditor.commit();
                break;


            // Ids not listed leave both subscriptions and preferences untouched.
            default:
                break;

        }


    }
}

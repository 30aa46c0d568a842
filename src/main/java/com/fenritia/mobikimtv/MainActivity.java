/*
 * Home screen that links to the channel lists, the series lists, contact, settings, sharing, a
 * social page and a promotional banner, all driven by values that Splashscreen holds in static
 * fields. initViews binds the views, and onClick sends each tap by view id to an activity or an
 * external intent. onCreate builds a receiver for the "registrationComplete" and
 * "pushNotification" local broadcasts, loads the banner, starts the logo animation, and opens at
 * most one of the update or message screens. onResume registers the receiver and onPause removes
 * it, so broadcasts only arrive while the screen is in front.
 */
package com.fenritia.mobikimtv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.fenritia.mobikimtv.ListChaines.Splashscreen;
import com.fenritia.mobikimtv.activity.Contact;
import com.fenritia.mobikimtv.activity.MessageReceivedActivity;
import com.fenritia.mobikimtv.activity.ScrollableTabsActivity;
import com.fenritia.mobikimtv.activity.Setting;
import com.fenritia.mobikimtv.activity.UpdateActivity;
import com.fenritia.mobikimtv.notifications.alerts.NotificationHelper;
import com.fenritia.mobikimtv.series.ScrollableTabsActivitySeries;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, Animation.AnimationListener {
    private Button tabsButton, seriesTabsButton, contactButton, shareButton, facebookButton, settingButton;
    private ImageView bannerImage;
    private TextView newsBarText;
    private Typeface typeface;
    /**
     * Built once in onCreate and registered under two filters in onResume; the single
     * unregisterReceiver call in onPause drops both registrations.
     */
    private BroadcastReceiver pushReceiver;

    /**
     * Reads "regId" from the private "ah_firebase" preferences, so before any token has been
     * stored this logs "null".
     */
    private void logRegistrationId() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase",
                MODE_PRIVATE);
        String regId = pref.getString("regId", null);

        Log.e("MainActivity", "Firebase reg id: " + regId);
    }


    /**
     * Must run after setContentView, because findViewById searches the current layout and returns
     * null before it is set.
     */
    public void initViews() {

        //font
        typeface = Typeface.createFromAsset(getAssets(), "fonts/asma.ttf");

        //initViews
        logoImage = (ImageView) findViewById(R.id.ivLogoTv);

        //animations
        scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
        // This activity receives the animation callbacks, and onAnimationEnd tells this animation
        // apart by reference.
        scaleAnimation.setAnimationListener(this);

        tabsButton = (Button) findViewById(R.id.btnScrollableTabs);
        tabsButton.setOnClickListener(this);

        seriesTabsButton = (Button) findViewById(R.id.btnScrollableTabsSeries);
        seriesTabsButton.setOnClickListener(this);

        contactButton = (Button) findViewById(R.id.bContact);
        contactButton.setOnClickListener(this);

        shareButton = (Button) findViewById(R.id.bShare);
        shareButton.setOnClickListener(this);

        facebookButton = (Button) findViewById(R.id.bFb);
        facebookButton.setOnClickListener(this);

        bannerImage = (ImageView) findViewById(R.id.bHez2);
        bannerImage.setOnClickListener(this);

        settingButton = (Button) findViewById(R.id.bSetting);
        settingButton.setOnClickListener(this);

        newsBarText = (TextView) findViewById(R.id.tvBarNews);
        newsBarText.setOnClickListener(this);
        newsBarText.setSelected(true);
        newsBarText.setText(Splashscreen.newsBarText);
        newsBarText.setTypeface(typeface);
        // The bar is shown only when Splashscreen.newsBarText has text, so an empty value takes no
        // space.
        if (!"".equals(Splashscreen.newsBarText)) {
            newsBarText.setVisibility(View.VISIBLE);
        } else {
            newsBarText.setVisibility(View.GONE);
        }


    }

    @Override
    public void onClick(View v) {

        // Only the ids listed here react; a click from any other view falls through and does
        // nothing.
        switch (v.getId()) {
            case R.id.bContact:
                Intent i = new Intent(this, Contact.class);
                startActivity(i);

                break;
            case R.id.bShare:
                // Any failure while building or starting the chooser is swallowed, so the tap then
                // has no effect.
                try {
                    Intent shareapp = new Intent(Intent.ACTION_SEND);
                    shareapp.setType("text/plain");
                    shareapp.putExtra(Intent.EXTRA_SUBJECT, "Quavivan TV");
                    String link = "\n" + "شاهد جميع القنوات واخر المسلسلات" + "\n\n" + "https://play.google.com/store/apps/details?id=com.fenritia.mobikimtv" + " \n\n";
                    shareapp.putExtra(Intent.EXTRA_TEXT, link);
                    startActivity(Intent.createChooser(shareapp, "شارك التطبيق مع أصدقائك"));
                } catch (Exception e) {
                }
                break;

            case R.id.bFb:
                String uri = "https://www.facebook.com/ExampleStreamPage";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + "ExampleStreamPage")));
                } catch (Exception e) {
                    startActivity(intent);
                }
                break;
            case R.id.bSetting:

                startActivity(new Intent(MainActivity.this, Setting.class));
                break;
            case R.id.bHez2:
                // The banner target comes from pubLinkUrl, which must not be null:
                // "facebook" opens the page, an empty value opens the store listing for
                // Splashscreen.appPackage, and any other value is parsed as a URI.
                if (Splashscreen.pubLinkUrl.equals("facebook")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + "ExampleStreamPage")));
                    } catch (Exception e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleStreamPage")));
                    }
                } else if (Splashscreen.pubLinkUrl.equals("")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Splashscreen.appPackage)));
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Splashscreen.pubLinkUrl)));

                }
                break;
            case R.id.tvBarNews: // action when clicking on bar text
                try {
                    // A null or unhandled newsBarLink throws here and is ignored.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Splashscreen.newsBarLink)));
                } catch (Exception e) {
                }
                break;
            case R.id.btnScrollableTabsSeries:
                startActivity(new Intent(MainActivity.this, ScrollableTabsActivitySeries.class));
                // Called right after startActivity so the push-up animation applies to this
                // transition; the back press reverses it with push-down.
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                break;
            case R.id.btnScrollableTabs:
                startActivity(new Intent(MainActivity.this, ScrollableTabsActivity.class));
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Permitting everything lets disk and network work on the main thread run without
        // StrictMode penalties.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Firebase
        pushReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // registration finished: pass the "global" topic to Firebase Messaging
                    com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("global");

                    logRegistrationId();

                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received

                    String message = intent.getStringExtra("message");

                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                }
            }
        };

        // log firebase id to console
        logRegistrationId();

        // Has to come before the Picasso load and startAnimation, which use bannerImage, logoImage
        // and scaleAnimation; until initViews sets them they are null.
        initViews(); // init layout and buttons

        // Picasso fetches pubImgUrl in the background and fills the banner when the image arrives.
        Picasso.with(this)
                .load(Splashscreen.pubImgUrl)
                .into(bannerImage);

        logoImage.startAnimation(scaleAnimation);

        // show update activity if true (from splashcreen)
        if (Splashscreen.updatePending) {
            // The flags are static, so they outlive this activity. Clearing each one before
            // starting its screen keeps a recreated MainActivity from opening it again. If both
            // flags are true, the first onCreate shows only the update screen and leaves
            // messagePending set, so the message screen opens the next time MainActivity is
            // created.
            Splashscreen.updatePending = false; // disable activity
            Intent intent = new Intent(MainActivity.this, UpdateActivity.class);
            startActivity(intent);
        } else {
            if (Splashscreen.messagePending) { // ensure no more than 1 window is shown at a time
                Splashscreen.messagePending = false; // disable activity
                Intent intentmsg = new Intent(MainActivity.this, MessageReceivedActivity.class);
                startActivity(intentmsg);
            }
        }
    }

    /**
     * Set in initViews; onCreate then starts scaleAnimation on logoImage.
     */
    Animation scaleAnimation;
    ImageView logoImage;

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == scaleAnimation) {
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The push-down pair mirrors the push-up pair used when the list screens are opened.
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, so no toast is shown while paused. Broadcasts sent
        // while the screen is not in front are missed and are not replayed on resume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // register registration complete receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver,
                new IntentFilter("registrationComplete"));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver,
                new IntentFilter("pushNotification"));

        // Runs on every resume, after both receivers are registered, and passes the application
        // context instead of the activity.
        NotificationHelper.cancelAllNotifications(getApplicationContext());
    }


}

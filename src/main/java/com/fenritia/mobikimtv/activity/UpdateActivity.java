/*
 * Shows an update prompt whose text, target URL and mandatory flag come from static fields on
 * Splashscreen, so those fields must be filled before this activity starts. When the update is
 * optional, the cancel button, the back key and an outside touch all close the prompt. When it is
 * forced, all three are blocked and the prompt stays open until the user leaves the app.
 */
package com.fenritia.mobikimtv.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fenritia.mobikimtv.ListChaines.Splashscreen;
import com.fenritia.mobikimtv.R;

public class UpdateActivity extends Activity implements View.OnClickListener {

    Button updateButton;
    Button cancelButton;
    TextView updateText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        setContentView(R.layout.update_activity);
        setupViews();

    }

    /**
     * Prepare the dialog views
     */
    private void setupViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setFinishOnTouchOutside(false);
        }

        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        Typeface.createFromAsset(getAssets(), "fonts/neuropol.ttf");

        updateButton=(Button) findViewById(R.id.bUpdate);
        updateButton.setOnClickListener(this);
        cancelButton=(Button) findViewById(R.id.bCancel);
        cancelButton.setOnClickListener(this);

        updateText=(TextView)findViewById(R.id.tvUpdate);
        // The text is shown as is, so whatever Splashscreen last stored appears here.
        updateText.setText(Splashscreen.updateMessage);

        // Outside-touch closing and cancel visibility end up depending only on forceUpdate, which
        // overrides the earlier call in this method.
        if (Splashscreen.forceUpdate==false)
        {setFinishOnTouchOutside(true);
            cancelButton.setVisibility(View.VISIBLE);
        }
            else
        {setFinishOnTouchOutside(false);
            cancelButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void onBackPressed() {
        // With a forced update the back key is swallowed, so the prompt cannot be dismissed that
        // way.
        if (Splashscreen.forceUpdate==false) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.bUpdate:
                String url =Splashscreen.updateUrl;
                // ACTION_VIEW hands the URL to whichever app handles it, such as a browser or a
                // store.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                // A forced update keeps this prompt open behind the opened app, so returning to
                // this app shows it again.
                if (Splashscreen.forceUpdate == false) {
                finish();}

                break;



            case R.id.bCancel:
                finish();
                break;



            }}}

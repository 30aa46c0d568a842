/*
 * Shows a full-screen, title-less, transparent dialog where the user enters an episode number for
 * the series in the static seriesKey, which must hold a key before play is pressed. On the play
 * button, the number is checked against Splashscreen.episodeCounts. If it is in range, a
 * StreamLauncher task starts; otherwise a toast gives the episode count.
 */
package com.fenritia.mobikimtv.series;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenritia.mobikimtv.ListChaines.Splashscreen;
import com.fenritia.mobikimtv.R;
import com.fenritia.mobikimtv.series.tasks.StreamLauncher;

public class SeriesDialogNum extends Activity implements View.OnClickListener {

    private EditText numberInput;
    private Button playButton;

    /**
     * Being static, this can be assigned before the activity exists, and it keeps its value for
     * later dialogs until reassigned.
     */
    public static String seriesKey;

    private void initViews() {
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        playButton = (Button) findViewById(R.id.bPlayEp);
        playButton.setOnClickListener(this);
        numberInput = (EditText) findViewById(R.id.etNum);
    }

    @Override
    public void onClick(View paramView) {
        switch (paramView.getId()) {
            case R.id.bPlayEp:
                try {
                    // The parsed value only gates the range check; StreamLauncher receives the
                    // field's text as typed.
                    if (!numberInput.getText().toString().isEmpty()) {
                        int clicked = Integer.parseInt(numberInput.getText().toString().trim());
                        // Valid numbers run from 1 to the series' count. With a count of 20, "20"
                        // launches, while "0" or "21" shows the toast. Non-numeric text throws
                        // NumberFormatException, which the catch below swallows, so nothing
                        // happens.
                        if(clicked > 0 && clicked <= Splashscreen.episodeCounts.get(seriesKey)) {
                            StreamLauncher s = new StreamLauncher(SeriesDialogNum.this,seriesKey, numberInput.getText().toString());
                            s.execute();
                        } else {
                            Toast.makeText(SeriesDialogNum.this, "يوجد فقط " + Splashscreen.episodeCounts.get(seriesKey) + " حلقة", Toast.LENGTH_SHORT).show();
                        }

                    }
                } catch (Exception excep) {
                    // Invalid input is ignored
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // requestWindowFeature has to run before setContentView, which is why the window setup
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A transparent window background leaves only the dialog layout drawn over the previous
        // screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        setContentView(R.layout.series_dialog_num);

        initViews();
    }
}

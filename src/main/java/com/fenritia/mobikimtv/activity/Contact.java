/*
 * Contact form: onClick trims the typed text, rejects an empty result with a toast, and otherwise
 * passes a single "message" pair to SendTask, which posts it off the main thread. onPostExecute
 * reports the outcome and clears the field only when a response came back, so after a failed send
 * the text stays for another try.
 */
package com.fenritia.mobikimtv.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenritia.mobikimtv.ListChaines.network.HttpHelper;
import com.fenritia.mobikimtv.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the user's message to the contact address as a form POST.
 */
public class Contact extends Activity implements View.OnClickListener {

    static final String CONTACT_URL = "http://content.example/contact";

    private EditText messageInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        messageInput = (EditText) findViewById(R.id.etMessage);
        findViewById(R.id.bSend).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String message = messageInput.getText().toString().trim();
        // Whitespace-only input counts as empty because of the trim above.
        if (message.isEmpty()) {
            Toast.makeText(this, "اكتب رسالتك أولا", Toast.LENGTH_SHORT).show();
            return;
        }
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("message", message));
        new SendTask(pairs).execute();
    }

    private class SendTask extends AsyncTask<Void, Void, String> {

        private final List<NameValuePair> pairs;

        SendTask(List<NameValuePair> pairs) {
            this.pairs = pairs;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs on a background thread, as network calls must on Android.
            return new HttpHelper().request(CONTACT_URL, 2, pairs);
        }

        @Override
        protected void onPostExecute(String response) {
            // Null means the send failed; any other body, even an empty one, counts as delivered.
            if (response == null) {
                Toast.makeText(Contact.this, "تعذر إرسال الرسالة", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(Contact.this, "تم إرسال الرسالة", Toast.LENGTH_SHORT).show();
                messageInput.setText("");
            }
        }
    }
}

/*
 * Background task that fetches a live channel's uri, takes the trimmed response body as a stream
 * address, and opens PlayerActivity on it with the channel name as the title. A null or blank
 * answer only shows a short toast.
 */
package com.fenritia.mobikimtv.ListChaines;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.fenritia.mobikimtv.ListChaines.network.HttpHelper;
import com.fenritia.mobikimtv.PlayerActivity;

/**
 * Resolves a "live" channel: its uri answers with the stream address, which PlayerActivity plays.
 */
public class StreamResolver extends AsyncTask<Void, Void, String> {

    private Activity activity;
    private String name;
    private String uri;

    public StreamResolver(Activity activity, String name, String uri) {
        this.activity = activity;
        this.name = name;
        this.uri = uri;
    }

    @Override
    protected String doInBackground(Void... params) {
        return new HttpHelper().request(uri, 1);
    }

    @Override
    protected void onPostExecute(String streamUrl) {
        // Both a null result and a blank body stop here, so the player never receives an empty
        // uri.
        if (streamUrl == null || streamUrl.trim().isEmpty()) {
            Toast.makeText(activity, "القناة غير متوفرة حاليا", Toast.LENGTH_SHORT).show();
            return;
        }
        activity.startActivity(new Intent(activity, PlayerActivity.class)
                .setData(Uri.parse(streamUrl.trim()))
                .putExtra("name", name));
    }
}

/*
 * Looks up one stream of a series and opens a matching player for it. onPreExecute shows a
 * progress dialog. doInBackground downloads the series list again and reads the stream under the
 * given key from the item at the series' position in Splashscreen.allSeries. onPostExecute
 * dismisses the dialog and picks a player based on the form of the stream string. The calling
 * activity is always finished at the end, whether a player was started or a toast reported the
 * failure.
 */
package com.fenritia.mobikimtv.series.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.fenritia.mobikimtv.ListChaines.Splashscreen;
import com.fenritia.mobikimtv.ListChaines.network.HttpHelper;
import com.fenritia.mobikimtv.PlayerActivity;
import com.fenritia.mobikimtv.activity.EmbedVideo;
import com.fenritia.mobikimtv.activity.YoutubeActivityApi;
import com.fenritia.mobikimtv.activity.YoutubeActivityCh;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreamLauncher extends AsyncTask<Void,Void,Void>{
    String streamUrl;
    private String seriesUrl = "http://content.example/series";

    private Activity activity;
    private String seriesName;
    private String streamKey;
    ProgressDialog progressDialog;
    private final String streamsKey = "streams";
    /**
     * failed is written on the background thread and read on the UI thread in launchPlayer; it
     * ends false only after a stream string has been read.
     */
    boolean failed = false;


    public StreamLauncher(Activity activity, String name, String key) {
        this.activity = activity;
        this.seriesName = name;
        this.streamKey = key;
    }

    protected Void loadStream(Void... voids) {
        JSONObject parsedObject;
        try {
            HttpHelper webPageRequester = new HttpHelper();
            boolean checked = false;
            int tries = 0;
            // Retry, a few times at most, while the list cannot be parsed; a missing streams object
            // or stream key stops the loop as failed
            do {
                try {
                    JSONArray seriesArray = new JSONArray(webPageRequester.request(this.seriesUrl, 1));
                    int seriesIndex = Splashscreen.allSeries.indexOf(this.seriesName);
                    // A name that is not found, or an index beyond the newly downloaded array,
                    // marks a final failure; continue jumps to the loop test, which exits because
                    // checked is true.
                    if (seriesIndex < 0 || seriesIndex >= seriesArray.length()) {
                        failed = true;
                        checked = true;
                        continue;
                    }
                    // Setting failed before the lookups makes a JSONException from a missing
                    // streams object or key final. A parse error in the array itself is thrown
                    // before this line, so failed stays false and a retry is allowed.
                    failed = true;
                    parsedObject = seriesArray.getJSONObject(seriesIndex).getJSONObject(this.streamsKey);
                    streamUrl = parsedObject.getString(this.streamKey);
                    checked = true;
                    failed = false;
                    // The URL is stored on EmbedVideo before launch; the last branch of
                    // launchPlayer starts EmbedVideo with no extras.
                    EmbedVideo.videoUrl = streamUrl;
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    if (failed)
                        checked = true;
                }
            } while (!checked && HttpHelper.mayTry(++tries));
            // Running out of tries without a definite result counts as a failure.
            if (!checked)
                failed = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            failed = true;
        }

        return null;
    }

    protected void launchPlayer(Void aVoid) {



        // The dialog was created in onPreExecute, which AsyncTask runs before the background work,
        // so it exists here on the UI thread.
        progressDialog.dismiss();
        if(!failed) {
            // The m3u8 test comes first, so any string containing m3u8 takes this branch whatever
            // its prefix. A leading "m3u8" and one separator character are cut, so "m3u8:X"
            // becomes "X"; Math.min keeps a bare "m3u8" from throwing and leaves an empty string.
            if (streamUrl.contains("m3u8")) {
                if(streamUrl.startsWith("m3u8"))
                    streamUrl = streamUrl.substring(Math.min(5, streamUrl.length()));
                Intent mIntent = new Intent(activity, PlayerActivity.class).setData(Uri.parse(streamUrl))
                        .putExtra("content_id", "")
                        .putExtra("content_type", 2)
                        .putExtra("provider", "");
                activity.startActivity(mIntent);
            }
            else
                if(streamUrl.startsWith("other")){
                    // "other" and one separator character are cut, so "other:X" becomes "X", which
                    // is played with content type 3 instead of 2.
                    streamUrl = streamUrl.substring(Math.min(6, streamUrl.length()));
                    Intent mIntent = new Intent(activity, PlayerActivity.class).setData(Uri.parse(streamUrl))
                            .putExtra("content_id", "")
                            .putExtra("content_type",3)
                            .putExtra("provider", "");
                    activity.startActivity(mIntent);
            }
            else if (streamUrl.contains("youtubeapi")) {
                // The remaining text is the video id, which is handed over through a static field;
                // API level 18 and above gets YoutubeActivityApi.
                streamUrl = streamUrl.replaceAll("youtubeapi:", "");
                YoutubeActivityCh.videoId = streamUrl;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
                    activity.startActivity(new Intent(activity, YoutubeActivityApi.class));
                else
                    activity.startActivity(new Intent(activity, YoutubeActivityCh.class));
            } else {
                activity.startActivity(new Intent(activity, EmbedVideo.class));

            }

        }
        else Toast.makeText(activity , "الحلقة غير متوفرة حاليا", Toast.LENGTH_SHORT).show();
        // The launching screen closes even when only the toast was shown.
        activity.finish();
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadStream(params);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        launchPlayer(aVoid);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(activity,"انتظر قليلا","Loading ...", true);
    }
}

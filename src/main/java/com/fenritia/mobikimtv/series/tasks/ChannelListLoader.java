/*
 * Downloads the series list in the background and fills the shared static collections on
 * Splashscreen: every name goes into allSeries, names are sorted into letter groups, logo URLs and
 * episode counts are stored by name, and names found in favoriteSeries go into favoriteSeriesList.
 * Each item's name may be hex-encoded, and its logo string packs a group letter, a three-digit
 * count and a URL. A failed parse retries while HttpHelper.mayTry allows it. doInBackground
 * returns null when the loop ends and an empty string when any other error is thrown.
 */
package com.fenritia.mobikimtv.series.tasks;

import android.os.AsyncTask;

import com.fenritia.mobikimtv.ListChaines.Splashscreen;
import com.fenritia.mobikimtv.ListChaines.network.HttpHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelListLoader extends AsyncTask<Void,Void,String> {
    private String listUrl = "http://content.example/series";
    JSONObject currentItem = null;
    private final String nameKey = "name";
    private final String uriKey = "uri";
    private final String logoKey = "logo";
    private final String streamsKey = "streams";
    private final String numKey = "num";


    protected String loadChannels(Void... voids)
    {


        // loaded becomes true only after the whole array has been parsed, which ends the retry
        // loop; tries counts the failed attempts that are passed to mayTry.
        boolean loaded = false;
        int tries = 0;
        try {
            HttpHelper webPageRequester = new HttpHelper();

            do {
                try {
                    // Every list is emptied at the start of each attempt, so a partly parsed
                    // failed attempt leaves no duplicates; seriesLogos and episodeCounts are not
                    // cleared, and their entries are overwritten by name instead.
                    Splashscreen.favoriteSeriesList.clear();
                    Splashscreen.allSeries.clear();
                    Splashscreen.seriesGroupT.clear();
                    Splashscreen.seriesGroupE.clear();
                    Splashscreen.seriesGroupA.clear();
                    Splashscreen.seriesGroupM.clear();
                    Splashscreen.seriesGroupC.clear();
                    Splashscreen.seriesGroupS.clear();
                    Splashscreen.seriesGroupF.clear();

                    JSONArray jsonArray = new JSONArray(webPageRequester.request(listUrl,1));
                    for (int i = 0; i < jsonArray.length(); i++) {


                        currentItem = jsonArray.getJSONObject(i);
                        String nameStr = currentItem.getString(nameKey);
                        // Names may hold '#XXXX' hex code points; only those and spaces are kept
                        if (nameStr.contains("#")) {
                            String arabicStr = "";
                            for (int j = 0; j < nameStr.length(); j++) {
                                if (nameStr.charAt(j) == '#') {
                                    // Each '#' takes the four characters after it as a hex code
                                    // point, and the loop then skips those digits because they are
                                    // neither '#' nor a space, so "#0041 #0042" becomes "A B". If
                                    // fewer than four characters follow a '#', the substring call
                                    // throws, and the outer catch ends the task with an empty
                                    // string.
                                    arabicStr += (char) Integer.parseInt(nameStr.substring(j + 1, j + 5), 16);
                                }
                                else if (nameStr.charAt(j) == ' ')
                                    arabicStr += " ";
                            }
                            nameStr = arabicStr;
                        }

                        // Names are added one per item in array order, so a name's index in
                        // allSeries matches its item's index in the downloaded array;
                        // StreamLauncher relies on this.
                        Splashscreen.allSeries.add(nameStr);


                        String logo = currentItem.getString(logoKey);
                        // The first logo character picks the group, ignoring case. Any other
                        // letter leaves the name out of every group, but it stays in allSeries. An
                        // empty logo string throws here and ends the task through the outer catch.
                        switch (logo.charAt(0)){
                            case 'm':
                            case 'M':
                                Splashscreen.seriesGroupM.add(nameStr);
                                break;
                            case 't':
                            case 'T':
                                Splashscreen.seriesGroupT.add(nameStr);
                                break;
                            case 'e':
                            case 'E':
                                Splashscreen.seriesGroupE.add(nameStr);
                                break;
                            case 'a':
                            case 'A':
                                Splashscreen.seriesGroupA.add(nameStr);
                                break;
                            case 's':
                            case 'S':
                                Splashscreen.seriesGroupS.add(nameStr);
                                break;
                            case 'c':
                            case 'C':
                                Splashscreen.seriesGroupC.add(nameStr);
                                break;
                            case 'f':
                            case 'F':
                                Splashscreen.seriesGroupF.add(nameStr);
                                break;
                        }
                        // The image URL starts at index 4, and indices 1 to 3 hold the episode
                        // count, so "m012" followed by a URL puts the name in group M with a count
                        // of 12. Non-digit count characters throw NumberFormatException, which the
                        // outer catch handles.
                        String finalLogoUrl = logo.substring(4);
                        Splashscreen.seriesLogos.put(nameStr,finalLogoUrl);
                        Splashscreen.episodeCounts.put(nameStr,Integer.parseInt(logo.substring(1,4)));


                        // The contains check keeps each favourite listed only once, even if the
                        // downloaded array repeats a name.
                        if (Splashscreen.favoriteSeries.contains(nameStr)) {

                            if (!Splashscreen.favoriteSeriesList.contains(nameStr)) {

                                Splashscreen.favoriteSeriesList.add(nameStr);

                            }

                        }
                    }

                    loaded = true;


                } catch (JSONException e) {
                    // Only parse errors reach this catch, which leaves loaded false so the loop
                    // asks mayTry whether to fetch again.
                    e.printStackTrace();
                }
            } while(!loaded && HttpHelper.mayTry(++tries));


        } catch (Exception e) {
            // Network and other errors are not retried and end the task.
            e.printStackTrace();
            return "";
        }
        return null;
    }


    @Override
    protected String doInBackground(Void... voids) {
        return loadChannels(voids);
    }
}

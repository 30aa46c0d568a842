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


        boolean loaded = false;
        int tries = 0;
        try {
            HttpHelper webPageRequester = new HttpHelper();

            do {
                try {
                    Splashscreen.hiddenNames.clear();
                    Splashscreen.pendingNames.clear();
                    Splashscreen.cachedNames.clear();
                    Splashscreen.queueNames.clear();
                    Splashscreen.keywordNames.clear();
                    Splashscreen.tagNames.clear();
                    Splashscreen.seenNames.clear();
                    Splashscreen.bookmarkNames.clear();
                    Splashscreen.linkNames.clear();

                    JSONArray jsonArray = new JSONArray(webPageRequester.request(listUrl,1));
                    for (int i = 0; i < jsonArray.length(); i++) {


                        currentItem = jsonArray.getJSONObject(i);
                        String nameStr = currentItem.getString(nameKey);
                        // Names may hold '#XXXX' hex code points; only those and spaces are kept
                        if (nameStr.contains("#")) {
                            String arabicStr = "";
                            for (int j = 0; j < nameStr.length(); j++) {
                                if (nameStr.charAt(j) == '#') {
                                    arabicStr += (char) Integer.parseInt(nameStr.substring(j + 1, j + 5), 16);
                                }
                                else if (nameStr.charAt(j) == ' ')
                                    arabicStr += " ";
                            }
                            nameStr = arabicStr;
                        }

                        Splashscreen.pendingNames.add(nameStr);


                        String logoUrl = currentItem.getString(logoKey);
                        switch (logoUrl.charAt(0)){
                            case 'm':
                            case 'M':
                                Splashscreen.tagNames.add(nameStr);
                                break;
                            case 't':
                            case 'T':
                                Splashscreen.cachedNames.add(nameStr);
                                break;
                            case 'e':
                            case 'E':
                                Splashscreen.queueNames.add(nameStr);
                                break;
                            case 'a':
                            case 'A':
                                Splashscreen.keywordNames.add(nameStr);
                                break;
                            case 's':
                            case 'S':
                                Splashscreen.bookmarkNames.add(nameStr);
                                break;
                            case 'c':
                            case 'C':
                                Splashscreen.seenNames.add(nameStr);
                                break;
                            case 'f':
                            case 'F':
                                Splashscreen.linkNames.add(nameStr);
                                break;
                        }
                        String finalLogoUrl = logoUrl.substring(4);
                        Splashscreen.channelNames.put(nameStr,finalLogoUrl);
                        Splashscreen.nameCounts.put(nameStr,Integer.parseInt(logoUrl.substring(1,4)));


                        if (Splashscreen.favoriteSeries.contains(nameStr)) {

                            if (!Splashscreen.hiddenNames.contains(nameStr)) {

                                Splashscreen.hiddenNames.add(nameStr);

                            }

                        }
                    }

                    loaded = true;


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while(!loaded && HttpHelper.mayTry(++tries));


        } catch (Exception e) {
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

/*
 * Startup screen that reads the saved favourite channel and series keys, fetches the channel
 * catalogue in the background, sorts it into category lists, then opens MainActivity and finishes.
 * onCreate loads the preferences before either task runs, because the channel task marks
 * favourites against favoriteChannelKeys. The series are loaded by ChannelListLoader, which is
 * queued before the channel task. All results land in public static fields that the other screens
 * read directly. A catalogue that fails leaves the earlier lists in place rather than emptying
 * them.
 */
package com.fenritia.mobikimtv.ListChaines;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.fenritia.mobikimtv.ChannelList;
import com.fenritia.mobikimtv.ListChaines.network.HttpHelper;
import com.fenritia.mobikimtv.MainActivity;
import com.fenritia.mobikimtv.R;
import com.fenritia.mobikimtv.series.tasks.ChannelListLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the saved favourites and both catalogues, then opens MainActivity. Its static fields are
 * the state that every screen shares.
 */
public class Splashscreen extends Activity {

    // Startup config, copied in by StartupActivity
    public static String adUnitBanner;
    public static String adUnitInterstitial;
    /** Banner image url. */
    public static String pubImgUrl;
    /** Banner target: "facebook", "" for the store listing, or a url. */
    public static String pubLinkUrl = "";
    /** News bar text; "" hides the bar. */
    public static String newsBarText = "";
    /** News bar link. */
    public static String newsBarLink;
    /** An update is pending: MainActivity opens UpdateActivity once. */
    public static boolean updatePending = false;
    /** Update url. */
    public static String updateUrl;
    /** Update message. */
    public static String updateMessage;
    /** The update is forced. */
    public static boolean forceUpdate = false;
    /** A message is pending: MainActivity opens MessageReceivedActivity once. */
    public static boolean messagePending = false;
    public static String appPackage = "com.fenritia.mobikimtv";
    public static int dkhlaInterstitialLimit = 4;
    public static int backInterstitialLimit = 4;

    // Channels
    public static String channelsUrl = "http://content.example/channels";
    /**
     * Holds lower-cased channel names; a channel is a favourite when its lower-cased name is in
     * this set. onCreate replaces it with a copy of the saved set.
     */
    public static Set<String> favoriteChannelKeys = new HashSet<>();
    /**
     * This list, the other six category lists and the favourites list are replaced by new lists on
     * each successful load, not cleared, so code holding an old reference keeps the old contents.
     */
    public static LinkedList<ChannelList.Channel> mainChannels = new LinkedList<>();
    public static LinkedList<ChannelList.Channel> moviesChannels = new LinkedList<>();
    public static LinkedList<ChannelList.Channel> kidsChannels = new LinkedList<>();
    public static LinkedList<ChannelList.Channel> newsChannels = new LinkedList<>();
    public static LinkedList<ChannelList.Channel> musicChannels = new LinkedList<>();
    public static LinkedList<ChannelList.Channel> sportsChannels = new LinkedList<>();
    public static LinkedList<ChannelList.Channel> extraChannels = new LinkedList<>();
    public static LinkedList<ChannelList.Channel> favoriteChannelList = new LinkedList<>();

    // Series: all names, the groups T E A M C S F, logos, episode counts and favourites
    public static ArrayList<String> allSeries = new ArrayList<>();
    public static ArrayList<String> seriesGroupT = new ArrayList<>();
    public static ArrayList<String> seriesGroupE = new ArrayList<>();
    public static ArrayList<String> seriesGroupA = new ArrayList<>();
    public static ArrayList<String> seriesGroupM = new ArrayList<>();
    public static ArrayList<String> seriesGroupC = new ArrayList<>();
    public static ArrayList<String> seriesGroupS = new ArrayList<>();
    public static ArrayList<String> seriesGroupF = new ArrayList<>();
    public static HashMap<String, String> seriesLogos = new HashMap<>();
    public static HashMap<String, Integer> episodeCounts = new HashMap<>();
    /** The saved favourite series. */
    public static Set<String> favoriteSeries = new HashSet<>();
    /** The favourite series shown in the favourites tab. */
    public static ArrayList<String> favoriteSeriesList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);

        SharedPreferences prefs = getSharedPreferences("SharedFavoris", MODE_PRIVATE);
        // The returned set is copied because the set getStringSet returns must not be modified;
        // the copy can be changed freely. A missing key gives an empty set.
        favoriteChannelKeys = new HashSet<>(prefs.getStringSet("favoris", new HashSet<String>()));
        favoriteSeries = new HashSet<>(prefs.getStringSet("favoris_series", new HashSet<String>()));

        // AsyncTask runs tasks one after another, so the series are loaded when the channel task
        // opens MainActivity.
        new ChannelListLoader().execute();
        new ChannelLoadTask().execute();
    }

    private class ChannelLoadTask extends AsyncTask<Void, Void, List<LinkedList<ChannelList.Channel>>> {

        @Override
        protected List<LinkedList<ChannelList.Channel>> doInBackground(Void... params) {
            HttpHelper httpHelper = new HttpHelper();
            // Like the channel tabs' loaders, it tries a few times for a body that parses as a JSON
            // array, and gives up with null.
            for (int tries = 0; HttpHelper.mayTry(tries); tries++) {
                // Buckets 0 to 6 by type, then the favourites
                List<LinkedList<ChannelList.Channel>> buckets = new ArrayList<>();
                // The buckets are created fresh on every try, so channels parsed before a failure
                // in an earlier try never leak into the result.
                for (int i = 0; i < 8; i++)
                    buckets.add(new LinkedList<ChannelList.Channel>());
                try {
                    // If the body does not parse as an array, or an item lacks a required field
                    // such as "image" or "type", this throws, and the catch below starts a new try
                    // from scratch.
                    JSONArray items = new JSONArray(httpHelper.request(channelsUrl, 1));
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        String name = item.getString("name");
                        // '#' and four hex digits encode one character; spaces are kept
                        if (name.contains("#")) {
                            // Example: "#aaaa #bbbb" yields the two encoded characters with a
                            // space between them. The hex digits themselves, and any other
                            // character in such a name, match neither branch and are dropped. A
                            // '#' followed by fewer than four characters throws, which ends this
                            // try.
                            String decoded = "";
                            for (int j = 0; j < name.length(); j++) {
                                if (name.charAt(j) == '#')
                                    decoded += (char) Integer.parseInt(name.substring(j + 1, j + 5), 16);
                                else if (name.charAt(j) == ' ')
                                    decoded += ' ';
                            }
                            name = decoded;
                        }
                        // usage arrives reversed and is flipped back, so a stored "emoh" becomes
                        // "home"; a missing key gives "", never null.
                        String usage = item.has("usage") ? new StringBuilder(item.getString("usage")).reverse().toString() : "";
                        // Every catalogue channel gets contentType 2.
                        ChannelList.Channel channel = new ChannelList.Channel(name, item.getString("image"),
                                item.getString("provider"), item.getString("uri"), 2, usage);
                        String type = item.getString("type");
                        // Types "0" to "6" pick a bucket; any other type joins none
                        if (type.length() == 1 && "0123456".contains(type))
                            buckets.get(Integer.parseInt(type)).add(channel);
                        // The same Channel object goes into its category and into the favourites,
                        // so the favorite flag set here is seen through both lists.
                        if (favoriteChannelKeys.contains(name.toLowerCase())) {
                            buckets.get(7).add(channel);
                            channel.favorite = true;
                        }
                    }
                    // Returns on the first try whose whole array parsed.
                    return buckets;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached only when every allowed try threw.
            return null;
        }

        @Override
        protected void onPostExecute(List<LinkedList<ChannelList.Channel>> buckets) {
            // A catalogue that never parsed leaves the lists as they were
            if (buckets != null) {
                // Runs on the main thread, so the static lists are all replaced before
                // MainActivity reads them.
                mainChannels = buckets.get(0);
                moviesChannels = buckets.get(1);
                kidsChannels = buckets.get(2);
                newsChannels = buckets.get(3);
                musicChannels = buckets.get(4);
                sportsChannels = buckets.get(5);
                extraChannels = buckets.get(6);
                favoriteChannelList = buckets.get(7);
            }

            // MainActivity opens whether or not the catalogue loaded; finish removes the splash
            // screen, so pressing back does not return to it.
            startActivity(new Intent(Splashscreen.this, MainActivity.class));
            finish();
        }
    }
}

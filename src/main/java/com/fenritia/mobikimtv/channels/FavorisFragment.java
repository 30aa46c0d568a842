/*
 * Shows the user's favorite channels in a searchable list, plays the one tapped, and reloads the
 * whole channel feed when the list is pulled down or when a favorite was added elsewhere. A reload
 * runs LoadChannelsTask, which fetches the JSON feed in the background, sorts each entry into one
 * of seven category lists by its type and collects entries whose lower-cased name is a favorite
 * key. Back on the main thread it copies these lists into the shared Splashscreen lists and
 * rebuilds the adapter. Typing filters the shared favorite list into the static favorites list,
 * and a tap picks from whichever list is showing.
 */
package com.fenritia.mobikimtv.channels;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.fenritia.mobikimtv.ListChaines.Splashscreen;
import com.fenritia.mobikimtv.ListChaines.StreamResolver;
import com.fenritia.mobikimtv.ListChaines.adapters.FavoritesListAdapter;
import com.fenritia.mobikimtv.ListChaines.network.HttpHelper;
import com.fenritia.mobikimtv.PlayerActivity;
import com.fenritia.mobikimtv.R;
import com.fenritia.mobikimtv.activity.YoutubeActivityApi;
import com.fenritia.mobikimtv.activity.YoutubeActivityCh;
import com.fenritia.mobikimtv.ChannelList.Channel;
import com.fenritia.mobikimtv.vitamio.activity.VideoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavorisFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener  {
    private EditText searchInput;
    private SwipeRefreshLayout swipeRefresh;
    ListView listView;
    /**
     * Static so other screens can ask it to redraw. It is replaced whenever the list is rebuilt,
     * by a reload or by each search keystroke, so callers must read it afresh.
     */
    public static FavoritesListAdapter adapter;

    /**
     * Set true elsewhere when a favorite is added; onCreateView consumes it and starts a reload.
     */
    public static boolean needsRefresh = false;

    /**
     * These fields outlive each task run. Each pass of the load clears them first, so a retry or
     * the next refresh does not append to old results, and applyChannels clears them once copied.
     */
    LinkedList<Channel> category0 = new LinkedList<>();
    LinkedList<Channel> category2 = new LinkedList<>();
    LinkedList<Channel> category4 = new LinkedList<>();
    LinkedList<Channel> category3 = new LinkedList<>();
    LinkedList<Channel> category1 = new LinkedList<>();
    LinkedList<Channel> category5 = new LinkedList<>();
    LinkedList<Channel> category6 = new LinkedList<>();
    /**
     * Favorites found in the latest pass, in feed order.
     */
    LinkedList<Channel> favoriteChannels = new LinkedList<>();

    private Activity activity;

    /**
     * Search results. They are also the source for taps while the search box holds text and this
     * list is not empty.
     */
    public static ArrayList<Channel> favorites=new ArrayList<>();


    /**
     * Hides the soft keyboard only when focus is on a text field; with no focus, or focus on
     * another kind of view, it does nothing.
     */
    private void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null && (view instanceof EditText)) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * Starts playback chosen by the channel's trimmed provider. youtube sets the static video id
     * and opens the player suited to the SDK level, and live hands the name and uri to
     * StreamResolver. vitamio and mx go to an external player chooser, with vitamio below SDK M
     * first trying VideoActivity. Any other provider opens PlayerActivity with the channel's data
     * as extras.
     */
    private void playChannel(Channel chan) {
        String uri = chan.uri;
        // The content type is 3 for provider "other" and 2 otherwise, and it only reaches
        // PlayerActivity, through the final branch.
        int contentType = 2;

        if(chan.provider.trim().equals("other")) {
            contentType = 3;
        }
        if(!chan.provider.trim().equals("youtube")) {
            if (chan.provider.trim().equals("live")) {
                new StreamResolver(getActivity(), chan.name, uri).execute();
            } else if(chan.provider.trim().equals("vitamio")) {
                PlayerActivity.externalPlayback = true;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setDataAndType(Uri.parse(chan.uri), "video/*");
                        startActivity(Intent.createChooser(i,"اختر أحد المشغلات"));
                    } else {
                        VideoActivity.start(getActivity(), Uri.parse(chan.uri), "quavivan");
                    }
                } catch (Exception e) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setDataAndType(Uri.parse(chan.uri), "video/*");
                    startActivity(Intent.createChooser(i,"اختر أحد المشغلات"));
                }
            } else if(chan.provider.trim().equals("mx")) {
                PlayerActivity.externalPlayback = true;
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setDataAndType(Uri.parse(chan.uri), "video/*");
                    startActivity(Intent.createChooser(i,"اختر أحد المشغلات"));
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "لا يوجد أي مشغل خارجي", Toast.LENGTH_SHORT).show();
                }
            } else {
                startActivity(new Intent(getActivity(), PlayerActivity.class).setData(Uri.parse(uri))
                        .putExtra("content_id", chan.imageUrl).putExtra("content_type", contentType)
                        .putExtra("provider", chan.provider).putExtra("usage", chan.usage).putExtra("name", chan.name));
            }
        } else {
            // The id is passed through a static field rather than an intent extra, and it is set
            // before either activity is started.
            YoutubeActivityCh.videoId = chan.uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                startActivity(new Intent(getActivity(), YoutubeActivityCh.class));
            } else {
                startActivity(new Intent(getActivity(), YoutubeActivityApi.class));
            }
        }
    }

    @Override
    public void onRefresh() {
        // Each pull starts a new task instance, since an AsyncTask can run only once.
        new LoadChannelsTask().execute();
    }

    /**
     * Reads the whole feed, not just favorites: every category list in Splashscreen is refilled
     * from it.
     */
    public class LoadChannelsTask extends AsyncTask<Void, Void, Void> {

        /**
         * Read when the task is constructed, so a change to the shared URL applies to tasks
         * created afterwards.
         */
        private String url = Splashscreen.channelsUrl;

        private final String nameKey = "name";
        private final String uriKey = "uri";
        private final String imageKey = "image";
        private final String typeKey = "type";
        private final String providerKey = "provider";
        private final String usageKey = "usage";

        JSONObject currentObject = null;
        /** Set once a pass parses the whole list; a load that gives up leaves it false. */
        boolean retry = false;

        /**
         * Runs on the background thread via doInBackground. It fills the category and favorite
         * lists and sets retry, which applyChannels checks on the main thread.
         */
        protected Void loadChannels(Void... arg0) {
            HttpHelper httpHelper = new HttpHelper();
            int tries = 0;
            // The request and parse repeat until the body parses as a JSON array, a few times at
            // most. A null body from a failed request causes another round.
            do {
                try {
                    category0.clear();
                    category1.clear();
                    category2.clear();
                    category3.clear();
                    category4.clear();
                    category5.clear();
                    category6.clear();
                    favoriteChannels.clear();
                    String json = httpHelper.request(url, 1);
                    JSONArray jsonArray = new JSONArray(json);
                    // looping through All Channels
                    for (int i = 0; i < jsonArray.length(); i++) {

                        // A missing required key (name, uri, image, type or provider) throws and
                        // abandons the whole pass, not just this entry.
                        currentObject = jsonArray.getJSONObject(i);
                        String originalName = currentObject.getString(nameKey);
                        String name = "";

                        // names containing '#' encode each character as "#" followed by 4 hex digits
                        if (originalName.contains("#")) {
                            // Example: "#0041 #0042" becomes "A B". Each '#' takes the next four
                            // characters as a hex code point and a space is kept; the hex digits
                            // themselves are passed over, since only '#' and space add anything. A
                            // '#' followed by fewer than four characters throws and fails the
                            // pass.
                            for (int j = 0; j < originalName.length(); j++) {
                                if (originalName.charAt(j) == '#') {
                                    String hex = originalName.substring(j + 1, j + 5);
                                    name += (char) Integer.parseInt(hex, 16);
                                } else if (originalName.charAt(j) == ' ') {
                                    name += " ";
                                }
                            }
                        } else
                            name = originalName;

                        String uri = currentObject.getString(uriKey);
                        String image = currentObject.getString(imageKey);
                        String type = currentObject.getString(typeKey);
                        String provider = currentObject.getString(providerKey);
                        String usage = "";

                        // usage is optional and stored reversed
                        try {
                            // A missing key leaves usage empty rather than failing the entry;
                            // "cba" in the feed becomes "abc".
                            usage = currentObject.getString(usageKey);
                            usage = new StringBuilder(usage).reverse().toString();
                        } catch (Exception ex) {
                        }


                        HashMap<String, String> chanelHashMap = new HashMap<String, String>();

                        // adding each child node to HashMap key => value
                        chanelHashMap.put(nameKey, name);
                        chanelHashMap.put(uriKey, uri);
                        chanelHashMap.put(imageKey, image);
                        chanelHashMap.put(typeKey, type);
                        chanelHashMap.put(providerKey, provider);
                        chanelHashMap.put(usageKey, usage);

                        Channel channel = new Channel(name, image, provider, uri, 2, usage);


                        // Types outside "0" to "6" join no category but can still be collected as
                        // favorites below.
                        if (type.equals("0")) {
                            category0.add(channel);
                        } else if (type.equals("1")) {
                            category1.add(channel);
                        } else if (type.equals("2")) {
                            category2.add(channel);
                        } else if (type.equals("3")) {
                            category3.add(channel);
                        } else if (type.equals("4")) {
                            category4.add(channel);
                        } else if (type.equals("5")) {
                            category5.add(channel);
                        } else if (type.equals("6")) {
                            category6.add(channel);
                        }

                        // Matching uses the lower-cased decoded name, the same form ChannelAdapter
                        // stores as a key, and the channel is flagged as a favorite here too.
                        if (Splashscreen.favoriteChannelKeys.contains(name.toLowerCase())) {
                            favoriteChannels.add(channel);
                            channel.favorite = true;
                        }
                    }
                    // Here true marks a pass that parsed every entry, which ends the loop.
                    retry = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    retry = false;
                }
            } while (retry == false && HttpHelper.mayTry(++tries));
            return null;
        }

        protected void updateProgress(Void... arg0) {

        }

        /**
         * Runs on the main thread after loadChannels. A successful load replaces the shared
         * favorite list and each shared category list with copies, so clearing the task's own
         * lists afterwards does not empty them.
         */
        protected void applyChannels(Void arg0) {
            // A list that never parsed leaves the shared lists as they were.
            if (!retry) {
                swipeRefresh.setRefreshing(false);
                return;
            }
            Splashscreen.favoriteChannelList = new LinkedList<>(favoriteChannels);
            // A new adapter over the new shared list is built because the old one still holds the
            // list it was given.
            adapter = new FavoritesListAdapter( getActivity(), Splashscreen.favoriteChannelList);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            swipeRefresh.setRefreshing(false);
            // Search results from before the reload are dropped, so a tap reads from the refreshed
            // favorite list until the search text changes.
            favorites.clear();
            Splashscreen.moviesChannels = new LinkedList<>(category1);
            Splashscreen.musicChannels = new LinkedList<>(category4);
            Splashscreen.extraChannels = new LinkedList<>(category6);
            Splashscreen.sportsChannels = new LinkedList<>(category5);
            Splashscreen.newsChannels = new LinkedList<>(category3);
            Splashscreen.mainChannels = new LinkedList<>(category0);
            Splashscreen.kidsChannels = new LinkedList<>(category2);
            category0.clear();
            category1.clear();
            category2.clear();
            category3.clear();
            category4.clear();
            category5.clear();
            category6.clear();
            favoriteChannels.clear();
        }

        protected void onPreExecute() {
        }

        /**
         * These callbacks only forward to the methods above: loading in the background, then
         * applying the result on the main thread.
         */
        @Override
        protected Void doInBackground(Void... params) {
            return loadChannels(params);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            updateProgress(values);
        }

        @Override
        protected void onPostExecute(Void result) {
            applyChannels(result);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        View view= inflater.inflate(R.layout.fragment_favoris,container,false);

        activity = getActivity();
        searchInput = (EditText)view.findViewById(R.id.inputSearch_favoris);
        hideKeyboard(getActivity());
        listView = (ListView)view.findViewById(R.id.sample_list_favoris);

        // The list first shows the shared favorites as they stand, without waiting for a reload.
        adapter = new FavoritesListAdapter(getActivity(), Splashscreen.favoriteChannelList);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);


        // The flag is cleared before the reload is queued, so a later recreation does not reload
        // again unless a favorite is added in the meantime.
        if(needsRefresh) {
            needsRefresh = false;
            // The reload is posted to the layout's queue, so the refresh indicator is turned on
            // after the view has been attached.
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {

                    swipeRefresh.setRefreshing(true);
                    new LoadChannelsTask().execute();
                }
            });
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Positions map onto the filtered list only while search text is present and the
                // search found something; otherwise they index the shared favorite list. With text
                // that matches nothing the list is empty, so no tap arrives.
                if(!searchInput.getText().toString().equals("")&& favorites.size()!=0) {
                    Channel chan = favorites.get(pos);
                    playChannel(chan);
                } else{
                    Channel chan = Splashscreen.favoriteChannelList.get(pos);
                    playChannel(chan);
                }
            }
        });


        searchInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                      int arg3) {
                // Each change rebuilds the results from scratch with a case-insensitive substring
                // match on the name, and an empty query matches every favorite.
                favorites.clear();


                for(int i=0;i<Splashscreen.favoriteChannelList.size();i++) {


                    if(Splashscreen.favoriteChannelList.get(i).name.toString().toLowerCase().contains(cs.toString().toLowerCase())){
                        favorites.add(Splashscreen.favoriteChannelList.get(i));
                    }
                }

                // The displayed adapter, and the static field other screens refresh through, now
                // point at the filtered list.
                adapter=new FavoritesListAdapter(getActivity(), favorites);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            }
        });


        return view;
    }





}

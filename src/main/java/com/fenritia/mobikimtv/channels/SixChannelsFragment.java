/*
 * Shows the shared list of type-code "2" channels (Splashscreen.sportsChannels) in a searchable
 * ListView and opens a tapped channel with a player chosen by its provider. A swipe refresh starts
 * SixChannelLoadTask. It downloads and parses the whole channel array on a worker thread, sorts
 * channels into per-type working lists, and then, on the main thread, replaces every shared
 * Splashscreen category and favorite list, not only the one shown here. Typing in the search box
 * fills filteredItems. The click handler reads from filteredItems when it is non-empty and from
 * the shared list otherwise, so both must match what the adapter currently shows.
 */
package com.fenritia.mobikimtv.channels;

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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.fenritia.mobikimtv.ChannelList;
import com.fenritia.mobikimtv.ListChaines.Splashscreen;
import com.fenritia.mobikimtv.ListChaines.adapters.ChannelAddFavoriteAdapter;
import com.fenritia.mobikimtv.ListChaines.network.HttpHelper;
import com.fenritia.mobikimtv.PlayerActivity;
import com.fenritia.mobikimtv.R;
import com.fenritia.mobikimtv.activity.YoutubeActivityApi;
import com.fenritia.mobikimtv.activity.YoutubeActivityCh;
import com.fenritia.mobikimtv.vitamio.activity.VideoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class SixChannelsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    EditText searchInput;
    ListView channelList;
    private ChannelAddFavoriteAdapter adapter;
    private SwipeRefreshLayout refreshLayout = null;
    /**
     * Matches for the current search text. While it is empty, item clicks index straight into
     * Splashscreen.sportsChannels instead.
     */
    private ArrayList<ChannelList.Channel> filteredItems = new ArrayList<ChannelList.Channel>();
    /**
     * These working lists are filled by the load task, one per type code "0" to "6". They are
     * cleared at the start of each pass of a load, and copied out and cleared after it.
     */
    LinkedList<ChannelList.Channel> category0Items = new LinkedList<ChannelList.Channel>();
    LinkedList<ChannelList.Channel> category2Items = new LinkedList<ChannelList.Channel>();
    LinkedList<ChannelList.Channel> category4Items = new LinkedList<ChannelList.Channel>();
    LinkedList<ChannelList.Channel> category3Items = new LinkedList<ChannelList.Channel>();
    LinkedList<ChannelList.Channel> category1Items = new LinkedList<ChannelList.Channel>();
    LinkedList<ChannelList.Channel> category5Items = new LinkedList<ChannelList.Channel>();
    LinkedList<ChannelList.Channel> category6Items = new LinkedList<ChannelList.Channel>();
    LinkedList<ChannelList.Channel> favoriteItems = new LinkedList<ChannelList.Channel>();
    /**
     * Downloads the channel array from Splashscreen.channelsUrl, sorts the channels by type code
     * and publishes them as the shared Splashscreen lists.
     */
    public class SixChannelLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Read when the task object is built, so each refresh uses the value
         * Splashscreen.channelsUrl holds at that moment.
         */
        private String url = Splashscreen.channelsUrl;
        private final String nameKey = "name";
        private final String uriKey = "uri";
        private final String imageKey = "image";
        private final String typeKey = "type";
        private final String providerKey = "provider";
        private final String usageKey = "usage";
        /**
         * Holds the array element being read in the current iteration of the parse loop.
         */
        JSONObject currentObject = null;
        /** Set once a pass parses the whole list; a load that gives up leaves it false. */
        boolean success = false;

        @Override
        protected Void doInBackground(Void... params) {
            // doInBackground runs on an AsyncTask worker thread, so it may block on the network
            // but must leave views alone; all view updates wait for onPostExecute.
            HttpHelper httpHelper = new HttpHelper();
            int tries = 0;
            // Repeats the request and the whole parse until one pass finishes without an
            // exception, a few times at most.
            do {
                try {
                    category0Items.clear();
                    category1Items.clear();
                    category2Items.clear();
                    category3Items.clear();
                    category4Items.clear();
                    category5Items.clear();
                    category6Items.clear();
                    favoriteItems.clear();
                    // A fresh request is made on every pass, so a retry after a parse error
                    // downloads again. A body that is not a JSON array throws JSONException and
                    // counts as a failed pass.
                    JSONArray jsonArray = new JSONArray(httpHelper.request(url, 1));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        currentObject = jsonArray.getJSONObject(i);

                        String tempName = currentObject.getString(nameKey);
                        String name="";
                        // For example, "#0041 #0042" becomes "A B". Each '#' takes the next four
                        // characters as a hex code (0x41 is 65, 'A') and spaces are kept. Every
                        // other character is dropped, including the hex digits the loop then steps
                        // over, so plain letters mixed into an encoded name vanish.
                        if (tempName.contains("#")) {
                            // Encoded names: '#' followed by four hex digits per character
                            for (int j = 0; j < tempName.length(); j++) {
                                if (tempName.charAt(j) == '#') {
                                    // Needs four characters after every '#'. A shorter tail throws
                                    // StringIndexOutOfBoundsException, and non-hex digits throw
                                    // NumberFormatException; either ends the pass.
                                    name = name + (char) Integer
                                            .parseInt(
                                                    tempName.substring(j+1, j + 5),
                                                    16);
                                } else if (tempName.charAt(j) == ' ') {
                                    name = name + " ";
                                }
                            }
                        }else{
                            name = tempName;
                        }
                        // getString throws JSONException if any of these four keys is missing,
                        // which aborts the whole pass, not only this channel.
                        String uri = currentObject.getString(uriKey);
                        String image = currentObject.getString(imageKey);
                        String type = currentObject.getString(typeKey);
                        String provider = currentObject.getString(providerKey);
                        // A missing usage key is tolerated, unlike the keys above: the empty catch
                        // leaves usage as the empty string.
                        String usage="";
                        try {
                            // usage is delivered reversed
                            usage=new StringBuilder(currentObject.getString(usageKey)).reverse().toString();
                        } catch(Exception e) {}
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(nameKey, name);
                        map.put(uriKey, uri);
                        map.put(imageKey, image);
                        map.put(typeKey, type);
                        map.put(providerKey,provider);
                        map.put(usageKey,usage);
                        // The channel stores the decoded name, so both search and the favorite
                        // check below work on the readable form.
                        ChannelList.Channel channel = new ChannelList.Channel(name, image, provider, uri, 2, usage);
                        // Type codes are compared as exact strings. A channel whose type is not
                        // "0" to "6" joins no category list, though it can still become a
                        // favorite.
                        if(type.equals("0")) {
                            category0Items.add(channel);
                        } else if(type.equals("1")) {
                            category1Items.add(channel);
                        } else if(type.equals("2")){
                            category2Items.add(channel);
                        } else if(type.equals("3")) {
                            category3Items.add(channel);
                        } else if(type.equals("4")) {
                            category4Items.add(channel);
                        } else if(type.equals("5")) {
                            category5Items.add(channel);
                        } else if(type.equals("6")) {
                            category6Items.add(channel);
                        }
                        // Matched on the lowercased decoded name, so favoriteChannelKeys needs
                        // lowercase entries. The favorite flag is set on the Channel object
                        // itself, so every list holding that object sees it.
                        if(Splashscreen.favoriteChannelKeys.contains(name.toLowerCase())){
                            favoriteItems.add(channel);
                            channel.favorite = true;
                        }
                    }
                    success = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while(!success && HttpHelper.mayTry(++tries));
            return null;
        }

        /**
         * Runs on the main thread once doInBackground returns, which is why it may touch
         * refreshLayout and channelList.
         */
        protected void onPostExecute(Void result) {
            // A list that never parsed leaves the shared lists as they were.
            if (!success) {
                refreshLayout.setRefreshing(false);
                return;
            }
            // The list this fragment shows is republished first and bound to a new adapter, so the
            // view reflects the download.
            Splashscreen.sportsChannels = new LinkedList<ChannelList.Channel>(category5Items);
            adapter = new ChannelAddFavoriteAdapter(getActivity(), Splashscreen.sportsChannels);
            channelList.setAdapter(adapter);
            refreshLayout.setRefreshing(false);
            // Cleared so clicks index into the newly published shared list rather than old Channel
            // objects from an earlier search.
            filteredItems.clear();
            // The other shared lists are replaced with copies, so the clears below leave the
            // published lists intact.
            Splashscreen.moviesChannels = new LinkedList<ChannelList.Channel>(category1Items);
            Splashscreen.musicChannels = new LinkedList<ChannelList.Channel>(category4Items);
            Splashscreen.extraChannels = new LinkedList<ChannelList.Channel>(category6Items);
            Splashscreen.favoriteChannelList = new LinkedList<ChannelList.Channel>(favoriteItems);
            Splashscreen.newsChannels = new LinkedList<ChannelList.Channel>(category3Items);
            Splashscreen.mainChannels = new LinkedList<ChannelList.Channel>(category0Items);
            Splashscreen.kidsChannels = new LinkedList<ChannelList.Channel>(category2Items);
            // Cleared once copied out; the next load clears them again before it fills them.
            category0Items.clear();
            category1Items.clear();
            category2Items.clear();
            category3Items.clear();
            category4Items.clear();
            category5Items.clear();
            category6Items.clear();
            favoriteItems.clear();

        }
    }
    /**
     * Picks a player from the trimmed provider string, compared case-sensitively. "youtube",
     * "vitamio" and "mx" each have a branch, and any other value goes to PlayerActivity.
     */
    private void openItem(ChannelList.Channel mChannel) {
        // Used only by the final PlayerActivity branch as content_type: 3 for provider "other", 2
        // for the rest.
        int type = 2;
        if (mChannel.provider.trim().equals("other")) {
            type = 3;
        }
        if (mChannel.provider.trim().equals("youtube")) {
            // The video id travels in a static field, not an Intent extra, so it must be set
            // before either YouTube activity starts.
            YoutubeActivityCh.videoId = mChannel.uri;
            // API 18 and later open YoutubeActivityApi; older devices open YoutubeActivityCh.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                startActivity(new Intent(getActivity(), YoutubeActivityApi.class));
            } else {
                startActivity(new Intent(getActivity(), YoutubeActivityCh.class));
            }
        }else if (mChannel.provider.trim().equals("vitamio")) {
            // The static flag is set before launching and stays set whichever player this branch
            // ends up using.
            PlayerActivity.externalPlayback = true;
            try {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent externalPlayer = new Intent(Intent.ACTION_VIEW);
                    externalPlayer.setDataAndType(Uri.parse(mChannel.uri), "video/*");
                    startActivity(Intent.createChooser(externalPlayer, "اختر أحد المشغلات"));
                } else {
                    VideoActivity.start(getActivity(), Uri.parse(mChannel.uri), "quavivan");
                }
            } catch (Exception e) {
                // An exception from either launch above falls back to the same chooser.
                Intent externalPlayer = new Intent(Intent.ACTION_VIEW);
                externalPlayer.setDataAndType(Uri.parse(mChannel.uri), "video/*");
                startActivity(Intent.createChooser(externalPlayer, "اختر أحد المشغلات"));
            }
        }else if (mChannel.provider.trim().equals("mx")) {
            PlayerActivity.externalPlayback = true;
            try {
                Intent externalPlayer = new Intent(Intent.ACTION_VIEW);
                externalPlayer.setDataAndType(Uri.parse(mChannel.uri), "video/*");
                startActivity(Intent.createChooser(externalPlayer, "اختر أحد المشغلات"));
            } catch (Exception e) {
                // Shown if starting the chooser throws.
                Toast.makeText(getActivity(), "لا يوجد أي مشغل خارجي", Toast.LENGTH_SHORT).show();
            }
        }  else {
            // Every remaining provider, "other" included, plays in PlayerActivity, with the
            // channel's image URL sent as content_id.
            startActivity(new Intent(getActivity(), PlayerActivity.class)
                    .setData(Uri.parse(mChannel.uri))
                    .putExtra("content_id", mChannel.imageUrl)
                    .putExtra("content_type", type)
                    .putExtra("provider", mChannel.provider)
                    .putExtra("usage", mChannel.usage)
                    .putExtra("name", mChannel.name)
            );
        }
    }
    public SixChannelsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onRefresh() {
        // A new task per refresh, since an AsyncTask instance can execute only once and each new
        // one starts with success false.
        new SixChannelLoadTask().execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_six, container, false);
        searchInput = (EditText)rootView.findViewById(R.id.inputSearch_six);
        channelList = (ListView)rootView.findViewById(R.id.sample_list_six);
        // Binds whatever Splashscreen.sportsChannels holds when the view is built; the list is
        // only reloaded by a swipe refresh.
        adapter = new ChannelAddFavoriteAdapter(getActivity(), Splashscreen.sportsChannels);
        channelList.setAdapter(adapter);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An empty filter means the adapter shows the shared list, so the position indexes
                // it directly. A reload clears the filter for the same reason.
                if(filteredItems.size()==0){
                    openItem(Splashscreen.sportsChannels.get(position));
                }else {
                    openItem(filteredItems.get(position));
                }
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override

            public void beforeTextChanged(CharSequence s, int start,

                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Abstract Method of TextWatcher Interface.
                filteredItems.clear();
                // Case-insensitive substring match on the name. Empty text matches every channel,
                // so filteredItems becomes a full copy.
                for(int i=0; i<Splashscreen.sportsChannels.size(); i++){
                    if(Splashscreen.sportsChannels.get(i).name.toString().toLowerCase().contains(s.toString().toLowerCase())){
                        filteredItems.add(Splashscreen.sportsChannels.get(i));
                    }
                }
                // A new adapter on each text change rebinds the ListView to filteredItems, the
                // same list the click handler then indexes by position.
                adapter = new ChannelAddFavoriteAdapter(getActivity(), filteredItems);
                channelList.setAdapter(adapter);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return rootView;
    }

}

/*
 * Shows Splashscreen.extraChannels, the list built from catalogue items of type "6", with a search
 * box and swipe-to-refresh. Tapping a row maps its position to a Channel in either the search
 * results or extraChannels, and openChannel launches a player chosen from the provider value.
 * SevenChannelLoader downloads and parses the full catalogue on a background thread, filling the
 * fragment's category buckets. On the UI thread it replaces every static channel list in
 * Splashscreen, not only extraChannels, and rebinds this tab's adapter. The search and the reload
 * each install a new FilteredAddFavoriteAdapter instead of updating the old one.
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

import com.fenritia.mobikimtv.ListChaines.Splashscreen;
import com.fenritia.mobikimtv.ListChaines.network.HttpHelper;
import com.fenritia.mobikimtv.PlayerActivity;
import com.fenritia.mobikimtv.ChannelList;
import com.fenritia.mobikimtv.R;
import com.fenritia.mobikimtv.activity.YoutubeActivityApi;
import com.fenritia.mobikimtv.activity.YoutubeActivityCh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener so the SwipeRefreshLayout from the layout calls onRefresh here.
 */
public class SevenChannelsFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener {
    ListView channelList;
    private com.fenritia.mobikimtv.ListChaines.adapters.FilteredAddFavoriteAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    EditText searchInput;
    /**
     * Holds the current search matches from extraChannels. An empty list sends taps to
     * extraChannels itself, and a successful reload empties it.
     */
    private ArrayList<ChannelList.Channel> filteredItems = new ArrayList();


    /**
     * Scratch buckets keyed by each item's "type" value, emptied at the start of each pass of the
     * loader, filled in the background and emptied after onPostExecute copies them out.
     */
    LinkedList<ChannelList.Channel>
            category0 = new LinkedList<ChannelList.Channel>(),category1= new LinkedList<ChannelList.Channel>(),
            category2= new LinkedList<ChannelList.Channel>(),category3= new LinkedList<ChannelList.Channel>(),
            category4= new LinkedList<ChannelList.Channel>(),category5= new LinkedList<ChannelList.Channel>(),
            category6= new LinkedList<ChannelList.Channel>(),favorites= new LinkedList<ChannelList.Channel>();

    public SevenChannelsFragment() {


    }

    /**
     * Mirrors ChannelsFragment.openChannel except that "live" has no branch of its own. A "live"
     * channel falls through to PlayerActivity with content type 2.
     */
    private void openChannel(ChannelList.Channel channel) {
        String uri = channel.uri;
        int mContentType = 2;

        if (channel.provider.trim().equals("other")) {
            mContentType = 3;
        }
        if (!channel.provider.trim().equals("youtube")) {
            if (channel.provider.trim().equals("vitamio")) {
                PlayerActivity.externalPlayback=true;
                try {


                    // On API 23 (M) and above, the user picks a player from a chooser; older
                    // versions start the bundled VideoActivity. Any exception from either path
                    // falls back to the chooser.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        Intent externalPlayer = new Intent(Intent.ACTION_VIEW);
                        externalPlayer.setDataAndType(Uri.parse(channel.uri), "video/*");
                        startActivity(Intent.createChooser(externalPlayer, "اختر أحد المشغلات"));
                    }

                    else com.fenritia.mobikimtv.vitamio.activity.VideoActivity.start(this.getActivity(), Uri.parse(channel.uri), "quavivan");

                } catch (Exception ex) {
                    Intent externalPlayer = new Intent(Intent.ACTION_VIEW);
                    externalPlayer.setDataAndType(Uri.parse(channel.uri), "video/*");
                    startActivity(Intent.createChooser(externalPlayer, "اختر أحد المشغلات"));
                }

            } else if (channel.provider.trim().equals("mx")) {
                // This branch always uses the chooser; if starting it throws, only a toast is
                // shown.
                PlayerActivity.externalPlayback=true;
                try {
                    Intent externalPlayer = new Intent(Intent.ACTION_VIEW);
                    externalPlayer.setDataAndType(Uri.parse(channel.uri), "video/*");
                    startActivity(Intent.createChooser(externalPlayer, "اختر أحد المشغلات"));
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), "لا يوجد أي مشغل خارجي", Toast.LENGTH_SHORT).show();
                }
            } else

                startActivity(new Intent(getActivity(), com.fenritia.mobikimtv.PlayerActivity.class)
                        .setData(Uri.parse(uri))
                        .putExtra("content_id", channel.imageUrl)
                        .putExtra("content_type", mContentType)
                        .putExtra("provider", channel.provider)
                        .putExtra("usage", channel.usage)
                        .putExtra("name", channel.name));
        } else {
            // The static videoId must hold the uri before the YouTube activity starts. The API
            // level then picks YoutubeActivityApi (above 17) or YoutubeActivityCh.
            YoutubeActivityCh.videoId = channel.uri;
            if(android.os.Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR1)
                startActivity(new Intent(getActivity(), YoutubeActivityApi.class));
            else
                startActivity(new Intent(getActivity(), YoutubeActivityCh.class));
        }
    }

    @Override
    public void onRefresh() {
        // A new loader runs per swipe, and its onPostExecute ends the spinner on success and on
        // failure alike.
        new SevenChannelLoader().execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // This inflates fragment_seven and uses the _seven ids for the search box and list. The
        // first adapter wraps extraChannels as it is when the view is created.
        View rootView = inflater.inflate(R.layout.fragment_seven, container, false);
        searchInput = (EditText) rootView.findViewById(R.id.inputSearch_seven);
        channelList = (ListView) rootView.findViewById(R.id.sample_list_seven);

        adapter = new com.fenritia.mobikimtv.ListChaines.adapters.FilteredAddFavoriteAdapter(getActivity(), Splashscreen.extraChannels);
        channelList.setAdapter(adapter);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position is read from filteredItems while a search has matches, and from
                // extraChannels otherwise.
                if (filteredItems.size() == 0)
                    openChannel(Splashscreen.extraChannels.get(position));
                else
                    openChannel(filteredItems.get(position));

            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }


            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }


            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Filters extraChannels case-insensitively by name on each text change, in list
                // order. For example, "news" keeps "World News" and "NEWS 24"; clearing the box
                // makes every channel match again.
                filteredItems.clear();
                for (int i = 0; i < Splashscreen.extraChannels.size(); i++) {
                    if (Splashscreen.extraChannels.get(i).name.toString().toLowerCase().contains(s.toString().toLowerCase())) {

                        filteredItems.add(Splashscreen.extraChannels.get(i));
                    }
                }
                // Each change binds a new adapter over the refreshed filteredItems.
                adapter = new com.fenritia.mobikimtv.ListChaines.adapters.FilteredAddFavoriteAdapter(getActivity(), filteredItems);
                channelList.setAdapter(adapter);

            }
        });


        return rootView;
    }

    /**
     * Parses the same catalogue as ChannelLoader and refreshes every static list. This tab then
     * shows only the type "6" items.
     */
    public class SevenChannelLoader extends AsyncTask<Void, Void, Void> {


        private final String nameKey = "name";
        private final String uriKey = "uri";
        private final String imageKey = "image";
        private final String typeKey = "type";
        private final String providerKey = "provider";
        private final String usageKey = "usage";
        /**
         * Captured when the loader is created, so a later change to Splashscreen.channelsUrl
         * affects the next refresh only.
         */
        private String sourceUrl = Splashscreen.channelsUrl;

        JSONObject currentItem = null;
        /** Set once a pass parses the whole list; a load that gives up leaves it false. */
        boolean loaded = false;

        @Override
        protected Void doInBackground(Void... params) {


            String name = "", uri = "",

                    imageUrl = "";

            String type, provider, usage;
            // Counts the passes; HttpHelper.mayTry, given the incremented count, decides whether
            // to repeat after a failed pass.
            int tries = 0;
            HttpHelper helper = new HttpHelper();

            // retries, a few times, until the response parses as a JSON array
            do {
                try {
                    // The buckets are emptied at the start of every pass, so a pass that failed
                    // halfway leaves no partial items behind.
                    category0.clear();
                    category1.clear();
                    category2.clear();
                    category3.clear();
                    category4.clear();
                    category5.clear();
                    category6.clear();
                    favorites.clear();
                    String json = helper.request(sourceUrl, 1);
                    // A null body or one that is not a JSON array throws here, ending this pass.
                    JSONArray channels = new JSONArray(json);


                    // A missing name, uri, image, type or provider key throws JSONException and
                    // may restart the request; only usage is optional.
                    for (int i = 0; i < channels.length(); i++) {


                        currentItem = channels.getJSONObject(i);
                        name = currentItem.getString(nameKey);
                        String utf8Name = "";
                        // a name containing '#' encodes each character as '#' followed by
                        // four hex digits; spaces are kept as they are
                        if (name.contains("#")) {
                            // For example, "#0048#0069" decodes to "Hi". Characters other than '#'
                            // and spaces are skipped, and a '#' with fewer than four characters
                            // after it throws and ends the pass.
                            for (int j = 0; j < name.length(); j++) {
                                if (name.charAt(j) == '#')
                                    utf8Name += (char) Integer.parseInt(name.substring(j + 1, j + 5), 16);
                                else if (name.charAt(j) == ' ')
                                    utf8Name += ' ';
                            }


                        } else
                            utf8Name = name;
                        uri = currentItem.getString(uriKey);

                        imageUrl = currentItem.getString(imageKey);
                        type = currentItem.getString(typeKey);
                        provider = currentItem.getString(providerKey);
                        usage = "";
                        // usage is sent reversed
                        try {
                            // A missing usage key throws into the empty catch, leaving usage as
                            // the empty string.
                            usage = currentItem.getString(usageKey);
                            StringBuilder builder = new StringBuilder(usage);
                            usage = (builder.reverse().toString());


                        } catch (Exception ex) {
                        }

                        HashMap<String, String> item = new HashMap<String, String>();
                        item.put(nameKey, utf8Name);
                        item.put(uriKey, uri);
                        item.put(imageKey, imageUrl);
                        item.put(typeKey, type);
                        item.put(providerKey, provider);
                        item.put(usageKey, usage);


                        // The fifth constructor argument is 2 for every parsed channel.
                        ChannelList.Channel channel = new ChannelList.Channel(utf8Name, imageUrl, provider, uri, 2, usage);
                        // Type values other than "0" through "6" leave the channel out of every
                        // bucket.
                        if (type.equals("0")) {
                            category0.add(channel);

                        } else if (type.equals("1")) {


                            category1.add(channel);
                        } else if (type.equals("2"))
                            category2.add(channel);
                        else if (type.equals("3"))
                            category3.add(channel);
                        else if (type.equals("4"))
                            category4.add(channel);
                        else if (type.equals("5"))
                            category5.add(channel);
                        else if (type.equals("6"))
                            category6.add(channel);

                        // The lookup uses the decoded, lower-cased name. A match flags the channel
                        // and also lists it under favorites.
                        if (Splashscreen.favoriteChannelKeys.contains(utf8Name.toLowerCase())) {
                            favorites.add(channel);
                            channel.favorite = true;
                        }

                    }


                    // Reached only when every item parsed, so a failure on any single item repeats
                    // the whole request.
                    loaded = true;


                } catch (Exception e) {
                    // The exception is logged and swallowed; whether another pass runs depends on
                    // loaded and mayTry.
                    e.printStackTrace();
                }

            } while (!loaded && HttpHelper.mayTry(++tries));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A list that never parsed leaves the shared lists as they were.
            if (!loaded) {
                refreshLayout.setRefreshing(false);
                return;
            }

            // Copies are taken because the buckets are cleared below. This tab's adapter is
            // rebuilt over the new extraChannels, and the lists other fragments read are replaced
            // as well.
            Splashscreen.extraChannels=new LinkedList<>(category6);
            adapter = new com.fenritia.mobikimtv.ListChaines.adapters.FilteredAddFavoriteAdapter(getActivity(),Splashscreen.extraChannels);
            channelList.setAdapter(adapter);
            refreshLayout.setRefreshing(false);
            // Emptying the search results makes taps index the new extraChannels, even if the
            // search box still holds text.
            filteredItems.clear();
            Splashscreen.moviesChannels=new LinkedList<>(category1);
            Splashscreen.musicChannels=new LinkedList<>(category4);
            Splashscreen.favoriteChannelList = new LinkedList<>(favorites);
            Splashscreen.sportsChannels=new LinkedList<>(category5);
            Splashscreen.newsChannels=new LinkedList<>(category3);
            Splashscreen.mainChannels=new LinkedList<>(category0);
            Splashscreen.kidsChannels=new LinkedList<>(category2);
            // The buckets outlive the loader; the next load empties them again before it fills
            // them.
            category0.clear();
            category1.clear();
            category2.clear();
            category3.clear();
            category4.clear();
            category5.clear();
            category6.clear();
            favorites.clear();



        }

    }
}

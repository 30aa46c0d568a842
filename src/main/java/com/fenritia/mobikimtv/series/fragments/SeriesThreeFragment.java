package com.fenritia.mobikimtv.series.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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

import com.fenritia.mobikimtv.ListChaines.network.HttpHelper;
import com.fenritia.mobikimtv.ListChaines.Splashscreen;
import com.fenritia.mobikimtv.R;
import com.fenritia.mobikimtv.series.SeriesDialogNum;
import com.fenritia.mobikimtv.series.adapters.SeriesAddFavoriteListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab listing the series whose logo code starts with 'a' or 'A', as held in
 * Splashscreen.seriesGroupA. It has a search filter, and pull-to-refresh reloads the whole
 * catalog.
 */
public class SeriesThreeFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {

    private ArrayList<String> filteredNames = new ArrayList<String>();

    private SeriesAddFavoriteListAdapter adapter;

    private ListView lv;
    private EditText inputSearch;

    private SwipeRefreshLayout swipeRefreshLayout;

    // Temporary Lists
    private ArrayList<String> allNames = new ArrayList<String>();
    private ArrayList<String> groupA = new ArrayList<String>();
    private ArrayList<String> groupM = new ArrayList<String>();
    private ArrayList<String> groupT = new ArrayList<String>();
    private ArrayList<String> groupE = new ArrayList<String>();
    private ArrayList<String> groupC = new ArrayList<String>();
    private ArrayList<String> groupF = new ArrayList<String>();
    private ArrayList<String> groupS = new ArrayList<String>();
    private ArrayList<String> favoritesTemp = new ArrayList<String>();

    public Map<String, String> logos = new HashMap<String, String>();
    public Map<String, Integer> counts = new HashMap<String, Integer>();

    @Override
    public void onRefresh() {

        // Each refresh starts a new task. The task rebuilds every shared Splashscreen list and
        // map, not just this tab's list.
        new LoadSeriesTask().execute();
    }

    /**
     * Fragment 3 Constructor.
     */
    public SeriesThreeFragment() {

    }

    /**
     * Hides the soft keyboard only when the activity's focused view is an EditText. Without a
     * focused view it does nothing.
     */
    private void hideKeyboard(Activity activity) {
        // Check if a view is focused
        if (activity.getCurrentFocus() != null) {

            // Get the current focussed view
            View focussed = activity.getCurrentFocus();

            // Check if current focussed view is a text input
            if (focussed instanceof EditText) {

                // Hide the keyboard using the Input Method Manager
                InputMethodManager input = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                input.hideSoftInputFromWindow(focussed.getWindowToken(),
                        0);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.series_fragment_three,
                container, false);

        inputSearch = (EditText) view.findViewById(R.id.inputSearch_three);

        hideKeyboard(getActivity());

        // Layout items
        lv = (ListView) view.findViewById(R.id.sample_list_three);

        // ListView Adapter
        adapter = new SeriesAddFavoriteListAdapter(getActivity(), Splashscreen.seriesGroupA);
        lv.setAdapter(adapter);

        swipeRefreshLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.swipe_refresh_layout);

        swipeRefreshLayout.setOnRefreshListener(this);

        // Listener
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long id) {

                // While filteredNames is empty, positions index seriesGroupA. Once a search has
                // filled filteredNames, the adapter shows it, so the same position must index it
                // instead.
                if (filteredNames.size() == 0) {
                    SeriesDialogNum.seriesKey = Splashscreen.seriesGroupA.get(position);
                } else {
                    SeriesDialogNum.seriesKey = filteredNames.get(position);
                }

                Intent intent = new Intent(getActivity(),
                        SeriesDialogNum.class);
                startActivity(intent);

            }
        });

        inputSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                      int arg3) {
                // Matching is case-insensitive because both sides are lowercased. An empty query
                // matches every name, since contains("") is true, so clearing the box refills
                // filteredNames with the full list.
                filteredNames.clear(); // clear list
                for (int i = 0; i < Splashscreen.seriesGroupA.size(); i++) {
                    if (Splashscreen.seriesGroupA.get(i)
                            .toLowerCase().contains(cs.toString().toLowerCase())) {
                        filteredNames.add(Splashscreen.seriesGroupA.get(i));
                    }

                }

                // A new adapter is built on every keystroke, so the list always reflects the
                // current filteredNames contents.
                adapter = new SeriesAddFavoriteListAdapter(SeriesThreeFragment.this.getActivity(), filteredNames);
                lv.setAdapter(adapter);
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        return view;
    }

    /**
     * Fetches the catalog as a JSON array of objects with "name" and "logo". It sorts the names
     * into per-category lists and an episode count map and a logo map, then publishes copies to
     * Splashscreen on the UI thread.
     */
    public class LoadSeriesTask extends
            AsyncTask<Void, Void, Void> {

        private String SERVICE_URL = "http://catalog.example/series";

        private final String KEY_NAME = "name";
        private final String KEY_LOGO = "logo";
        JSONObject jsonObj = null;
        /** Set once a pass parses the whole feed; a load that fails leaves it false. */
        boolean successful = false;

        @Override
        protected Void doInBackground(Void... v) {
            int tries = 0;
            try {

                HttpHelper httpHelper = new HttpHelper();

                // Only a JSONException leads to another request, a few times at most. Any other
                // exception leaves the loop through the outer catch, and onPostExecute then
                // publishes nothing.
                while (!successful && HttpHelper.mayTry(tries++)) {
                    try {
                        counts.clear();
                        logos.clear();
                        favoritesTemp.clear();
                        allNames.clear();
                        groupT.clear();
                        groupA.clear();
                        groupS.clear();
                        groupM.clear();
                        groupE.clear();
                        groupC.clear();
                        groupF.clear();
                        String jsonStr = httpHelper.request(SERVICE_URL, 1);

                        JSONArray channels = new JSONArray(jsonStr);

                        for (int i = 0; i < channels.length(); i++) {

                            jsonObj = channels.getJSONObject(i);
                            String oldName = jsonObj.getString(KEY_NAME);
                            String name = "";

                            // Names containing '#' are escape-encoded. Each '#' plus the next 4
                            // hex digits becomes one char, spaces are kept, and all other chars,
                            // including those hex digits, are dropped. Example: "#0041 #0042"
                            // becomes "A B".
                            if (oldName.contains("#")) {
                                for (int k = 0; k < oldName.length(); k++) {
                                    if (oldName.charAt(k) == '#') {
                                        // Requires four chars after every '#'.
                                        String unicode = oldName.substring(k + 1, k + 5);
                                        char charSpecial = (char) Integer.parseInt(unicode, 16);
                                        name += "" + charSpecial;
                                    } else if (oldName.charAt(k) == ' ') {
                                        name += " ";
                                    }
                                }
                            } else {
                                name = oldName;
                            }
                            // Duplicate names are kept here. In the two maps below, a later entry
                            // replaces an earlier one.
                            allNames.add(name);

                            String logo = jsonObj.getString(KEY_LOGO);

                            // The first char of logo picks the category, in either case. Any other
                            // letter leaves the name only in allNames and the two maps.
                            switch (logo.charAt(0)) {

                                case 'a':
                                case 'A':
                                    groupA.add(name);
                                    break;

                                case 'c':
                                case 'C':
                                    groupC.add(name);
                                    break;

                                case 'e':
                                case 'E':
                                    groupE.add(name);
                                    break;

                                case 'f':
                                case 'F':
                                    groupF.add(name);
                                    break;

                                case 'm':
                                case 'M':
                                    groupM.add(name);
                                    break;

                                case 's':
                                case 'S':
                                    groupS.add(name);
                                    break;

                                case 't':
                                case 'T':
                                    groupT.add(name);
                                    break;

                                default: // Do nothing
                                    break;
                            }

                            // The logo layout is char 0 for the category, chars 1 to 3 for the
                            // episode count, and the rest for the logo. Example: "a012pic.png"
                            // gives category a, episode count 12 and logo "pic.png".
                            logos.put(name, logo.substring(4));
                            // The three count chars must parse as an integer, otherwise the
                            // outer catch ends the load.
                            counts.put(name, Integer.parseInt(logo.substring(1, 4)));

                            // Keeps each favourite once, even if the feed repeats the name.
                            if (Splashscreen.favoriteSeries.contains(name) && !favoritesTemp.contains(name)) {
                                favoritesTemp.add(name);
                            }
                        }

                        successful = true;

                    } catch (JSONException jE) {
                        jE.printStackTrace();
                    }
                }

            } catch (Exception e) {
                // Catches network and parse errors other than JSONException, including bad logo
                // codes. The task then returns with partial lists, which are not published.
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the UI thread after loading. The shared lists are replaced with copies so that
         * clearing the temporaries below leaves them intact.
         */
        protected void onPostExecute(Void result) {
            if (!successful) {
                swipeRefreshLayout.setRefreshing(false);
                return;
            }

            // Present Layout of Fragment

            Splashscreen.seriesGroupA = new ArrayList<String>(groupA);
            // The adapter holds the list object it was given. Because a refresh replaces
            // seriesGroupA with a new list, the adapter must be rebuilt here.
            adapter = new SeriesAddFavoriteListAdapter(SeriesThreeFragment.this.getActivity(), Splashscreen.seriesGroupA);
            // Set List Adapter
            lv.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Stops the pull-to-refresh spinner.
            swipeRefreshLayout.setRefreshing(false);
            filteredNames.clear();

            Splashscreen.allSeries = new ArrayList<String>(allNames);
            Splashscreen.seriesGroupT = new ArrayList<String>(groupT);
            Splashscreen.seriesGroupE = new ArrayList<String>(groupE);
            Splashscreen.seriesGroupC = new ArrayList<String>(groupC);
            Splashscreen.seriesGroupM = new ArrayList<String>(groupM);
            Splashscreen.seriesGroupF = new ArrayList<String>(groupF);
            Splashscreen.seriesGroupS = new ArrayList<String>(groupS);
            Splashscreen.favoriteSeriesList = new ArrayList<String>(favoritesTemp);

            Splashscreen.episodeCounts = new HashMap<String, Integer>(counts);
            Splashscreen.seriesLogos = new HashMap<String, String>(logos);

            // Cleared once copied; each pass of the next refresh clears them again first.
            counts.clear();
            logos.clear();
            favoritesTemp.clear();
            allNames.clear();
            groupT.clear();
            groupA.clear();
            groupS.clear();
            groupM.clear();
            groupE.clear();
            groupC.clear();
            groupF.clear();
        }

    }
}

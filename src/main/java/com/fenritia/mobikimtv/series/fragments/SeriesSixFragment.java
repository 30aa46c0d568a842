package com.fenritia.mobikimtv.series.fragments;

import android.app.Activity;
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

import com.fenritia.mobikimtv.ListChaines.Splashscreen;
import com.fenritia.mobikimtv.ListChaines.network.HttpHelper;
import com.fenritia.mobikimtv.R;
import com.fenritia.mobikimtv.series.SeriesDialogNum;
import com.fenritia.mobikimtv.series.adapters.SeriesAddFavoriteLoggingAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the 'C' group of series from the shared lists in Splashscreen. A refresh reloads the whole
 * feed and republishes every group, not only this one.
 */
public class SeriesSixFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private ArrayList<String> filteredNames = new ArrayList<String>();
    private ArrayList<String> names = new ArrayList<String>();

    private ArrayList<String> groupT = new ArrayList<String>();
    private ArrayList<String> groupE = new ArrayList<String>();
    private ArrayList<String> groupA = new ArrayList<String>();
    private ArrayList<String> groupM = new ArrayList<String>();
    private ArrayList<String> groupC = new ArrayList<String>();
    private ArrayList<String> groupS = new ArrayList<String>();
    private ArrayList<String> groupF = new ArrayList<String>();

    private ArrayList<String> favorites = new ArrayList<String>();
    public Map<String, String> logoSuffixByName = new HashMap<String, String>();
    public Map<String, Integer> numberByName = new HashMap<String, Integer>();
    private SwipeRefreshLayout refreshLayout;

    private ListView listView;
    private SeriesAddFavoriteLoggingAdapter adapter;
    private EditText searchInput;


    /**
     * The keyboard is hidden only when the focused view is an EditText. getCurrentFocus() can be
     * null when nothing has focus.
     */
    private void hideKeyboard(Activity activity) {
        // Hide the keyboard only when an EditText has focus:
        View view = activity.getCurrentFocus();
        if (view != null && view instanceof EditText) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onRefresh() {
        new LoadSeriesTask().execute();
    }

    /**
     * Parsing runs off the UI thread into working lists. onPostExecute copies them into
     * Splashscreen and then clears them.
     */
    public class LoadSeriesTask extends AsyncTask<Void, Void, Void> {
        private String url = "http://series-feed.example/list";
        private final String nameKey = "name";
        private final String logoKey = "logo";
        JSONObject currentEntry = null;
        /** Set once a pass parses the whole feed; a load that fails leaves it false. */
        Boolean success = false;

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // Creating service handler class instance
                HttpHelper httpHelper = new HttpHelper();
                // Making a request for url to get seriesTask response and storing into string variable
                String jsonStr = null;
                int tries = 0;
                // The request is retried, a few times at most, only while the response fails to
                // parse with JSONException. Other exceptions exit through the outer catch, and a
                // load that fails publishes nothing.
                while (success == false && HttpHelper.mayTry(tries++)) {
                    try {
                        numberByName.clear();
                        logoSuffixByName.clear();
                        favorites.clear();
                        names.clear();
                        groupT.clear();
                        groupE.clear();
                        groupA.clear();
                        groupM.clear();
                        groupC.clear();
                        groupS.clear();
                        groupF.clear();
                        jsonStr = httpHelper.request(url, 1);
                        // Creating json array instance
                        JSONArray jsonArray = new JSONArray(jsonStr);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            currentEntry = jsonArray.getJSONObject(i);
                            String name = currentEntry.getString(nameKey);

                            String newName = "";
                            // In escaped names, '#' plus four hex digits stands for one char, and
                            // spaces are kept. Everything else is skipped. For example,
                            // "#0048#0069" becomes "Hi".
                            if (name.contains("#")) {
                                for (int y = 0; y < name.length(); y++) {
                                    char c = name.charAt(y);
                                    if (c == '#') {
                                        // This needs four characters after the '#'. A shorter tail
                                        // or non-hex text throws an exception that ends the load
                                        // instead of retrying.
                                        String code = name.substring(y + 1, y + 5);
                                        int hexVal = Integer.parseInt(code, 16);
                                        char l = (char) hexVal;
                                        newName = newName + l;
                                    } else if (name.charAt(y) == ' ') {
                                        newName = newName + " ";
                                    }
                                }
                            } else {
                                newName = name;
                            }
                            names.add(newName);
                            String logo = currentEntry.getString(logoKey); // group letter, three-digit number, then the rest
                            // The group is chosen by the logo's first letter in either case. An
                            // unknown letter joins no group but still lands in names and the maps.
                            switch (logo.charAt(0)) {
                                case 't':
                                case 'T':
                                    groupT.add(newName);
                                    break;
                                case 'e':
                                case 'E':
                                    groupE.add(newName);
                                    break;
                                case 'a':
                                case 'A':
                                    groupA.add(newName);
                                    break;
                                case 'm':
                                case 'M':
                                    groupM.add(newName);
                                    break;
                                case 'c':
                                case 'C':
                                    groupC.add(newName);
                                    break;
                                case 's':
                                case 'S':
                                    groupS.add(newName);
                                    break;
                                case 'f':
                                case 'F':
                                    groupF.add(newName);
                                    break;
                            }
                            // For the logo "C105abc", the suffix is "abc" and the number below is
                            // 105. Logos shorter than four characters throw.
                            logoSuffixByName.put(newName, logo.substring(4));
                            // The three characters after the group letter must be digits, or
                            // NumberFormatException ends the load. Leading zeros are allowed.
                            numberByName.put(newName, Integer.parseInt(logo.substring(1, 4)));

                            // Only names present in favoriteSeries are kept here, each once.
                            if (Splashscreen.favoriteSeries.contains(newName) && !favorites.contains(newName)) {
                                favorites.add(newName);
                            }
                        }
                        success = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!success) {
                refreshLayout.setRefreshing(false);
                return;
            }
            // seriesGroupC is set first because the adapter is built on it. It is a new list
            // object, so the old adapter would not see it.
            Splashscreen.seriesGroupC = new ArrayList<String>(groupC);
            adapter = new SeriesAddFavoriteLoggingAdapter(getActivity(), Splashscreen.seriesGroupC);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
            filteredNames.clear();
            // The copies must be made before the clears below. Otherwise Splashscreen would share
            // lists that are about to be emptied.
            Splashscreen.episodeCounts = new HashMap<String, Integer>(numberByName);
            Splashscreen.seriesLogos = new HashMap<String, String>(logoSuffixByName);
            Splashscreen.allSeries = new ArrayList<String>(names);
            Splashscreen.seriesGroupT = new ArrayList<String>(groupT);
            Splashscreen.seriesGroupE = new ArrayList<String>(groupE);
            Splashscreen.seriesGroupA = new ArrayList<String>(groupA);
            Splashscreen.seriesGroupF = new ArrayList<String>(groupF);
            Splashscreen.seriesGroupM = new ArrayList<String>(groupM);
            Splashscreen.seriesGroupS = new ArrayList<String>(groupS);
            Splashscreen.favoriteSeriesList = new ArrayList<String>(favorites);
            // The clears drop the working state once copied; each pass of a load clears it first.
            numberByName.clear();
            logoSuffixByName.clear();
            favorites.clear();
            names.clear();
            groupT.clear();
            groupE.clear();
            groupA.clear();
            groupM.clear();
            groupC.clear();
            groupS.clear();
            groupF.clear();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View rootView = inflater.inflate(R.layout.series_fragment_six, container, false);
        searchInput = (EditText) rootView.findViewById(R.id.inputSearch_six);
        //hide the keyboard when it is not in usage
        hideKeyboard(this.getActivity());
        //Creates new instance of list view,adapter & pull down to refresh layout
        listView = (ListView) rootView.findViewById(R.id.sample_list_six);
        // The adapter shows the seriesGroupC list current at view creation until a refresh or a
        // search replaces it.
        adapter = new SeriesAddFavoriteLoggingAdapter(this.getActivity(), Splashscreen.seriesGroupC);
        listView.setAdapter(adapter);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no filter results, the position refers to seriesGroupC. Otherwise it refers
                // to filteredNames.
                if (filteredNames.size() == 0) {
                    SeriesDialogNum.seriesKey = Splashscreen.seriesGroupC.get(position);
                } else {
                    SeriesDialogNum.seriesKey = filteredNames.get(position);
                }
                Intent intent = new Intent(getActivity(), SeriesDialogNum.class);
                startActivity(intent);
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //check for all series that contain the string searched for in the list
                //and add them to the filteredNames(of type ArrayList<String>)
                filteredNames.clear();
                // The case-insensitive substring search rebuilds filteredNames from seriesGroupC
                // each time, and empty text matches every entry.
                for (int i = 0; i < Splashscreen.seriesGroupC.size(); i++) {
                    if (Splashscreen.seriesGroupC.get(i).toLowerCase().contains(s.toString().toLowerCase())) {
                        filteredNames.add(Splashscreen.seriesGroupC.get(i));
                    }
                }
                //create a new instance of the adapter class with the searched values
                adapter = new SeriesAddFavoriteLoggingAdapter(getActivity(), filteredNames);
                listView.setAdapter(adapter);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return (rootView);
    }
}

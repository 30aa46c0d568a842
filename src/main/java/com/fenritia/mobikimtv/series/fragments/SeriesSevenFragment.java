/*
 * Loads a series feed, sorts its entries into lettered groups and shows one of them, the S group,
 * in a searchable list with pull-to-refresh. A swipe starts LoadSeriesTask, which fetches and
 * parses the feed on a background thread into the fragment's working lists and maps. Its
 * onPostExecute copies them into Splashscreen's static fields, rebinds the list and empties the
 * working state. The search box narrows the shown S group into filteredNames, and a tap stores the
 * chosen name in SeriesDialogNum.seriesKey before opening that activity.
 */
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
import com.fenritia.mobikimtv.series.adapters.SeriesAddFavoriteInflaterAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeriesSevenFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Holds the current search matches; when it is empty the click handler treats the list as
     * showing the whole seriesGroupS instead.
     */
    private ArrayList<String> filteredNames = new ArrayList<String>();
    /**
     * These lists are filled by LoadSeriesTask on its background thread and read in onPostExecute,
     * so they hold data only for the span of one load.
     */
    private ArrayList<String> names = new ArrayList<String>();

    private ArrayList<String> groupT = new ArrayList<String>();
    private ArrayList<String> groupE = new ArrayList<String>();
    private ArrayList<String> groupA = new ArrayList<String>();
    private ArrayList<String> groupM = new ArrayList<String>();
    private ArrayList<String> groupC = new ArrayList<String>();
    private ArrayList<String> groupS = new ArrayList<String>();
    private ArrayList<String> groupF = new ArrayList<String>();

    private ArrayList<String> favorites = new ArrayList<String>();
    /**
     * Both maps are keyed by the decoded name, so two feed entries that decode to the same name
     * keep only the later entry's values.
     */
    public Map<String, String> logoSuffixByName = new HashMap<String, String>();
    public Map<String, Integer> numberByName = new HashMap<String, Integer>();
    private SwipeRefreshLayout refreshLayout;

    private ListView listView;
    private SeriesAddFavoriteInflaterAdapter adapter;
    private EditText searchInput;


    /**
     * getCurrentFocus may return null, which is why the focus check comes before the cast and the
     * system service lookup.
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
        // A fresh task is built on every swipe because an AsyncTask instance can be executed only
        // once.
        new LoadSeriesTask().execute();
    }

    public class LoadSeriesTask extends AsyncTask<Void, Void, Void> {
        private String url = "http://series-feed.example/list";
        private final String nameKey ="name";
        private final String logoKey = "logo";
        /**
         * Kept as a field so the entry being parsed stays reachable across loop iterations; it is
         * overwritten for each array element.
         */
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
                // The post-increment passes 0 to mayTry on the first pass, 1 on the second, and so
                // on.
                int tries = 0;
                // The request is repeated while parsing throws JSONException, a few times at most.
                // Any other exception leaves through the outer catch below and ends the loop.
                while (success == false && HttpHelper.mayTry(tries++)) {
                    try {
                        // Everything is emptied at the start of each pass so that entries added
                        // before a JSONException in an earlier pass are not counted twice.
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
                        // A malformed response makes the JSONArray constructor throw
                        // JSONException, which sends control back to the retry loop.
                        jsonStr = httpHelper.request(url, 1);
                        // Creating json array instance
                        JSONArray jsonArray = new JSONArray(jsonStr);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            currentEntry = jsonArray.getJSONObject(i);
                            String name = currentEntry.getString(nameKey);

                            // A name with '#' is rebuilt from its escapes: each '#' plus the next
                            // four hex digits becomes one char, each space is kept, and every
                            // other char is skipped. For example, "#0041#0042 #0043" becomes "AB
                            // C".
                            String newName = "";
                            if (name.contains("#")) {
                                for (int y = 0; y < name.length(); y++) {
                                    char c = name.charAt(y);
                                    if (c == '#') {
                                        // If fewer than four chars follow a '#', substring throws
                                        // an index exception rather than JSONException. It leaves
                                        // through the outer catch, so the load ends with success
                                        // still false.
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
                            // Only the first char of logo picks the group. Any letter other than
                            // the seven below puts the name in no group, though it still goes into
                            // names and both maps.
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
                            // With a logo of "S012abc", the name goes to groupS, its suffix is
                            // "abc" and its number below is 12.
                            logoSuffixByName.put(newName, logo.substring(4));
                            // A non-numeric middle part throws NumberFormatException. This is not
                            // caught by the inner handler, so it ends the whole load.
                            numberByName.put(newName, Integer.parseInt(logo.substring(1, 4)));

                            // The contains check on favorites keeps a name from being added twice
                            // when the feed lists it more than once.
                            if (Splashscreen.favoriteSeries.contains(newName) && !favorites.contains(newName)) {
                                favorites.add(newName);
                            }
                        }
                        // Reached only after every array element is parsed, which is what stops
                        // the retry loop and lets onPostExecute publish.
                        success = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // Any exception other than JSONException lands here. onPostExecute still runs but
                // publishes nothing.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // On failure only the spinner is stopped, and Splashscreen keeps whatever lists it
            // held before this refresh.
            if (!success) {
                refreshLayout.setRefreshing(false);
                return;
            }
            // seriesGroupS is replaced with a new list rather than filled in place, so the
            // adapter must be recreated to show it.
            Splashscreen.seriesGroupS = new ArrayList<String>(groupS);
            adapter = new SeriesAddFavoriteInflaterAdapter(getActivity(), Splashscreen.seriesGroupS);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
            // Cleared so that later taps index the new seriesGroupS rather than stale search
            // results. The text in the search box itself is left unchanged.
            filteredNames.clear();
            // Each published collection is a new copy, which lets the clears below empty the
            // working state without touching what Splashscreen now holds.
            Splashscreen.episodeCounts = new HashMap<String, Integer>(numberByName);
            Splashscreen.seriesLogos = new HashMap<String, String>(logoSuffixByName);
            Splashscreen.allSeries = new ArrayList<String>(names);
            Splashscreen.seriesGroupT = new ArrayList<String>(groupT);
            Splashscreen.seriesGroupE = new ArrayList<String>(groupE);
            Splashscreen.seriesGroupA = new ArrayList<String>(groupA);
            Splashscreen.seriesGroupF = new ArrayList<String>(groupF);
            Splashscreen.seriesGroupM = new ArrayList<String>(groupM);
            Splashscreen.seriesGroupC = new ArrayList<String>(groupC);
            Splashscreen.favoriteSeriesList = new ArrayList<String>(favorites);
            // The working lists are emptied once copied; each pass of a load empties them first.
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
        // Passing false leaves attaching the view to the container to the fragment machinery,
        // which adds the returned view itself.
        View rootView = inflater.inflate(R.layout.series_fragment_seven, container, false);
        searchInput = (EditText) rootView.findViewById(R.id.inputSearch_seven);
        //hide the keyboard when it is not in usage
        hideKeyboard(getActivity());
        //Creates new instance of list view,adapter & pull down to refresh layout
        listView = (ListView) rootView.findViewById(R.id.sample_list_seven);
        // This binds to the seriesGroupS list that exists when the view is created. A refresh
        // swaps that list out and rebinds in onPostExecute.
        adapter = new SeriesAddFavoriteInflaterAdapter(this.getActivity(), Splashscreen.seriesGroupS);
        listView.setAdapter(adapter);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An empty filteredNames means the full list is shown, so position indexes
                // seriesGroupS. Otherwise it indexes the filtered list.
                if (filteredNames.size() == 0) {
                    SeriesDialogNum.seriesKey = Splashscreen.seriesGroupS.get(position);
                } else {
                    SeriesDialogNum.seriesKey = filteredNames.get(position);
                }
                // seriesKey is set before startActivity, so SeriesDialogNum sees the tapped name
                // when it starts.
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
                // The match is a case-insensitive substring test, so empty text matches every name
                // and lists the whole group again.
                for (int i = 0; i < Splashscreen.seriesGroupS.size(); i++) {
                    if (Splashscreen.seriesGroupS.get(i).toLowerCase().contains(s.toString().toLowerCase())) {
                        filteredNames.add(Splashscreen.seriesGroupS.get(i));
                    }
                }
                //create a new instance of the adapter class with the searched values
                adapter = new SeriesAddFavoriteInflaterAdapter(getActivity(), filteredNames);
                listView.setAdapter(adapter);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return (rootView);
    }

}

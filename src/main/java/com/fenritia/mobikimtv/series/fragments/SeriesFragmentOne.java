/*
 * Binds Splashscreen.seriesGroupT to a list with a case-insensitive search box, and stores a
 * tapped name in SeriesDialogNum.seriesKey before opening SeriesDialogNum. A pull-down starts
 * LoadTask, whose fetchSeries downloads and parses the JSON feed on a background thread into the
 * fragment's buffer lists. Its publishSeries then runs on the UI thread and copies those buffers
 * into Splashscreen's static fields. Splashscreen.seriesGroupT becomes the new backing list of the
 * adapter, and then the buffers are emptied. Search and clicks both depend on filteredNames: when
 * it is empty, positions refer to the full group.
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
import com.fenritia.mobikimtv.series.adapters.SeriesAddFavoriteActivityAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment listing the series of the 'T' category, with search and pull-to-refresh.
 */
public class SeriesFragmentOne extends Fragment implements SwipeRefreshLayout.OnRefreshListener
{
    private EditText searchInput;
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    private SeriesAddFavoriteActivityAdapter adapter;
    /**
     * Names that match the search text. When this list is empty, clicks index
     * Splashscreen.seriesGroupT, so it is cleared whenever the full group is rebound.
     */
    private ArrayList<String> filteredNames = new ArrayList();
    /**
     * Buffers that fetchSeries fills and publishSeries copies out and then clears; between loads
     * they are empty.
     */
    private ArrayList<String> allNames = new ArrayList();
    private ArrayList<String> namesT = new ArrayList();
    private ArrayList<String> namesE = new ArrayList();
    private ArrayList<String> namesA = new ArrayList();
    private ArrayList<String> namesM = new ArrayList();
    private ArrayList<String> namesC = new ArrayList();
    private ArrayList<String> namesS = new ArrayList();
    private ArrayList<String> namesF = new ArrayList();
    private ArrayList<String> favorites = new ArrayList();
    /**
     * Keyed by decoded name, so a duplicate name in the feed keeps only its last logo and count.
     */
    public Map<String, String> logos = new HashMap();
    public Map<String, Integer> counts = new HashMap();

    /**
     * Acts only if the activity's focused view is an EditText, hiding the soft keyboard for that
     * view's window.
     */
    private void hideKeyboard(Activity activity)
    {
        View focusedView = activity.getCurrentFocus();

        if ((focusedView != null) && ((focusedView instanceof EditText))) {
            InputMethodManager inputMethodManager = (
                    InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    focusedView.getWindowToken(), 0);
        }
    }

    /**
     * Invoked by the SwipeRefreshLayout on a pull. Each call creates a new LoadTask, and
     * publishSeries always turns the spinner off.
     */
    public void onRefresh() {
        new LoadTask().execute(new Void[0]);
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * The first adapter wraps Splashscreen.seriesGroupT itself, so until a refresh the list shows
     * whatever an earlier load put there.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.series_fragment_one, container, false);
        this.searchInput = (EditText) view.findViewById(R.id.inputSearch);
        hideKeyboard(getActivity());
        this.listView = (ListView) view.findViewById(R.id.sample_list);
        this.adapter = new SeriesAddFavoriteActivityAdapter(getActivity(), Splashscreen.seriesGroupT);
        this.listView.setAdapter(this.adapter);
        this.refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        this.refreshLayout.setOnRefreshListener(this);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            // Picks the name from the list that is actually bound. For example, with filteredNames
            // holding ["Cabin", "Slab"], position 1 yields "Slab" whatever the full group's order
            // is.
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
            {
                if (SeriesFragmentOne.this.filteredNames.size() == 0) {
                    SeriesDialogNum.seriesKey = Splashscreen.seriesGroupT.get(position);
                } else {
                    SeriesDialogNum.seriesKey = SeriesFragmentOne.this.filteredNames.get(position);
                }
                Intent intent = new Intent(SeriesFragmentOne.this.getActivity(), SeriesDialogNum.class);
                SeriesFragmentOne.this.startActivity(intent);
            }
        });
        this.searchInput.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable editable)
            {
            }

            public void beforeTextChanged(CharSequence text, int start, int count, int after)
            {
            }

            // Refilters on every text change using a lower-cased substring test. An empty query
            // matches every name, so clearing the box refills filteredNames with the whole group;
            // no match shows an empty list.
            public void onTextChanged(CharSequence text, int start, int before, int count)
            {
                SeriesFragmentOne.this.filteredNames.clear();
                for (int i = 0; i < Splashscreen.seriesGroupT.size(); i++) {
                    if (Splashscreen.seriesGroupT.get(i).toLowerCase().contains(text.toString().toLowerCase()))
                        SeriesFragmentOne.this.filteredNames.add(Splashscreen.seriesGroupT.get(i));
                }
                SeriesFragmentOne.this.adapter = new SeriesAddFavoriteActivityAdapter(SeriesFragmentOne.this.getActivity(), SeriesFragmentOne.this.filteredNames);
                SeriesFragmentOne.this.listView.setAdapter(SeriesFragmentOne.this.adapter);
            }
        });

        return view;
    }

    /**
     * Splits a load between a background fetch and a UI-thread publish, with done carrying the
     * outcome from one to the other.
     */
    public class LoadTask extends AsyncTask
    {
        private String url = "http://catalog.example/series";
        private final String nameKey = "name";
        private final String logoKey = "logo";
        JSONObject currentItem = null;
        /** Set once a pass parses the whole feed; a load that fails leaves it false. */
        boolean done = false;

        public LoadTask() {
        }

        /**
         * Returns null in every case; callers learn of success only through done.
         */
        protected Void fetchSeries(Void[] params) {
            try {
                HttpHelper httpHelper = new HttpHelper();
                // retry, a few times at most, until the response parses as JSON
                for (int tries = 0; !done && HttpHelper.mayTry(tries); tries++)
                    try {
                        // Every attempt starts from empty buffers, so items left over from an
                        // attempt that failed midway are dropped.
                        SeriesFragmentOne.this.counts.clear();
                        SeriesFragmentOne.this.logos.clear();
                        SeriesFragmentOne.this.favorites.clear();
                        SeriesFragmentOne.this.allNames.clear();
                        SeriesFragmentOne.this.namesT.clear();
                        SeriesFragmentOne.this.namesE.clear();
                        SeriesFragmentOne.this.namesA.clear();
                        SeriesFragmentOne.this.namesM.clear();
                        SeriesFragmentOne.this.namesC.clear();
                        SeriesFragmentOne.this.namesS.clear();
                        SeriesFragmentOne.this.namesF.clear();
                        // If the body is not a JSON array, or an item lacks "name" or "logo", a
                        // JSONException is thrown and the next attempt starts from scratch.
                        JSONArray items = new JSONArray(httpHelper.request(this.url, 1));
                        for (int i = 0; i < items.length(); i++) {
                            this.currentItem = items.getJSONObject(i);
                            String rawName = this.currentItem.getString("name");
                            String name;
                            // names containing '#' encode each character as '#' followed by four hex digits
                            if (rawName.contains("#")) {
                                // Builds the name from '#' escapes and spaces only. Each '#'
                                // contributes the character whose code is the next four hex
                                // digits, and those digits are skipped as plain characters. For
                                // example, "#0054#0056" becomes "TV".
                                name = "";
                                for (int k = 0; k < rawName.length(); k++)
                                    if (rawName.charAt(k) == '#') {
                                        name = name + (char)Integer.parseInt(rawName.substring(k + 1, k + 5), 16);
                                    }
                                    else if (rawName.charAt(k) == ' ') {
                                        name = name + " ";
                                    }
                            } else {
                                name = rawName;
                            }
                            SeriesFragmentOne.this.allNames.add(name);
                            // char 0: category, chars 1-3: episode count, the rest: logo
                            String logo = this.currentItem.getString("logo");
                            // Sorts by the logo's first character, ignoring case. Other letters
                            // join no group but still enter allNames, logos and counts. An empty
                            // logo makes charAt throw.
                            switch (logo.charAt(0)) {
                                case 'T':
                                case 't':
                                    SeriesFragmentOne.this.namesT.add(name);
                                    break;
                                case 'E':
                                case 'e':
                                    SeriesFragmentOne.this.namesE.add(name);
                                    break;
                                case 'A':
                                case 'a':
                                    SeriesFragmentOne.this.namesA.add(name);
                                    break;
                                case 'M':
                                case 'm':
                                    SeriesFragmentOne.this.namesM.add(name);
                                    break;
                                case 'C':
                                case 'c':
                                    SeriesFragmentOne.this.namesC.add(name);
                                    break;
                                case 'S':
                                case 's':
                                    SeriesFragmentOne.this.namesS.add(name);
                                    break;
                                case 'F':
                                case 'f':
                                    SeriesFragmentOne.this.namesF.add(name);
                            }
                            // For a logo value of "T120img.jpg", this stores "img.jpg" as the logo
                            // and 120 as the count. A short value or non-digit count throws a
                            // runtime exception that escapes the retry loop.
                            SeriesFragmentOne.this.logos.put(name, logo.substring(4, logo.length()));
                            SeriesFragmentOne.this.counts.put(name, Integer.parseInt(logo.substring(1, 4)));
                            // Guards against the same favourite appearing twice in the list.
                            if ((Splashscreen.favoriteSeries.contains(name)) &&
                                    (!SeriesFragmentOne.this.favorites.contains(name))) {
                                SeriesFragmentOne.this.favorites.add(name);
                            }
                        }
                        // Set only after every item has been handled, which stops the loop.
                        done = true;
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
            }
            catch (Exception exception) {
                // Non-JSON failures end every remaining attempt, because this catch sits outside
                // the loop; done stays false.
                exception.printStackTrace();
            }
            return null;
        }

        /**
         * When no attempt succeeded, only the spinner is stopped, and the previous Splashscreen
         * data stays on screen.
         */
        protected void publishSeries(Void result) {
            if (!this.done) {
                SeriesFragmentOne.this.refreshLayout.setRefreshing(false);
                return;
            }
            // A fresh copy is needed because namesT is cleared below, while this list stays the
            // adapter's backing data and the target of search and clicks.
            Splashscreen.seriesGroupT = new ArrayList(SeriesFragmentOne.this.namesT);
            SeriesFragmentOne.this.adapter = new SeriesAddFavoriteActivityAdapter(SeriesFragmentOne.this.getActivity(),
                    Splashscreen.seriesGroupT);
            SeriesFragmentOne.this.listView.setAdapter(SeriesFragmentOne.this.adapter);
            SeriesFragmentOne.this.adapter.notifyDataSetChanged();
            SeriesFragmentOne.this.refreshLayout.setRefreshing(false);
            // Emptied so later taps map positions onto the newly bound full group, even though the
            // search box still shows its text.
            SeriesFragmentOne.this.filteredNames.clear();
            // Publishes the rest of the feed for other screens. Each field gets its own copy, so
            // clearing the buffers afterwards leaves it intact.
            Splashscreen.episodeCounts = new HashMap(SeriesFragmentOne.this.counts);
            Splashscreen.seriesLogos = new HashMap(SeriesFragmentOne.this.logos);
            Splashscreen.allSeries = new ArrayList(SeriesFragmentOne.this.allNames);
            Splashscreen.seriesGroupE = new ArrayList(SeriesFragmentOne.this.namesE);
            Splashscreen.seriesGroupA = new ArrayList(SeriesFragmentOne.this.namesA);
            Splashscreen.seriesGroupF = new ArrayList(SeriesFragmentOne.this.namesF);
            Splashscreen.seriesGroupM = new ArrayList(SeriesFragmentOne.this.namesM);
            Splashscreen.seriesGroupC = new ArrayList(SeriesFragmentOne.this.namesC);
            Splashscreen.seriesGroupS = new ArrayList(SeriesFragmentOne.this.namesS);
            Splashscreen.favoriteSeriesList = new ArrayList(SeriesFragmentOne.this.favorites);
            SeriesFragmentOne.this.counts.clear();
            SeriesFragmentOne.this.logos.clear();
            SeriesFragmentOne.this.favorites.clear();
            SeriesFragmentOne.this.allNames.clear();
            SeriesFragmentOne.this.namesT.clear();
            SeriesFragmentOne.this.namesE.clear();
            SeriesFragmentOne.this.namesA.clear();
            SeriesFragmentOne.this.namesM.clear();
            SeriesFragmentOne.this.namesC.clear();
            SeriesFragmentOne.this.namesS.clear();
            SeriesFragmentOne.this.namesF.clear();
        }

        /**
         * Background-thread step. The params array is the Void array from onRefresh, so the cast
         * succeeds.
         */
        protected Object doInBackground(Object[] params) {
            return fetchSeries((Void[])params);
        }

        /**
         * UI-thread step, run after doInBackground; the result passed on is always null.
         */
        protected void onPostExecute(Object result) {
            publishSeries((Void)result);
        }
    }
}

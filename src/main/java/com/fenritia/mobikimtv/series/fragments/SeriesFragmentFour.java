/*
 * Shows the 'F' category series from Splashscreen.seriesGroupF in a list, with a case-insensitive
 * search box and pull-to-refresh. Tapping a name stores it in SeriesDialogNum.seriesKey and opens
 * SeriesDialogNum. A refresh runs LoadTask: fetchSeries downloads the JSON feed on a background
 * thread, decodes each name and sorts it into per-category lists. publishSeries then runs on the
 * UI thread, copies those lists and maps into Splashscreen's static fields and rebinds the list.
 * The fragment's list and map fields are scratch buffers shared by these two steps, and they are
 * emptied before and after each load.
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
import com.fenritia.mobikimtv.series.adapters.SeriesAddFavoriteEditorAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeriesFragmentFour extends Fragment implements SwipeRefreshLayout.OnRefreshListener
{
    private EditText searchInput;
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    private SeriesAddFavoriteEditorAdapter adapter;
    /**
     * Names that match the current search text. When this list is empty, the click handler indexes
     * Splashscreen.seriesGroupF instead, so it must be cleared whenever the list is rebound to the
     * full group.
     */
    private ArrayList<String> filteredNames = new ArrayList();
    /**
     * Scratch buffers that fetchSeries fills on the background thread and publishSeries copies
     * out; they hold data only between those two calls.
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
     * Both maps are keyed by the decoded series name, so a name repeated later in the feed
     * overwrites the earlier entry's logo and count.
     */
    public Map<String, String> logos = new HashMap();
    public Map<String, Integer> counts = new HashMap();

    /**
     * Hides the soft keyboard only when the activity's focused view is an EditText; otherwise it
     * does nothing.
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
     * Called by the SwipeRefreshLayout when the user pulls down. Each pull starts a new LoadTask,
     * and publishSeries stops the spinner whether the load succeeded or not.
     */
    public void onRefresh() {
        new LoadTask().execute(new Void[0]);
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Binds the adapter directly to Splashscreen.seriesGroupF, so the list shows whatever the last
     * load stored there, then wires up the refresh, click and search listeners.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.series_fragment_four, container, false);
        this.searchInput = (EditText) view.findViewById(R.id.inputSearch_four);
        hideKeyboard(getActivity());
        this.listView = (ListView) view.findViewById(R.id.sample_list_foor);
        this.adapter = new SeriesAddFavoriteEditorAdapter(getActivity(), Splashscreen.seriesGroupF);
        this.listView.setAdapter(this.adapter);
        this.refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        this.refreshLayout.setOnRefreshListener(this);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            // The position is read against whichever list is currently bound: the full group while
            // filteredNames is empty, otherwise the filtered names. For example, after typing
            // "ab", position 0 is the first matching name such as "Cabin", not the first name in
            // the group.
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
            {
                if (SeriesFragmentFour.this.filteredNames.size() == 0) {
                    SeriesDialogNum.seriesKey = Splashscreen.seriesGroupF.get(position);
                } else {
                    SeriesDialogNum.seriesKey = SeriesFragmentFour.this.filteredNames.get(position);
                }
                Intent intent = new Intent(SeriesFragmentFour.this.getActivity(), SeriesDialogNum.class);
                SeriesFragmentFour.this.startActivity(intent);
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

            // Rebuilds filteredNames on every keystroke with a case-insensitive substring test
            // over the whole group, then binds a fresh adapter to it. An emptied box gives a query
            // that every name contains, so the whole group is listed; a query with no match leaves
            // the list empty.
            public void onTextChanged(CharSequence text, int start, int before, int count)
            {
                SeriesFragmentFour.this.filteredNames.clear();
                for (int i = 0; i < Splashscreen.seriesGroupF.size(); i++) {
                    if (Splashscreen.seriesGroupF.get(i).toLowerCase().contains(text.toString().toLowerCase()))
                        SeriesFragmentFour.this.filteredNames.add(Splashscreen.seriesGroupF.get(i));
                }
                SeriesFragmentFour.this.adapter = new SeriesAddFavoriteEditorAdapter(SeriesFragmentFour.this.getActivity(), SeriesFragmentFour.this.filteredNames);
                SeriesFragmentFour.this.listView.setAdapter(SeriesFragmentFour.this.adapter);
            }
        });

        return view;
    }

    /**
     * doInBackground runs fetchSeries off the UI thread, and onPostExecute passes control to
     * publishSeries on the UI thread, so the UI reads the buffers only after the fetch has
     * returned.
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
         * Always returns null; the outcome is reported only through done.
         */
        protected Void fetchSeries(Void[] params) {
            try {
                HttpHelper httpHelper = new HttpHelper();
                // retry, a few times at most, until the response parses as JSON
                for (int tries = 0; !done && HttpHelper.mayTry(tries); tries++)
                    try {
                        // The buffers are cleared at the start of every attempt, not once, because
                        // a JSONException partway through the feed leaves the items read so far in
                        // them.
                        SeriesFragmentFour.this.counts.clear();
                        SeriesFragmentFour.this.logos.clear();
                        SeriesFragmentFour.this.favorites.clear();
                        SeriesFragmentFour.this.allNames.clear();
                        SeriesFragmentFour.this.namesT.clear();
                        SeriesFragmentFour.this.namesE.clear();
                        SeriesFragmentFour.this.namesA.clear();
                        SeriesFragmentFour.this.namesM.clear();
                        SeriesFragmentFour.this.namesC.clear();
                        SeriesFragmentFour.this.namesS.clear();
                        SeriesFragmentFour.this.namesF.clear();
                        // A response that is not a JSON array throws JSONException here, and the
                        // loop tries again. getString on a missing key also throws JSONException,
                        // so one bad item fails the whole attempt.
                        JSONArray items = new JSONArray(httpHelper.request(this.url, 1));
                        for (int i = 0; i < items.length(); i++) {
                            this.currentItem = items.getJSONObject(i);
                            String rawName = this.currentItem.getString("name");
                            String name;
                            // names containing '#' encode each character as '#' followed by four hex digits
                            if (rawName.contains("#")) {
                                // Only '#' and space produce output, and the four hex digits after
                                // each '#' are passed over as ordinary characters. For example,
                                // "#0041#0042 #0043" decodes to "AB C". A '#' with fewer than four
                                // characters after it makes substring throw, which the outer catch
                                // handles.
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
                            SeriesFragmentFour.this.allNames.add(name);
                            // char 0: category, chars 1-3: episode count, the rest: logo
                            String logo = this.currentItem.getString("logo");
                            // The test ignores case. A letter outside these seven puts the name in
                            // no group, although it still goes into allNames, logos and counts. An
                            // empty logo string throws here.
                            switch (logo.charAt(0)) {
                                case 'T':
                                case 't':
                                    SeriesFragmentFour.this.namesT.add(name);
                                    break;
                                case 'E':
                                case 'e':
                                    SeriesFragmentFour.this.namesE.add(name);
                                    break;
                                case 'A':
                                case 'a':
                                    SeriesFragmentFour.this.namesA.add(name);
                                    break;
                                case 'M':
                                case 'm':
                                    SeriesFragmentFour.this.namesM.add(name);
                                    break;
                                case 'C':
                                case 'c':
                                    SeriesFragmentFour.this.namesC.add(name);
                                    break;
                                case 'S':
                                case 's':
                                    SeriesFragmentFour.this.namesS.add(name);
                                    break;
                                case 'F':
                                case 'f':
                                    SeriesFragmentFour.this.namesF.add(name);
                            }
                            // For a logo value of "F012pic.png", this stores "pic.png" as the logo
                            // and 12 as the count, since substring(1, 4) is "012". A value shorter
                            // than four characters, or with non-digits in positions 1 to 3, throws
                            // a runtime exception.
                            SeriesFragmentFour.this.logos.put(name, logo.substring(4, logo.length()));
                            SeriesFragmentFour.this.counts.put(name, Integer.parseInt(logo.substring(1, 4)));
                            // Each favourite name is kept once, even if the feed lists it twice.
                            if ((Splashscreen.favoriteSeries.contains(name)) &&
                                    (!SeriesFragmentFour.this.favorites.contains(name))) {
                                SeriesFragmentFour.this.favorites.add(name);
                            }
                        }
                        // Reached only after every item has parsed, and it also ends the retry
                        // loop.
                        done = true;
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
            }
            catch (Exception exception) {
                // Any exception other than JSONException, whether from the request or a malformed
                // item, leaves the loop here. No further attempt is made and done stays false.
                exception.printStackTrace();
            }
            return null;
        }

        /**
         * On failure, only the spinner stops, and every Splashscreen field keeps its previous
         * contents.
         */
        protected void publishSeries(Void result) {
            if (!this.done) {
                SeriesFragmentFour.this.refreshLayout.setRefreshing(false);
                return;
            }
            // Copied into a new list before the adapter is built on it, because namesF is cleared
            // at the end of this method. The adapter, later searches and clicks all read this
            // copy.
            Splashscreen.seriesGroupF = new ArrayList(SeriesFragmentFour.this.namesF);
            SeriesFragmentFour.this.adapter = new SeriesAddFavoriteEditorAdapter(SeriesFragmentFour.this.getActivity(),
                    Splashscreen.seriesGroupF);
            SeriesFragmentFour.this.listView.setAdapter(SeriesFragmentFour.this.adapter);
            SeriesFragmentFour.this.adapter.notifyDataSetChanged();
            SeriesFragmentFour.this.refreshLayout.setRefreshing(false);
            // Emptied so the click handler indexes the freshly bound full group; the search box
            // keeps its text.
            SeriesFragmentFour.this.filteredNames.clear();
            // Publishes every category and map from the parsed feed, not just this fragment's
            // group. Each is a new copy, which is why the buffers can be cleared right afterwards.
            Splashscreen.episodeCounts = new HashMap(SeriesFragmentFour.this.counts);
            Splashscreen.seriesLogos = new HashMap(SeriesFragmentFour.this.logos);
            Splashscreen.allSeries = new ArrayList(SeriesFragmentFour.this.allNames);
            Splashscreen.seriesGroupT = new ArrayList(SeriesFragmentFour.this.namesT);
            Splashscreen.seriesGroupE = new ArrayList(SeriesFragmentFour.this.namesE);
            Splashscreen.seriesGroupA = new ArrayList(SeriesFragmentFour.this.namesA);
            Splashscreen.seriesGroupM = new ArrayList(SeriesFragmentFour.this.namesM);
            Splashscreen.seriesGroupC = new ArrayList(SeriesFragmentFour.this.namesC);
            Splashscreen.seriesGroupS = new ArrayList(SeriesFragmentFour.this.namesS);
            Splashscreen.favoriteSeriesList = new ArrayList(SeriesFragmentFour.this.favorites);
            SeriesFragmentFour.this.counts.clear();
            SeriesFragmentFour.this.logos.clear();
            SeriesFragmentFour.this.favorites.clear();
            SeriesFragmentFour.this.allNames.clear();
            SeriesFragmentFour.this.namesT.clear();
            SeriesFragmentFour.this.namesE.clear();
            SeriesFragmentFour.this.namesA.clear();
            SeriesFragmentFour.this.namesM.clear();
            SeriesFragmentFour.this.namesC.clear();
            SeriesFragmentFour.this.namesS.clear();
            SeriesFragmentFour.this.namesF.clear();
        }

        /**
         * Runs on the background thread. The raw AsyncTask delivers its arguments as Object[], and
         * the cast holds because onRefresh passes a Void array.
         */
        protected Object doInBackground(Object[] params) {
            return fetchSeries((Void[])params);
        }

        /**
         * Runs on the UI thread once doInBackground returns; result is always null.
         */
        protected void onPostExecute(Object result) {
            publishSeries((Void)result);
        }
    }
}

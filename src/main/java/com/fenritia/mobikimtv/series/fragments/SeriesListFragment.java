/*
 * Shows the series whose logo field starts with m or M in a searchable, swipe-to-refresh list, and
 * reloads the whole series feed. The list binds Splashscreen.seriesGroupM; typing filters it into
 * searchResults, and a tap sets SeriesDialogNum.seriesKey from whichever list is shown and opens
 * that screen. A refresh runs SeriesLoadTask, which parses the feed on a background thread into
 * this fragment's working collections. On success, publishResults replaces every shared
 * Splashscreen series collection, favoriteSeriesList included, and rebinds the list.
 */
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

import com.fenritia.mobikimtv.ListChaines.Splashscreen;
import com.fenritia.mobikimtv.ListChaines.network.HttpHelper;
import com.fenritia.mobikimtv.R;
import com.fenritia.mobikimtv.series.SeriesDialogNum;
import com.fenritia.mobikimtv.series.adapters.SeriesAddFavoriteAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeriesListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private ListView listView;
    private EditText searchInput;
    /**
     * The click handler reads an empty list as no filter; it is cleared on every keystroke and
     * after a publish.
     */
    private ArrayList<String> searchResults = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    /**
     * Replaced rather than updated whenever the search text changes or a load publishes.
     */
    private SeriesAddFavoriteAdapter seriesAdapter;

    /**
     * Every title parsed from the feed, in feed order, duplicates included; published as
     * Splashscreen.allSeries.
     */
    private ArrayList<String> allTitles = new ArrayList<>();
    private ArrayList<String> groupT = new ArrayList<>();
    private ArrayList<String> groupE = new ArrayList<>();
    private ArrayList<String> groupA = new ArrayList<>();
    private ArrayList<String> groupM = new ArrayList<>();
    private ArrayList<String> groupC= new ArrayList<>();
    private ArrayList<String> groupF = new ArrayList<>();
    private ArrayList<String> groupS = new ArrayList<>();
    /**
     * Feed titles also in Splashscreen.favoriteSeries, in feed order and without duplicates;
     * published as favoriteSeriesList.
     */
    private ArrayList<String> favoriteTitles = new ArrayList<>();
    /**
     * Keyed by decoded title, so a title repeated in the feed keeps the last entry's logo and
     * count.
     */
    public Map<String,String> logos = new HashMap<>();
    public Map<String,Integer>  counts= new HashMap<>();


    /**
     * Acts only when the focused view is an EditText; with no focused view nothing happens.
     */
    private void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null && (view instanceof EditText)) {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onRefresh() {
        // A new task per refresh, because an AsyncTask instance executes only once.
        SeriesLoadTask categoriesLoadTask = new SeriesLoadTask();
        categoriesLoadTask.execute();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.series_fragment_five, container, false);

        searchInput = (EditText) rootView.findViewById(R.id.inputSearch_five);
        // Runs while the view is still being built, so it acts only on an EditText the activity
        // already has focused.
        hideKeyboard(getActivity());

        listView = (ListView) rootView.findViewById(R.id.sample_list_five);
        // Wraps Splashscreen.seriesGroupM as it is now; publishResults replaces that list object
        // and so builds a new adapter.
        seriesAdapter = new SeriesAddFavoriteAdapter(getActivity(), Splashscreen.seriesGroupM);
        listView.setAdapter(seriesAdapter);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // After the search text is cleared, the empty query has matched every title, so
                // searchResults mirrors seriesGroupM and both branches pick the same title. A
                // publish empties searchResults while the list shows seriesGroupM, which matches
                // the first branch.
                if (searchResults.size()==0) {
                    SeriesDialogNum.seriesKey=Splashscreen.seriesGroupM.get(position);
                } else {
                    SeriesDialogNum.seriesKey=searchResults.get(position);
                }
                startActivity(new Intent(getActivity(), SeriesDialogNum.class));

            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // clear the array list each time the text changes
                searchResults.clear();

                // append certain terms to the search
                for (int i = 0; i < Splashscreen.seriesGroupM.size(); i++) {
                    // Case-insensitive substring match, for example "ab" matches "Abc"; the empty
                    // string matches every title.
                    if (Splashscreen.seriesGroupM.get(i).toLowerCase().contains(cs.toString().toLowerCase())) {
                        searchResults.add(Splashscreen.seriesGroupM.get(i));
                    }
                }

                // send the search array list to the adapter allowing it to
                // display the search results
                seriesAdapter = new SeriesAddFavoriteAdapter(getActivity(), searchResults);
                listView.setAdapter(seriesAdapter);

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }

        });
        return rootView;

    }



    /**
     * The working lists live on the fragment, not the task, so every load shares them. Each pass
     * of a load clears them first, and publishResults clears them once copied.
     */
    public class SeriesLoadTask extends AsyncTask<Void, Void,Void>{
        /**
         * Same feed FavoritesFragment loads; the response is read as a JSON array of objects
         * holding name and logo strings.
         */
        private String url = "http://series.example/list";

        JSONObject current = null;
        private final String nameKey = "name";
        private final String logoKey = "logo";
        /** Set once a pass parses the whole feed; a load that fails leaves it false. */
        boolean ok = false;
        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a background thread; the parsed data lands in the fragment's fields, and
            // null is always returned.
            return fetchSeries(voids);
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread after fetchSeries finishes.
            publishResults(aVoid);
        }


        /**
         * Each pass starts by clearing every working collection, so a retry never mixes in entries
         * from a failed pass. Per entry it decodes the name, files it into a group, and stores the
         * logo path, the episode count and, if it is a favorite, the title.
         */
        protected Void fetchSeries(Void... voids) {
            try {
                JSONArray jsonArray = null;
                HttpHelper httpHelper = new HttpHelper();
                int tries = 0;

                // Only JSONException loops, retrying a few times at most. Other exceptions end the
                // load through the outer catch, and a load that fails publishes nothing.
                do{
                    try{
                        counts.clear();
                        logos.clear();
                        favoriteTitles.clear();
                        allTitles.clear();
                        groupT.clear();
                        groupE.clear();
                        groupA.clear();
                        groupM.clear();
                        groupC.clear();
                        groupS.clear();
                        groupF.clear();
                        //On passe d'abbord l'adresse au convertisseur et je stock au nveau de jsonString
                        String jsonString = httpHelper.request(url, 1);
                        jsonArray = new JSONArray(jsonString);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Nous commenceons le parsage
                            current = jsonArray.getJSONObject(i);

                            String seriesName = current.getString(nameKey);
                            //Noramalement là pour détecter un caractére Hexa on doit retrouver le caractére # si oui alors on va travailler sur son decodage
                            if (seriesName.contains("#")) {
                                String temp = "";
                                for (int pos = 0; pos < seriesName.length(); pos++)
                                {
                                    //Le point de départ sera # et ses 4 valeurs complétes ensuite la loop continuera
                                    if (seriesName.charAt(pos) == '#') {
                                        //Le nom sera le résultat de ce code qu'explique 2 choses : Un transformateur PoisitionDépart Hexa en INT > Transformateur La valeur obtenue en CHAR
                                        temp = temp + (char) Integer.parseInt(seriesName.substring(pos + 1, pos + 5), 16);
                                    } else if (seriesName.charAt(pos) == ' ') {
                                        temp = temp + " ";
                                    }
                                }
                                seriesName = temp;
                            }
                            //Maintenant on vient de filtrer le nom
                            allTitles.add(seriesName);
                            String logo=current.getString(logoKey);
                            // An empty logo throws here. A first letter outside A, S, M, E, C, F
                            // and T, either case, joins no group but still reaches allTitles,
                            // logos and counts.
                            char c=logo.charAt(0);
                            switch(c){
                                case 'a':
                                case 'A':
                                    groupA.add(seriesName);
                                    break;
                                case 'S':
                                case 's':
                                    groupS.add(seriesName);
                                    break;
                                case 'M':
                                case 'm':
                                    groupM.add(seriesName);
                                    break;
                                case 'E':
                                case 'e':
                                    groupE.add(seriesName);
                                    break;
                                case 'C':
                                case 'c':
                                    groupC.add(seriesName);
                                    break;
                                case 'F':
                                case 'f':
                                    groupF.add(seriesName);
                                    break;
                                case 'T':
                                case 't':
                                    groupT.add(seriesName);
                                    break;
                            }
                            // Example: logo "m012abc" yields path "abc" and count 12 from
                            // Integer.parseInt("012"). Under four characters, substring throws and
                            // the load ends.
                            logos.put(seriesName,logo.substring(4));
                            counts.put(seriesName, Integer.parseInt(logo.substring(1,4)));

                            // Feed order is kept, and the second check stops a repeated title from
                            // being listed twice.
                            if((Splashscreen.favoriteSeries.contains(seriesName)) && !favoriteTitles.contains(seriesName)) {
                                favoriteTitles.add(seriesName);
                            }
                        }
                        // Set only once every entry has parsed, so a JSONException midway leaves
                        // ok false for the retry check.
                        ok = true;
                    }catch(JSONException e){
                        ok = false;
                        e.printStackTrace();
                    }
                }
                while(!ok && HttpHelper.mayTry(++tries));// si c'est mauvaise don recommence
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return null;
        }

        protected void publishResults(Void aVoid) {
            // A failed load only stops the spinner, leaving shared data and the shown list
            // unchanged.
            if (!ok) {
                refreshLayout.setRefreshing(false);
                return;
            }
            // Published before the adapter is built, because the new adapter binds this list
            // object.
            Splashscreen.seriesGroupM = new ArrayList<>(groupM);

            seriesAdapter = new SeriesAddFavoriteAdapter(getActivity(), Splashscreen.seriesGroupM);
            listView.setAdapter(seriesAdapter);
            seriesAdapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
            // The list now shows all of seriesGroupM, so clearing keeps the click handler on its
            // first branch, which matches the rows on screen.
            searchResults.clear();

            Splashscreen.episodeCounts = new HashMap<>(counts);
            Splashscreen.seriesLogos = new HashMap<>(logos);
            Splashscreen.allSeries = new ArrayList<>(allTitles);
            Splashscreen.seriesGroupT = new ArrayList<>(groupT);
            Splashscreen.seriesGroupE = new ArrayList<>(groupE);
            Splashscreen.seriesGroupA = new ArrayList<>(groupA);
            Splashscreen.seriesGroupF = new ArrayList<>(groupF);
            Splashscreen.seriesGroupC = new ArrayList<>(groupC);
            Splashscreen.seriesGroupS = new ArrayList<>(groupS);
            // Rebuilds favoriteSeriesList in feed order; saved favorites the feed lacks drop out
            // of it but stay in favoriteSeries.
            Splashscreen.favoriteSeriesList= new ArrayList<>(favoriteTitles);

            // Clear values
            counts.clear();
            logos.clear();
            favoriteTitles.clear();
            allTitles.clear();
            groupT.clear();
            groupE.clear();
            groupA.clear();
            groupM.clear();
            groupC.clear();
            groupS.clear();
            groupF.clear();
        }


    }

}

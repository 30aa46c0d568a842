/*
 * Shows the favorite series in a searchable, swipe-to-refresh list and reloads them from the
 * series feed. The list is bound to Splashscreen.favoriteSeriesList, which SeriesRowAdapter
 * appends to directly. Typing filters into the static searchResults, and a tap sets
 * SeriesDialogNum.seriesKey from whichever list is shown, then opens that screen. A refresh runs
 * FavoritesLoadTask: fetchSeries parses the feed on a background thread into this fragment's
 * working collections, and publishResults on the UI thread copies them into Splashscreen's shared
 * fields and rebinds the list. needsRefresh, set elsewhere, makes onCreateView start such a load
 * by itself.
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
import android.util.Log;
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
import com.fenritia.mobikimtv.series.adapters.FavoriteSeriesAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private EditText searchInput;
    ListView listView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Static so SeriesRowAdapter can notify it. It is reassigned at each place this fragment sets
     * the list adapter (view creation, a search text change, a publish), so it points at the
     * adapter set most recently here.
     */
    public static FavoriteSeriesAdapter favoritesAdapter;
    /**
     * Static filtered copy of favoriteSeriesList; the click handler treats it being empty as no
     * active filter.
     */
    public static ArrayList<String> searchResults = new ArrayList<>();
    private Activity activity;

    //DATA
    private ArrayList<String> allTitles = new ArrayList<>();
    /**
     * Group lists keyed by the first letter of each entry's logo field, filled by fetchSeries and
     * copied to the matching Splashscreen.seriesGroup lists on publish.
     */
    private ArrayList<String> groupT = new ArrayList<>();
    private ArrayList<String> groupE = new ArrayList<>();
    private ArrayList<String> groupA = new ArrayList<>();
    private ArrayList<String> groupM = new ArrayList<>();
    private ArrayList<String> groupC= new ArrayList<>();
    private ArrayList<String> groupS = new ArrayList<>();
    private ArrayList<String> groupF = new ArrayList<>();
    /**
     * Feed titles that are also in Splashscreen.favoriteSeries, in feed order and without
     * duplicates.
     */
    private ArrayList<String> favoriteTitles = new ArrayList<>();
    /**
     * Title to logo path and title to episode count; a title repeated in the feed keeps its last
     * entry's values.
     */
    public Map<String,String> logos = new HashMap<>();
    public Map<String,Integer>  counts= new HashMap<>();

    /**
     * Set by SeriesRowAdapter after a favorite is added and consumed by the next onCreateView.
     */
    public static boolean needsRefresh = false;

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
       // A new task each time, as an AsyncTask instance executes only once; the task stops the
       // spinner whether it publishes or fails.
       FavoritesLoadTask favoritesLoadTask= new FavoritesLoadTask();
        favoritesLoadTask.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.series_fragment_favoris, container, false);
        activity = getActivity();

         searchInput = (EditText) rootView.findViewById(R.id.inputSearch_favoris);
        hideKeyboard(getActivity());

        listView = (ListView) rootView.findViewById(R.id.sample_list_favoris);
        // Binds the shared list object itself, not a copy, so SeriesRowAdapter's appends show once
        // it notifies this adapter.
        favoritesAdapter = new FavoriteSeriesAdapter(getActivity(), Splashscreen.favoriteSeriesList);
        Log.e("serieFav size",""+Splashscreen.favoriteSeriesList);
        listView.setAdapter(favoritesAdapter);
        favoritesAdapter.notifyDataSetChanged();

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        // Reset before the load starts, so one flagged change triggers one reload.
        if (needsRefresh) {
            needsRefresh=false;
            // post queues the block on the UI thread to run after this method has returned the
            // view, so the spinner and the task start on a built layout.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {

                    refreshLayout.setRefreshing(true);
                    FavoritesLoadTask favoritesLoadTask= new FavoritesLoadTask();
                    favoritesLoadTask.execute();
                }
            });
        }

         listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

             @Override
             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 // An empty query matches every favorite, so both branches then give the same
                 // title. The fallback also covers a publish that cleared searchResults while
                 // search text remained, because the list then shows favoriteSeriesList.
                 if (searchInput.getText().toString().equals("") || searchResults.size() == 0) {
                    SeriesDialogNum.seriesKey = Splashscreen.favoriteSeriesList.get(position);
                 } else {
                    SeriesDialogNum.seriesKey = searchResults.get(position);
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
                for (int i = 0; i < Splashscreen.favoriteSeriesList.size(); i++) {
                    // Case-insensitive substring match, for example "ab" matches "Abc" and "xAB";
                    // an empty query matches every title.
                    if (Splashscreen.favoriteSeriesList.get(i).toLowerCase().contains(cs.toString().toLowerCase())) {
                        searchResults.add(Splashscreen.favoriteSeriesList.get(i));
                    }
                }

                // send the search array list to the adapter allowing it to
                // display the search results
                favoritesAdapter = new FavoriteSeriesAdapter(getActivity(), searchResults);
                listView.setAdapter(favoritesAdapter);
                favoritesAdapter.notifyDataSetChanged();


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


 public class FavoritesLoadTask extends AsyncTask<Void, Void,Void>{

        /**
         * Same feed SeriesListFragment loads; the response is parsed as a JSON array of objects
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
         // Runs on a background thread; results go into the fragment's fields, and the return
         // value is always null.
         return fetchSeries(voids);
     }

     @Override
     protected void onPostExecute(Void aVoid) {
         // Runs on the UI thread once fetchSeries has returned.
         publishResults(aVoid);
     }


     /**
      * Each pass clears every working collection first, so a retried pass never keeps entries from
      * a failed one. For each feed entry it decodes the name, files the title into a group, and
      * records the logo path, the episode count and whether it is a favorite.
      */
     protected Void fetchSeries(Void... voids) {

        try {
            JSONArray jsonArray = null;
            HttpHelper httpHelper = new HttpHelper();
            int tries = 0;

            // Only a JSONException repeats the request, a few times at most. Any other exception,
            // including one from the request, falls to the outer catch and ends the load. A load
            // that fails publishes nothing.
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
                        // An empty logo throws here. A first letter other than A, S, M, E, C, F or
                        // T, in either case, puts the title in no group, though it still enters
                        // allTitles, logos and counts.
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
                        // Example: logo "m012abc" goes to groupM with path "abc" and count 12 from
                        // Integer.parseInt("012"). A logo shorter than four characters throws and
                        // ends the load.
                        logos.put(seriesName,logo.substring(4));
                        counts.put(seriesName, Integer.parseInt(logo.substring(1,4)));

                        // The contains check keeps a favorite listed once even if the feed repeats
                        // its title.
                        if((Splashscreen.favoriteSeries.contains(seriesName)) && !favoriteTitles.contains(seriesName)) {
                            favoriteTitles.add(seriesName);
                        }
                    }
                    // Reached only after every entry parses, so a pass cut short by a
                    // JSONException leaves ok false and the loop may try again.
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
            // A failed load only stops the spinner; Splashscreen's shared data and the displayed
            // list keep their earlier values.
            if (!ok) {
                refreshLayout.setRefreshing(false);
                return;
            }
            // Saved favorites absent from the feed drop out of the displayed list but stay in
            // favoriteSeries.
            Splashscreen.favoriteSeriesList = new ArrayList<>(favoriteTitles);
            // A new adapter is needed because the previous one still wraps the replaced list
            // object.
            favoritesAdapter = new FavoriteSeriesAdapter(getActivity(), Splashscreen.favoriteSeriesList);
            listView.setAdapter(favoritesAdapter);
            favoritesAdapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
            // The list now shows every favorite, so an empty searchResults makes the click handler
            // index favoriteSeriesList even if search text remains.
            searchResults.clear();

            // Copies are published because the working collections are fragment fields reused by
            // the next load, which clears them before each pass.
            Splashscreen.episodeCounts = new HashMap<>(counts);
            Splashscreen.seriesLogos = new HashMap<>(logos);
            Splashscreen.allSeries = new ArrayList<>(allTitles);
            Splashscreen.seriesGroupT = new ArrayList<>(groupT);
            Splashscreen.seriesGroupE = new ArrayList<>(groupE);
            Splashscreen.seriesGroupA = new ArrayList<>(groupA);
            Splashscreen.seriesGroupF = new ArrayList<>(groupF);
            Splashscreen.seriesGroupM = new ArrayList<>(groupM);
            Splashscreen.seriesGroupC = new ArrayList<>(groupC);
            Splashscreen.seriesGroupS = new ArrayList<>(groupS);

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

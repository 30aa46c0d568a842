/*
 * Backs a list view of series titles. Each row shows the title's logo and episode count, looked up
 * by title in Splashscreen.seriesLogos and Splashscreen.episodeCounts, plus a favorite button.
 * Tapping the button adds the title to Splashscreen.favoriteSeries and favoriteSeriesList, then
 * saves the whole favorite set to preferences. It also refreshes FavoritesFragment's current
 * adapter and sets FavoritesFragment.needsRefresh, so that fragment reloads the feed when its view
 * is next built.
 */
package com.fenritia.mobikimtv.series.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.fenritia.mobikimtv.ListChaines.Splashscreen;
import com.fenritia.mobikimtv.R;
import com.fenritia.mobikimtv.series.fragments.FavoritesFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SeriesRowAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Held by reference, so changes the owner makes to this list show after notifyDataSetChanged;
     * a row position indexes straight into it.
     */
    private ArrayList<String> items;
    SharedPreferences prefs;
    Typeface typeface;
    private LayoutInflater inflater;
    SharedPreferences.Editor editor;


    public SeriesRowAdapter(Activity activity, ArrayList<String> items){
        this.activity=activity;
        this.items=items;

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to a title only while the list order
        // is unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Preferences, editor and font are fetched again on every row bind and kept in fields; the
        // click handler reads the editor field at the moment it runs.
        prefs=activity.getSharedPreferences("SharedFavoris",Context.MODE_PRIVATE);
        editor=prefs.edit();
        typeface=Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row keeps its old views, so every view and the click listener are set again
        // below; the new listener captures this position's title s, replacing the one from the
        // row's earlier use.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_row_series, null);

        //valeurs de ma liste
        ImageView thumbNail = (ImageView) convertView.findViewById(R.id.thumbnail);

        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView nums=(TextView) convertView.findViewById(R.id.nums);
        Button btnFav= (Button) convertView.findViewById(R.id.bFav);

        final String s = items.get(position);
        // load the series logo into the thumbnail
        Picasso.with(activity).load(Splashscreen.seriesLogos.get(s)).into(thumbNail);
        title.setText(s);
        title.setTypeface(typeface);
        // A title missing from episodeCounts shows the text "null" after the label, because
        // String.valueOf receives a null Integer.
        nums.setText(" مجموع الحلقات المتوفرة :"+String.valueOf(Splashscreen.episodeCounts.get(s)));
        btnFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // favoriteSeries is the duplicate check. A title already in it only gets the
                // "déjà ajoutée" toast.
                if(!Splashscreen.favoriteSeries.contains(s)){
                    Splashscreen.favoriteSeries.add(s);
                    Splashscreen.favoriteSeriesList.add(s);
                    // A fresh set holding every favorite is written, so the stored value is always
                    // the full collection, not just the title added now.
                    Set<String> serie=new HashSet<>();
                    serie.addAll(Splashscreen.favoriteSeries);
                    editor.putStringSet("favoris_series",serie);
                    // commit writes synchronously before the toast and refresh below run.
                    editor.commit();
                   // When FavoritesFragment's adapter is built over favoriteSeriesList, notifying
                   // it shows the new favorite without a reload.
                   FavoritesFragment.favoritesAdapter.notifyDataSetChanged();
                    notifyDataSetChanged();
                    Toast.makeText(activity.getApplication(), s+" ajoutée",
                            Toast.LENGTH_SHORT).show();
                    // Read and reset by FavoritesFragment.onCreateView, which then starts a full
                    // reload of the feed.
                    FavoritesFragment.needsRefresh=true;

                }
                else{
                    Toast.makeText(activity.getApplication(), s+" déjà ajoutée",
                            Toast.LENGTH_SHORT).show();
                }


            }
        });


        return convertView;
    }

}

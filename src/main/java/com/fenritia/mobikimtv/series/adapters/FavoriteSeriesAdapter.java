/*
 * Lists the user's favorite series as rows and lets each be removed with one tap. Each row is
 * built from its name alone: Picasso loads the logo found in Splashscreen.seriesLogos, and the
 * episode count comes from Splashscreen.episodeCounts. The row button removes the name from
 * Splashscreen.favoriteSeries, Splashscreen.favoriteSeriesList and
 * FavoritesFragment.searchResults. It then saves what is left of favoriteSeries to the
 * "SharedFavoris" preferences under "favoris_series", redraws this list and raises
 * FavoritesFragment.needsRefresh.
 */
package com.fenritia.mobikimtv.series.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;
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

public class FavoriteSeriesAdapter extends BaseAdapter{

    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<String> items;
    Typeface typeface;
    /**
     * Reassigned on every getView call; a tapped listener reads the field at click time, so it
     * uses the editor from the latest row bound, not from its own row.
     */
    SharedPreferences.Editor editor;
    SharedPreferences preferences;

    public FavoriteSeriesAdapter(Activity activity, ArrayList<String> items) {
        this.activity = activity;
        this.items = items;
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
        // The position doubles as the id, so ids shift once an earlier row is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        preferences = activity.getSharedPreferences("SharedFavoris", Context.MODE_PRIVATE);
        editor = preferences.edit();
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");

        if(inflater == null)
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates only when the list offers no recycled row; every view below is rebound each
        // call, so a reused row never keeps another series' title, count or listener.
        if(convertView == null)
            convertView = inflater.inflate(R.layout.list_row_favoris_series, null);

        final ImageView imageView = (ImageView) convertView.findViewById(R.id.thumbnail_fav);
        TextView textView = (TextView) convertView.findViewById(R.id.title_fav);
        TextView numsTextView = (TextView) convertView.findViewById(R.id.nums_fav);
        Button bfav = (Button) convertView.findViewById(R.id.bFav_fav);

        final String seriesName = items.get(position);

        Picasso.with(activity).load(Splashscreen.seriesLogos.get(seriesName)).into(imageView);

        textView.setText(seriesName);
        textView.setTypeface(typeface);
        numsTextView.setText(" مجموع الحلقات المتوفرة :"+String.valueOf(Splashscreen.episodeCounts.get(seriesName)));
        // Prints the whole episodeCounts map for every row bound, not just this series' entry.
        Log.e("numSeries size",""+Splashscreen.episodeCounts);
        bfav.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Remove the series from the favorites and persist the remaining ones
                Splashscreen.favoriteSeries.remove(seriesName);
                Splashscreen.favoriteSeriesList.remove(seriesName);
                FavoritesFragment.searchResults.remove(seriesName);
                // A fresh HashSet is stored so the editor receives a snapshot of the remaining
                // favorites rather than the live collection; removing an absent name changes
                // nothing and just rewrites the same set.
                Set<String> favoris = new HashSet<>();
                favoris.addAll(Splashscreen.favoriteSeries);
                editor.putStringSet("favoris_series",favoris);
                editor.commit();
                notifyDataSetChanged();
                Toast.makeText(activity.getApplication(), seriesName + " supprimée", Toast.LENGTH_SHORT).show();

                // Raised on every tap, after the prefs write, so the favorites screen rebuilds
                // from the updated collections.
                FavoritesFragment.needsRefresh = true;

            }
        });


        return convertView;
    }
}

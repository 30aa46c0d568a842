/*
 * Builds rows of logo, title and episode count from a list of series names, each row with a button
 * that adds the series to the favorites. Picasso loads the logo from Splashscreen.seriesLogos, and
 * the count comes from Splashscreen.episodeCounts, both keyed by name. A tap on a new name adds it
 * to Splashscreen.favoriteSeries and favoriteSeriesList and saves the whole favoriteSeries set
 * under "favoris_series" in the "SharedFavoris" preferences. It then refreshes FavoritesFragment's
 * adapter and this one. The toasts here omit the series name.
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

public class SeriesAddFavoriteLoggingAdapter extends BaseAdapter{

    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<String> items;
    Typeface typeface;
    SharedPreferences.Editor editor;
    /**
     * Reassigned per getView; a click uses the editor the field holds at that moment, not the one
     * from its own row.
     */
    SharedPreferences preferences;

    public SeriesAddFavoriteLoggingAdapter(Activity activity, ArrayList<String> items) {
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
        // Returns the position as id, so ids are not tied to a series.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        preferences = activity.getSharedPreferences("SharedFavoris", Context.MODE_PRIVATE);
        editor = preferences.edit();
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");

        if(inflater == null)
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates only without a recycled row; the binding below overwrites all recycled content.
        if(convertView == null)
            convertView = inflater.inflate(R.layout.list_row_series, null);

        final ImageView imageView = (ImageView) convertView.findViewById(R.id.thumbnail);
        TextView textView = (TextView) convertView.findViewById(R.id.title);
        TextView numsTextView = (TextView) convertView.findViewById(R.id.nums);
        Button bfav = (Button) convertView.findViewById(R.id.bFav);

        final String seriesName = items.get(position);

        Picasso.with(activity).load(Splashscreen.seriesLogos.get(seriesName)).into(imageView);
        textView.setText(seriesName);
        // Only names starting with a lowercase x are written to the error log; other rows log
        // nothing.
        if(seriesName.startsWith("x"))
            Log.e("oooooo",seriesName);

        textView.setTypeface(typeface);
        // A count of 9 displays as the label followed by 9.
        numsTextView.setText(" مجموع الحلقات المتوفرة :"+String.valueOf(Splashscreen.episodeCounts.get(seriesName)));
        bfav.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                //     إضافة  المسلسل للمفضلة
                if(!Splashscreen.favoriteSeries.contains(seriesName))
                {
                    // Reached only for a name absent from favoriteSeries, so repeated taps add
                    // nothing twice.
                    Splashscreen.favoriteSeries.add(seriesName);
                    Splashscreen.favoriteSeriesList.add(seriesName);
                    // Saves a fresh copy holding every favorite, so the editor gets a snapshot and
                    // not the live collection.
                    Set<String> favoris = new HashSet<>();
                    favoris.addAll(Splashscreen.favoriteSeries);
                    editor.putStringSet("favoris_series",favoris);
                    editor.commit();
                    FavoritesFragment.favoritesAdapter.notifyDataSetChanged();
                    notifyDataSetChanged();
                    // Unlike the row title, the message carries no series name.
                    Toast.makeText(activity.getApplication(), "ajoutée", Toast.LENGTH_SHORT).show();
                    // Marks FavoritesFragment as needing a refresh.
                    FavoritesFragment.needsRefresh = true;

                }
                else
                    Toast.makeText(activity.getApplication(),"déjà ajoutée", Toast.LENGTH_SHORT).show();
            }
        });


        return convertView;
    }
}

/*
 * Shows series names as rows of logo, title and episode count, each with an add-to-favorites
 * button. Every lookup is keyed by the row's name: Splashscreen.seriesLogos supplies the image
 * that Picasso loads, and Splashscreen.episodeCounts supplies the count. Tapping the button grows
 * Splashscreen.favoriteSeries and favoriteSeriesList and writes the full favoriteSeries set to the
 * "SharedFavoris" preferences under "favoris_series". It then notifies FavoritesFragment's adapter
 * and this adapter, and sets FavoritesFragment.needsRefresh. If the name is already present, the
 * tap only shows a toast.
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

public class SeriesAddFavoriteAdapter extends BaseAdapter{

    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<String> items;
    Typeface typeface;
    /**
     * Set anew on every getView call; the listener reads it only at click time, so it holds the
     * editor from the last row bound.
     */
    SharedPreferences.Editor editor;
    SharedPreferences preferences;

    public SeriesAddFavoriteAdapter(Activity activity, ArrayList<String> items) {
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
        // Uses the position as id, so an id names a slot, not a series.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        preferences = activity.getSharedPreferences("SharedFavoris", Context.MODE_PRIVATE);
        editor = preferences.edit();
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");

        if(inflater == null)
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // New rows are inflated only when none is recycled; the binding below always overwrites
        // the recycled contents.
        if(convertView == null)
            convertView = inflater.inflate(R.layout.list_row_series, null);

        final ImageView imageView = (ImageView) convertView.findViewById(R.id.thumbnail);
        TextView textView = (TextView) convertView.findViewById(R.id.title);
        TextView numsTextView = (TextView) convertView.findViewById(R.id.nums);
        Button bfav = (Button) convertView.findViewById(R.id.bFav);

        final String seriesName = items.get(position);

        Picasso.with(activity).load(Splashscreen.seriesLogos.get(seriesName)).into(imageView);

        textView.setText(seriesName);
        textView.setTypeface(typeface);
        // For a series whose count is 7, the text is the label followed by 7.
        numsTextView.setText(" مجموع الحلقات المتوفرة :"+String.valueOf(Splashscreen.episodeCounts.get(seriesName)));
        bfav.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                //     إضافة  المسلسل للمفضلة
                if(!Splashscreen.favoriteSeries.contains(seriesName))
                {
                    // Only runs for a name not yet in favoriteSeries, which keeps both favorite
                    // collections free of duplicates.
                    Splashscreen.favoriteSeries.add(seriesName);
                    Splashscreen.favoriteSeriesList.add(seriesName);
                    // A new set holds every current favorite, so the saved value replaces the old
                    // set rather than aliasing the live collection.
                    Set<String> favoris = new HashSet<>();
                    favoris.addAll(Splashscreen.favoriteSeries);
                    editor.putStringSet("favoris_series",favoris);
                    editor.commit();
                    FavoritesFragment.favoritesAdapter.notifyDataSetChanged();
                    notifyDataSetChanged();
                    Toast.makeText(activity.getApplication(), seriesName + " ajoutée", Toast.LENGTH_SHORT).show();
                    // Set last, after the write and both adapter refreshes, so the fragment
                    // rebuilds from data already saved.
                    FavoritesFragment.needsRefresh = true;

                }
                else
                    Toast.makeText(activity.getApplication(), seriesName + " déjà ajoutée", Toast.LENGTH_SHORT).show();
            }
        });


        return convertView;
    }
}

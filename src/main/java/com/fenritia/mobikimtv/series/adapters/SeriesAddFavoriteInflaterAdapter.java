/*
 * Turns a list of series names into rows that show a logo, title and episode count, each with a
 * favorite button. The row name keys both Splashscreen.seriesLogos, whose entry Picasso loads, and
 * Splashscreen.episodeCounts for the count. On a tap, a name not yet in
 * Splashscreen.favoriteSeries is added there and to favoriteSeriesList. The whole favoriteSeries
 * set is then written to "favoris_series" in the "SharedFavoris" preferences, both
 * FavoritesFragment's adapter and this one are notified, and FavoritesFragment.needsRefresh is
 * set. Otherwise only an already-added toast appears.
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

public class SeriesAddFavoriteInflaterAdapter extends BaseAdapter{

    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<String> items;
    Typeface typeface;
    /**
     * Overwritten every time a row is bound; clicks use whatever editor the field holds when
     * tapped.
     */
    SharedPreferences.Editor editor;
    SharedPreferences preferences;

    public SeriesAddFavoriteInflaterAdapter(Activity activity, ArrayList<String> items) {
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
        // Position stands in as the id, so ids do not follow a series if items reorder.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        preferences = activity.getSharedPreferences("SharedFavoris", Context.MODE_PRIVATE);
        editor = preferences.edit();
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");

        if(inflater == null)
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflation happens only without a recycled row; the code below resets every view it
        // touches either way.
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
        // For a count of 5 the line reads the label then 5.
        numsTextView.setText(" مجموع الحلقات المتوفرة :"+String.valueOf(Splashscreen.episodeCounts.get(seriesName)));

        bfav.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                //     إضافة  المسلسل للمفضلة
                if(!Splashscreen.favoriteSeries.contains(seriesName))
                {
                    // Guarded by the membership test, so both favorite collections get each name
                    // at most once.
                    Splashscreen.favoriteSeries.add(seriesName);
                    Splashscreen.favoriteSeriesList.add(seriesName);
                    // Copying into a new HashSet gives the editor a full snapshot of current
                    // favorites, not the collection that later taps will grow.
                    Set<String> favoris = new HashSet<>();
                    favoris.addAll(Splashscreen.favoriteSeries);
                    editor.putStringSet("favoris_series",favoris);
                    editor.commit();

                    // Redraws the favorites screen's list directly, then this one.
                    FavoritesFragment.favoritesAdapter.notifyDataSetChanged();
                    notifyDataSetChanged();

                    Toast.makeText(activity.getApplication(), seriesName + " ajoutée", Toast.LENGTH_SHORT).show();
                    FavoritesFragment.needsRefresh = true;


                }
                else
                    Toast.makeText(activity.getApplication(), seriesName + " déjà ajoutée", Toast.LENGTH_SHORT).show();
            }
        });


        return convertView;
    }
}

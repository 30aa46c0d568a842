/*
 * Presents series names as rows with logo, title and episode count, plus a button that marks the
 * series as a favorite. The logo comes through Picasso from Splashscreen.seriesLogos, and the
 * count from Splashscreen.episodeCounts, both looked up by name. A tap on a name not yet in
 * Splashscreen.favoriteSeries adds it there and to favoriteSeriesList. It then persists the whole
 * favoriteSeries set under "favoris_series" in the "SharedFavoris" preferences and refreshes
 * FavoritesFragment's adapter and this one. Repeat taps only produce an already-added toast.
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

public class SeriesAddFavoriteEditorAdapter extends BaseAdapter{

    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<String> items;
    Typeface typeface;
    /**
     * Refreshed in each getView; a click reads the field as it stands then, so it uses the newest
     * editor rather than the one from its own binding.
     */
    SharedPreferences.Editor editor;
    SharedPreferences preferences;

    public SeriesAddFavoriteEditorAdapter(Activity activity, ArrayList<String> items) {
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
        // Ids equal positions and move when the backing list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        preferences = activity.getSharedPreferences("SharedFavoris", Context.MODE_PRIVATE);
        editor = preferences.edit();
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");

        if(inflater == null)
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Recycled rows skip inflation; all views below are rebound so no stale title, count, logo
        // or listener survives.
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
        // A count of 30 renders as the fixed label followed by 30.
        numsTextView.setText(" مجموع الحلقات المتوفرة :"+String.valueOf(Splashscreen.episodeCounts.get(seriesName)));
        bfav.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                //     إضافة  المسلسل للمفضلة
                if(!Splashscreen.favoriteSeries.contains(seriesName))
                {
                    // Only reached for a name missing from favoriteSeries, so a series is never
                    // listed twice.
                    Splashscreen.favoriteSeries.add(seriesName);
                    Splashscreen.favoriteSeriesList.add(seriesName);
                    // The saved set is built fresh from all favorites, so the stored value is a
                    // snapshot and not the live collection.
                    Set<String> favoris = new HashSet<>();
                    favoris.addAll(Splashscreen.favoriteSeries);
                    editor.putStringSet("favoris_series",favoris);
                    editor.commit();

                    // The favorites screen's adapter is notified directly, alongside this one, so
                    // both redraw against the new contents.
                    FavoritesFragment.favoritesAdapter.notifyDataSetChanged();
                    notifyDataSetChanged();
                    Toast.makeText(activity.getApplication(), seriesName + " ajoutée", Toast.LENGTH_SHORT).show();

                    // Signals FavoritesFragment that its data changed.
                    FavoritesFragment.needsRefresh = true;




                }
                else
                    Toast.makeText(activity.getApplication(), seriesName + " déjà ajoutée", Toast.LENGTH_SHORT).show();
            }
        });


        return convertView;
    }
}

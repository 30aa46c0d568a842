/*
 * Binds a list of series names to rows showing logo, title and episode count, each with a button
 * that adds that series to the favorites. Picasso loads logos from Splashscreen.seriesLogos, and
 * counts come from Splashscreen.episodeCounts, both looked up by the row's name. A tap appends the
 * name to Splashscreen.favoriteSeries and favoriteSeriesList and saves the whole favoriteSeries
 * set under "favoris_series" in the "SharedFavoris" preferences. It then refreshes
 * FavoritesFragment's adapter and this one, and sets FavoritesFragment.needsRefresh. A name
 * already in favoriteSeries only shows an already-added toast.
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

public class SeriesAddFavoriteActivityAdapter extends BaseAdapter{

    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<String> items;
    Typeface typeface;
    /**
     * Recreated in each getView; click handlers read it when tapped, so they commit through
     * whichever editor was made last.
     */
    SharedPreferences.Editor editor;
    SharedPreferences preferences;

    public SeriesAddFavoriteActivityAdapter(Activity activity, ArrayList<String> items) {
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
        // Row ids are plain positions and are not stable if items changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        preferences = activity.getSharedPreferences("SharedFavoris", Context.MODE_PRIVATE);
        editor = preferences.edit();
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");

        if(inflater == null)
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row skips inflation, which is why all text, image and listener values are set
        // again below.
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
        // With a count of 12 the row shows the fixed label followed by 12.
        numsTextView.setText(" مجموع الحلقات المتوفرة :"+String.valueOf(Splashscreen.episodeCounts.get(seriesName)));
        bfav.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                //     إضافة  المسلسل للمفضلة
                if(!Splashscreen.favoriteSeries.contains(seriesName))
                {
                    // Reached only when the name is not a favorite yet, so repeated taps never add
                    // it twice to either collection.
                    Splashscreen.favoriteSeries.add(seriesName);
                    Splashscreen.favoriteSeriesList.add(seriesName);
                    // Copies into a new HashSet so the stored value is a snapshot of all
                    // favorites, not the live collection.
                    Set<String> favoris = new HashSet<>();
                    favoris.addAll(Splashscreen.favoriteSeries);
                    editor.putStringSet("favoris_series",favoris);
                    editor.commit();

                    // Refreshes the favorites screen's adapter directly as well as this list, so
                    // both redraw against the grown collections.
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

/*
 * Shows the current favorites in rows built from list_row_favoris: a thumbnail, a Roboto Light
 * title and a button that removes the channel. A tap clears the channel's favorite flag and
 * removes it from Splashscreen.favoriteChannelKeys (by lowercased name),
 * Splashscreen.favoriteChannelList and FavorisFragment.favorites. The remaining key set is then
 * saved under "favoris" in "SharedFavoris". The editor comes from getView, so a row must be bound
 * before its button writes anything. Afterwards this adapter is notified and
 * FavorisFragment.needsRefresh is set.
 */
package com.fenritia.mobikimtv.ListChaines.adapters;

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
import com.fenritia.mobikimtv.ChannelList;
import com.fenritia.mobikimtv.ListChaines.Splashscreen;
import com.fenritia.mobikimtv.R;
import com.fenritia.mobikimtv.channels.FavorisFragment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FavoritesListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<ChannelList.Channel> channels;
    /**
     * Replaced on each bind. The handler writes through the editor currently held by the field.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    Typeface typeface;


    public FavoritesListAdapter(Activity activity, List<ChannelList.Channel> channels) {
        this.activity = activity;
        this.channels = channels;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int location) {
        return channels.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids move as favorites are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Fetched for every row; the typeface is loaded from the assets each time.
        prefs = activity.getSharedPreferences("SharedFavoris", Context.MODE_PRIVATE);
        editor = prefs.edit();
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This adapter uses the favorites row layout and its "_fav" view ids. A row is inflated
        // only when no recycled row is available.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_row_favoris, null);

        ImageView thumbNail = (ImageView) convertView.findViewById(R.id.thumbnail_fav);
        TextView title = (TextView) convertView.findViewById(R.id.title_fav);
        final Button favoris = (Button) convertView.findViewById(R.id.bFav_fav);

        final ChannelList.Channel channel = channels.get(position);

        Picasso.with(activity)
                .load(channel.imageUrl)
                .into(thumbNail);
        title.setText(channel.name);
        title.setTypeface(typeface);

        // There is no membership check, so every tap runs the removal. A second tap finds nothing
        // to remove, but it still rewrites the preferences and shows the toast again.
        favoris.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           //remove channel from favorites
                                           channel.favorite = false;
                                           Splashscreen.favoriteChannelKeys.remove(channel.name.toLowerCase());
                                           // List.remove(Object) drops at most the first element
                                           // equal to the channel, and does nothing if it is
                                           // absent.
                                           Splashscreen.favoriteChannelList.remove(channel);
                                           FavorisFragment.favorites.remove(channel);
                                           Set<String> s = new HashSet<>();
                                           // The remaining keys are copied into a new set and
                                           // committed synchronously.
                                           s.addAll(Splashscreen.favoriteChannelKeys);
                                           editor.putStringSet("favoris", s);
                                           editor.commit();
                                           // The row disappears only if this adapter's channels
                                           // list is one of the lists just modified; otherwise it
                                           // stays on screen with favorite set to false.
                                           notifyDataSetChanged();
                                           Toast.makeText(activity.getApplication(), channel.name + " supprimée", Toast.LENGTH_SHORT).show();
                                           FavorisFragment.needsRefresh = true;

                                       }
                                   }

        );
        return convertView;

    }
}

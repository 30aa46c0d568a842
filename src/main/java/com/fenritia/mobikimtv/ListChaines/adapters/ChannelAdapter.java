/*
 * Binds each channel of a list to a row showing its thumbnail, loaded through Picasso, and its
 * name in a light font, with a button that marks the channel as a favorite. A click adds the
 * lower-cased name to the shared key collection in Splashscreen and the channel to its favorite
 * list. It then writes the keys to private preferences, refreshes both this list and the favorites
 * screen's adapter, and sets the flag that makes that screen reload the next time it creates its
 * view.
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
import com.fenritia.mobikimtv.ListChaines.Splashscreen;
import com.fenritia.mobikimtv.R;
import com.fenritia.mobikimtv.ChannelList;
import com.fenritia.mobikimtv.channels.FavorisFragment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChannelAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<ChannelList.Channel> channels;

    /**
     * Reassigned on every getView call, and the click listeners read these fields when they fire,
     * so a click uses the editor from the latest row bound.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    Typeface typeface;

    public ChannelAdapter(Activity activity, List<ChannelList.Channel> channels) {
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
        // The row position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        prefs = activity.getSharedPreferences("SharedFavoris", Context.MODE_PRIVATE);
        editor = prefs.edit();

        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused as is. Its views are rebound below, and its button's new
        // listener replaces the one set for the earlier channel.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_row, null);

        ImageView thumbNail = (ImageView) convertView.findViewById(R.id.thumbnail);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        Button b = (Button)convertView.findViewById(R.id.bFav);

        // getting channel data for the row
        final ChannelList.Channel channel = channels.get(position);

        // thumbnail image
        Picasso.with(activity).load(channel.imageUrl).into(thumbNail);

        // Channel name
        title.setText(channel.name);

        title.setTypeface(typeface);

        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Keys are lower-cased names, so names differing only in case count as one
                // favorite, and a second click only shows a toast.
                if (!Splashscreen.favoriteChannelKeys.contains(channel.name.toLowerCase())) {
                    channel.favorite = true;
                    Splashscreen.favoriteChannelKeys.add(channel.name.toLowerCase());
                    Splashscreen.favoriteChannelList.add(channel);
                    // The preference is written from a fresh set holding every current key rather
                    // than from the live collection. commit writes it synchronously before the
                    // refresh calls below, which rely on the favorites screen having already built
                    // its static adapter.
                    Set<String> set = new HashSet<String>();
                    set.addAll(Splashscreen.favoriteChannelKeys);
                    editor.putStringSet("favoris", set);
                    editor.commit();
                    FavorisFragment.adapter.notifyDataSetChanged();
                    notifyDataSetChanged();
                    Toast.makeText(activity.getApplication(), channel.name + " ajoutée", Toast.LENGTH_SHORT).show();
                    FavorisFragment.needsRefresh = true;
                } else {
                    Toast.makeText(activity.getApplication(), channel.name + " déjà ajoutée", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return convertView;
    }

}

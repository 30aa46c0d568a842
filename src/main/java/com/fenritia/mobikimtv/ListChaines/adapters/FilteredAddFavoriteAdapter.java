/*
 * Adapts a channel list to rows with a thumbnail, a Roboto Light name and a button that adds the
 * channel to the favorites. An add sets channel.favorite, appends the lowercased name to
 * Splashscreen.favoriteChannelKeys and the channel to Splashscreen.favoriteChannelList, then
 * writes all names under "favoris" in the "SharedFavoris" preferences. That write uses the editor
 * field that getView assigns, so binding has to happen before any click. This list and
 * FavorisFragment.adapter are both refreshed, and FavorisFragment.needsRefresh is set.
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

public class FilteredAddFavoriteAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<ChannelList.Channel> channels;
    /**
     * getView overwrites these on every call. A click uses whichever editor was assigned most
     * recently.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    Typeface typeface;


    public FilteredAddFavoriteAdapter(Activity activity, List<ChannelList.Channel> channels) {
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
        // Ids are positions, so they are only meaningful for the list as it currently stands.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Looked up per bind; the font asset is decoded again each time.
        prefs = activity.getSharedPreferences("SharedFavoris", Context.MODE_PRIVATE);
        editor = prefs.edit();
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");

        // The inflater is resolved on the first bind and cached in the field.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only a missing convertView causes list_row to be inflated, with no parent; recycled rows
        // are refilled below.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_row, null);

        ImageView thumbNail = (ImageView) convertView.findViewById(R.id.thumbnail);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        Button favoris = (Button) convertView.findViewById(R.id.bFav);

        final ChannelList.Channel channel = channels.get(position);

        Picasso.with(activity)
                .load(channel.imageUrl)
                .into(thumbNail);
        title.setText(channel.name);
        title.setTypeface(typeface);

        // The new listener replaces the recycled one, so the button always refers to the channel
        // bound at this position.
        favoris.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           // The test is on the lowercased name. "M6" is stored as
                                           // "m6", so a later tap on "M6" shows the already-added
                                           // toast and changes nothing.
                                           if (!Splashscreen.favoriteChannelKeys.contains(channel.name.toLowerCase())) {
                                               //add channel to favorites
                                               channel.favorite = true;
                                               Splashscreen.favoriteChannelKeys.add(channel.name.toLowerCase());
                                               Splashscreen.favoriteChannelList.add(channel);
                                               // The keys are copied into a separate set before
                                               // storing, so later edits to the static set do not
                                               // reach the saved one. The commit is synchronous.
                                               Set<String> s = new HashSet<>();
                                               s.addAll(Splashscreen.favoriteChannelKeys);
                                               editor.putStringSet("favoris", s);
                                               editor.commit();
                                               // FavorisFragment.adapter must be assigned by this
                                               // point, because it is dereferenced directly.
                                               FavorisFragment.adapter.notifyDataSetChanged();
                                               notifyDataSetChanged();
                                               Toast.makeText(activity.getApplication(), channel.name + " ajoutée", Toast.LENGTH_SHORT).show();
                                               FavorisFragment.needsRefresh = true;
                                           } else {
                                               Toast.makeText(activity.getApplication(), channel.name + " déjà ajoutée", Toast.LENGTH_SHORT).show();
                                           }
                                       }
                                   }

        );
        return convertView;

    }
}

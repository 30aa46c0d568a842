package com.android.quavivan;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenritia.mobikimtv.R;

public class ArticleAdapter extends ArrayAdapter<Article> {

    private int layoutResId;
    private ImageLoader imageLoader;
    private LayoutInflater inflater;

    private static class ViewHolder {

        private TextView linkView;
        private TextView dateView;
        private TextView titleView;
        private TextView contentView;
        private ImageView previewView;
    }

    public ArticleAdapter(Context context, int resource) {
        super(context, resource);

        layoutResId = resource;
        imageLoader = new ImageLoader();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void loadImage(String url, final ImageView imageView) {

        // A recycled row may be shown for another article by the time a download ends
        imageView.setTag(url);
        Bitmap bitmap = imageLoader.loadBitmap(url, new ImageLoader.BitmapCallback() {
            @Override
            public void onBitmapLoaded(String url, Bitmap bitmap) {
                if (!url.equals(imageView.getTag()))
                    return;
                imageView.setImageBitmap(bitmap);
                imageView.animate().alpha(1f).start();
            }
        });

        if(bitmap == null)
            imageView.setAlpha(0f);
        else {
            imageView.setImageBitmap(bitmap);
            imageView.setAlpha(1f);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, null);

            holder = new ViewHolder();

            holder.linkView = (TextView) convertView.findViewById(R.id.link);
            holder.dateView = (TextView) convertView.findViewById(R.id.date);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.contentView = (TextView) convertView.findViewById(R.id.content);
            holder.previewView = (ImageView) convertView.findViewById(R.id.preview);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        Article article = getItem(position);

        if(article != null) {

            holder.linkView.setText(article.getLink());
            holder.dateView.setText(article.getDate());
            holder.titleView.setText(article.getTitle());
            holder.contentView.setText(article.getContent());

            loadImage(article.getPreview(), holder.previewView);
        }

        return convertView;
    }
}

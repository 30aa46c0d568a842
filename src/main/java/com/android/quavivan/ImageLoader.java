package com.android.quavivan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ImageLoader {

    public interface BitmapCallback {

        void onBitmapLoaded(String url, Bitmap bitmap);
    }

    private Map<String, Bitmap> bitmapCache;

    public ImageLoader() {
        bitmapCache = new HashMap<>();
    }

    public Bitmap loadBitmap(String url, BitmapCallback callback) {
        Bitmap bmp = bitmapCache.get(url);
        if (bmp == null)
            new BitmapLoadTask(callback).execute(url);

        return bmp;
    }

    private class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {

        private BitmapCallback callback;
        private String url;

        private BitmapLoadTask(BitmapCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            url = urls[0];
            Bitmap bitmap = null;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            bitmapCache.put(url, bitmap);
            callback.onBitmapLoaded(url, bitmap);
        }

    }
}

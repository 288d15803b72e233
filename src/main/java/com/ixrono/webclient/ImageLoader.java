/*
 * A fixed pool of three threads means at most three downloads run at once; each one decodes the
 * image, caches it by URL and posts it to the main looper. viewUrls holds the latest URL asked for
 * each view, and a posted bitmap is applied only while the view still wants that URL.
 */
package com.ixrono.webclient;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.alvetix.publics.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows list images from http URLs: the default image first, then the downloaded bitmap, which is
 * kept in memory for the next time the same URL is shown.
 */
public class ImageLoader {
    private final int defaultImageResId;
    private final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    // The last URL asked for each view; a recycled row's view must not get an older row's image.
    private final Map<ImageView, String> viewUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context, int defaultImageResId) {
        this.defaultImageResId = defaultImageResId;
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        // This is recorded before the cache check, so even a cache hit overrides any download
        // still pending for this view.
        viewUrls.put(imageView, url);
        Bitmap bitmap = cache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        // This replaces whatever a recycled view last showed until the download arrives.
        imageView.setImageResource(defaultImageResId);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap loaded = LoadBitmap(url);
                if (loaded == null)
                    return;
                cache.put(url, loaded);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: a view asks for A, is recycled and asks for B before A arrives.
                        // The map now holds B, so A is cached but not shown.
                        if (url.equals(viewUrls.get(imageView)))
                            imageView.setImageBitmap(loaded);
                    }
                });
            }
        });
    }

    private Bitmap LoadBitmap(String url) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(15000);
            con.setReadTimeout(20000);
            InputStream is = con.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (Exception e) {
            Logger.e("ImageLoader", e.getMessage());
            return null;
        }
    }
}

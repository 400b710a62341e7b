/*
 * Both objects live in static fields, so init must run before any getter, and each getter returns
 * null until then; a second init replaces the queue and loader and drops the old bitmap cache.
 */
package com.talvibex.appstorevn.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's one request queue and the image loader every network image view uses, set up once by
 * MyApplication.
 */
public class MyVolley {
    private static RequestQueue mRequestQueue;
    private static ImageLoader mImageLoader;

    private MyVolley() {
    }

    public static void init(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
        // an eighth of the heap for decoded bitmaps
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        // The loader looks in this memory cache before queuing a fetch and puts each decoded
        // bitmap back into it.
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache(cacheSize));
    }

    public static RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public static ImageLoader getImageLoader() {
        return mImageLoader;
    }

    private static class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
        BitmapLruCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Entries are measured in bytes, so maxSize is a byte budget: a 100x200 ARGB_8888
            // bitmap has 400 row bytes and costs 400*200 = 80000, and a 64 MiB heap limit gives an
            // 8 MiB budget.
            return value.getRowBytes() * value.getHeight();
        }

        @Override
        public Bitmap getBitmap(String url) {
            // The key is the string Volley's loader passes, which it builds from the URL and the
            // requested size.
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}

package com.taldalix.controller;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Application class holding the one Volley queue, the image loader and the analytics tracker.
 * It must not touch APIs: its constants are built from SplashActivity.hostLive when APIs is
 * first loaded, which has to happen after the start-up answer has set it.
 */
public class AppController extends Application {

    /**
     * Host written into the app's literal URLs (start-up request, top searches).
     */
    private static final String SHOP_HOST = "https://www.shop.example/";

    /**
     * Java system property naming the host that replaces SHOP_HOST, e.g. "http://127.0.0.1:8080/".
     */
    private static final String SHOP_HOST_PROPERTY = "shop.host";

    private static AppController mInstance;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any activity is created, so getInstance returns this object for the rest of
        // the process.
        mInstance = this;
    }

    /**
     * Null until the application's onCreate has run.
     */
    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * Built on first use. When shop.host is set, every URL starting with SHOP_HOST gets that
     * prefix swapped; without it URLs are left as they are.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Read only when the queue is first built. Changing shop.host afterwards has no effect
            // on the existing queue.
            final String host = System.getProperty(SHOP_HOST_PROPERTY);
            if (TextUtils.isEmpty(host)) {
                mRequestQueue = Volley.newRequestQueue(getApplicationContext());
            } else {
                final String prefix = host.endsWith("/") ? host : host + "/";
                HurlStack.UrlRewriter urlRewriter = new HurlStack.UrlRewriter() {
                    @Override
                    public String rewriteUrl(String originalUrl) {
                        // URLs on any other host pass through unchanged.
                        if (originalUrl != null && originalUrl.startsWith(SHOP_HOST)) {
                            return prefix + originalUrl.substring(SHOP_HOST.length());
                        }
                        return originalUrl;
                    }
                };
                mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(urlRewriter));
            }
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /**
     * Shares the request queue; decoded bitmaps are kept in a small in-memory cache.
     */
    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // Image requests go through the same queue, so they share its threads and its URL
            // rewriting.
            mImageLoader = new ImageLoader(getRequestQueue(), new LruBitmapCache());
        }
        return mImageLoader;
    }

    /**
     * Sends one event (category, action, label) to the analytics tracker.
     */
    public void trackEvent(String category, String action, String label) {
        if (mTracker == null) {
            // Created on the first event and reused for every later one.
            mTracker = new Tracker();
        }
        Map<String, String> event = new HashMap<String, String>();
        event.put("category", category);
        event.put("action", action);
        event.put("label", label);
        mTracker.send(event);
    }

    /**
     * Bitmap cache sized in kilobytes: one eighth of the memory the VM may use.
     */
    private static class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        LruBitmapCache() {
            // The limit is in kilobytes to match sizeOf. For example, a 256 MB heap gives a cache
            // of 32768 KB.
            super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Integer division, so a bitmap under 1 KB counts as 0 toward the limit.
            return value.getByteCount() / 1024;
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}

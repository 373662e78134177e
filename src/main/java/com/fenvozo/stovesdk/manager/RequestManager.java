/*
 * Holds one Volley request queue and image loader per process, built from the application context.
 * Every Volley call goes through a static wrapper. The wrapper logs the call and returns null when
 * DexBridge reports the Volley library disabled; otherwise it times the real Volley method with
 * StartTimeStats. So getRequestQueue and getImageLoader can return null when that check fails.
 */
package com.fenvozo.stovesdk.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class RequestManager {

    /**
     * Created lazily by getRequestQueue. It stays null while the library is reported disabled, so
     * each later call tries to create it again.
     */
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private static RequestManager mInstance ;
    /**
     * Static and shared by all instances. It holds the application context rather than the
     * caller's, so the singleton does not keep an activity alive.
     */
    private static Context mContext;

    public RequestManager(Context context)
    {
        mContext = context.getApplicationContext();
        mRequestQueue = getRequestQueue();
        mImageLoader = safedk_ImageLoader_init_2bbc313f8036dd9d05c64a15d3fd7f53(mRequestQueue,
                new ImageLoader.ImageCache() {

                    // Bitmap cache keyed by URL. LruCache's default size is one per entry, so it
                    // keeps at most 50 bitmaps and evicts the least recently used one first.
                    private final LruCache<String, Bitmap>
                            mCache = new LruCache<String, Bitmap>(50);

                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                        mCache.put(url, bitmap);
                    }

                    @Override
                    public Bitmap getBitmap(String url) {
                        return mCache.get(url);
                    }
                });
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The context passed on
     * later calls is ignored.
     */
    public static synchronized RequestManager getInstance(Context context){
        if(mInstance==null)
        {
            mInstance = new RequestManager(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req){
        safedk_RequestQueue_add_cede1e53ab11c1dd82ff3406e8c68f0f(getRequestQueue(), req);
    }

    public RequestQueue getRequestQueue() {
        if(mRequestQueue==null){
            mRequestQueue = safedk_Volley_newRequestQueue_228b24e083c0b3f415d15166afe2f629(mContext.getApplicationContext());
        }

        return mRequestQueue;
    }

    public ImageLoader getImageLoader()
    {
        return mImageLoader;
    }

    public static ImageLoader safedk_ImageLoader_init_2bbc313f8036dd9d05c64a15d3fd7f53(RequestQueue p0, ImageLoader.ImageCache p1){
        Logger.d("Volley|SafeDK: Call> Lcom/android/volley/toolbox/ImageLoader;-><init>(Lcom/android/volley/RequestQueue;Lcom/android/volley/toolbox/ImageLoader$ImageCache;)V");
        // Returning here skips both the construction and the timing, so the constructor stores a
        // null image loader.
        if (!DexBridge.isSDKEnabled("com.android.volley"))
        return null;
        StartTimeStats.getInstance().startMeasure("com.android.volley", "Lcom/android/volley/toolbox/ImageLoader;-><init>(Lcom/android/volley/RequestQueue;Lcom/android/volley/toolbox/ImageLoader$ImageCache;)V");
        ImageLoader result = new ImageLoader(p0, p1);
        StartTimeStats.getInstance().stopMeasure("Lcom/android/volley/toolbox/ImageLoader;-><init>(Lcom/android/volley/RequestQueue;Lcom/android/volley/toolbox/ImageLoader$ImageCache;)V");
        return result;
    }

    /**
     * Returns the request that Volley's add returns, or null without queuing anything when the
     * library is disabled.
     */
    public static Request safedk_RequestQueue_add_cede1e53ab11c1dd82ff3406e8c68f0f(RequestQueue p0, Request p1){
        Logger.d("Volley|SafeDK: Call> Lcom/android/volley/RequestQueue;->add(Lcom/android/volley/Request;)Lcom/android/volley/Request;");
        if (!DexBridge.isSDKEnabled("com.android.volley"))
        return null;
        StartTimeStats.getInstance().startMeasure("com.android.volley", "Lcom/android/volley/RequestQueue;->add(Lcom/android/volley/Request;)Lcom/android/volley/Request;");
        Request result = p0.add(p1);
        StartTimeStats.getInstance().stopMeasure("Lcom/android/volley/RequestQueue;->add(Lcom/android/volley/Request;)Lcom/android/volley/Request;");
        return result;
    }

    /**
     * Called from the constructor and again from getRequestQueue whenever the queue is still null.
     */
    public static RequestQueue safedk_Volley_newRequestQueue_228b24e083c0b3f415d15166afe2f629(Context p0){
        Logger.d("Volley|SafeDK: Call> Lcom/android/volley/toolbox/Volley;->newRequestQueue(Landroid/content/Context;)Lcom/android/volley/RequestQueue;");
        if (!DexBridge.isSDKEnabled("com.android.volley"))
        return null;
        StartTimeStats.getInstance().startMeasure("com.android.volley", "Lcom/android/volley/toolbox/Volley;->newRequestQueue(Landroid/content/Context;)Lcom/android/volley/RequestQueue;");
        RequestQueue result = Volley.newRequestQueue(p0);
        StartTimeStats.getInstance().stopMeasure("Lcom/android/volley/toolbox/Volley;->newRequestQueue(Landroid/content/Context;)Lcom/android/volley/RequestQueue;");
        return result;
    }
}

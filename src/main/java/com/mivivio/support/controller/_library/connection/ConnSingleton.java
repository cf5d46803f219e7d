package com.mivivio.support.controller._library.connection;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * Process-wide holder of the single Volley RequestQueue.
 */
public class ConnSingleton {

    private static final String DEFAULT_CACHE_DIR = "volley";
    private static ConnSingleton mInstance;
    /**
     * Static: kept from the first getInstance call, so pass an application context to avoid
     * leaking an activity.
     */
    private static Context context;

    private RequestQueue mRequestQueue;

    /**
     * constructor of class ConnSingleton
     *
     * @param context
     */
    public ConnSingleton(Context context) {
        this.context = context;
        this.mRequestQueue = getRequestQueue();
    }

    /**
     * Get instance of ConnSingleton
     *
     * @param context
     * @return instance of ConnSingleton
     */
    public static synchronized ConnSingleton getInstance(Context context) {
        // Only the first caller's context is used; later contexts are ignored.
        if (mInstance == null) {
            mInstance = new ConnSingleton(context);
        }
        return mInstance;
    }


    /**
     * Function to create instance of request
     *
     * @return mRequestQueue
     */
    public RequestQueue getRequestQueue() {

        if (mRequestQueue == null) {

            // Creating a disk-based cache.
            File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);

            // The package info is only looked up; a failed lookup is logged.
            try {
                context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("ConnSingleton", e.getMessage());
            }

            // Network backed by a HurlStack with a single dispatcher thread
            HurlStack stack = new HurlStack();
            Network network = new BasicNetwork(stack);
            // The last argument sets the pool to one network thread, so requests run one at a
            // time.
            RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), network, 1);
            // The queue is started right away; requests added later are dispatched without any
            // further call.
            queue.start();
            mRequestQueue = queue;


        }

        return mRequestQueue;
    }

    /**
     * Add request to queue
     *
     * @param req
     */
    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }


}

/*
 * Creates one Volley RequestQueue on the first getInstance call and hands out that same queue
 * after that. It uses the application context, so the queue does not keep any activity alive.
 */
package com.elbezo.shareparking.net;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.elbezo.shareparking.MyApplication;

/**
 * The one Volley request queue of the app, so that requests can be cancelled by tag from
 * anywhere.
 */
public class VolleySingleton {
    private static VolleySingleton instance;

    private final RequestQueue requestQueue;

    private VolleySingleton() {
        // MyApplication.getAppContext() must already return a context when getInstance is first
        // called.
        requestQueue = Volley.newRequestQueue(MyApplication.getAppContext());
    }

    /**
     * synchronized, so two threads calling this at the same time cannot each create a queue.
     */
    public static synchronized VolleySingleton getInstance() {
        if (instance == null) {
            instance = new VolleySingleton();
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}

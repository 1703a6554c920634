package com.brimevia.launcher.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley RequestQueue of the app. It is built on the application context, so it
 * outlives the activity or service that first asks for it.
 */
public class VolleyHelper {

    private static VolleyHelper sVolleyHelper;

    private RequestQueue mRequestQueue;

    public static synchronized VolleyHelper getInstance(Context context) {
        if (sVolleyHelper == null) {
            sVolleyHelper = new VolleyHelper(context);
        }
        return sVolleyHelper;
    }

    private VolleyHelper(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Tags the request, so cancel(tag) can drop it, and queues it.
     */
    public <T> void add(Request<T> request, Object tag) {
        request.setTag(tag);
        mRequestQueue.add(request);
    }

    /**
     * Cancels every queued or running request with this tag; their listeners are not called.
     */
    public void cancel(Object tag) {
        mRequestQueue.cancelAll(tag);
    }
}

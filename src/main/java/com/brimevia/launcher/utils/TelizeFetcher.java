/*
 * Requests IP-based geolocation data from a web endpoint through Volley, parsing the JSON reply
 * into a TelizeGeoIp via GsonRequest and passing the outcome to an optional observer. A caller
 * builds the fetcher with a Context, may register a ResponseObserver, then calls getGeoIp.
 */
package com.brimevia.launcher.utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimevia.launcher.model.TelizeGeoIp;
import com.brimevia.launcher.volley.GsonRequest;
import com.brimevia.launcher.volley.VolleyHelper;

public class TelizeFetcher {

    private Context mContext;

    private final static String TAG = "Telize";
    private static final String GEOIP_URL = "https://www.telize.com/geoip";

    /**
     * Read only when a callback fires, so setting or clearing it after getGeoIp still affects a
     * request in flight; while null, results are only logged.
     */
    private ResponseObserver mObserver;

    public interface ResponseObserver {
        void onSuccess(TelizeGeoIp geoIp);
        void onError();
    }

    public TelizeFetcher(Context context) {
        mContext = context;
    }

    public void setResponseObserver(ResponseObserver observer) {
        mObserver = observer;
    }

    public void getGeoIp() {
        GsonRequest<TelizeGeoIp> request = new GsonRequest<>(GEOIP_URL, TelizeGeoIp.class,
                null, new Response.Listener<TelizeGeoIp>() {
            @Override
            public void onResponse(TelizeGeoIp response) {
                Log.i(TAG, "ip: " + response.getIp() +
                        " city: " + response.getCity() +
                        " latitude: " + response.getLatitude() +
                        " longitude: " + response.getLongitude());
                if (mObserver != null) {
                    mObserver.onSuccess(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A null error skips the log line, but the observer is still told of the failure.
                if (error != null)
                    Log.e(TAG, "Error: " + error.getMessage());
                if (mObserver != null) {
                    mObserver.onError();
                }
            }
        });

        // Volley adds timeout times multiplier after each failed attempt, so a multiplier of 1
        // doubles it: 2500, 5000, 10000, then 20000 ms over one try and three retries.
        request.setRetryPolicy(new DefaultRetryPolicy(2500, 3, 1.f));
        VolleyHelper.getInstance(mContext).add(request, TAG);
    }

}

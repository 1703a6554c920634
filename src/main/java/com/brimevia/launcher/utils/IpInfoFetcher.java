/*
 * Fetches the device's public IP and coordinates with one Volley request to a fixed URL, parsed
 * into IpInfoGeoIp, and reports the outcome to an optional observer. The callbacks read the
 * observer field only when the reply arrives, and skip the call when it is null.
 */
package com.brimevia.launcher.utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimevia.launcher.model.IpInfoGeoIp;
import com.brimevia.launcher.volley.GsonRequest;
import com.brimevia.launcher.volley.VolleyHelper;

public class IpInfoFetcher {

    private static final String TAG = "IpInfoFetcher";
    private static final String GEOIP_URL = "https://ipinfo.io/json";

    private Context mContext;
    private ResponseObserver mObserver;

    public interface ResponseObserver {
        void onSuccess(IpInfoGeoIp location);

        void onError();
    }

    public IpInfoFetcher(Context context) {
        mContext = context;
    }

    public void setResponseObserver(ResponseObserver observer) {
        mObserver = observer;
    }

    public void getGeoIp() {
        // use a volley Request
        GsonRequest<IpInfoGeoIp> jsObjRequest = new GsonRequest<>(GEOIP_URL,
                IpInfoGeoIp.class, null,
                new Response.Listener<IpInfoGeoIp>() {

                    @Override
                    public void onResponse(IpInfoGeoIp response) {
                        // A reply counts as success only when both ip and loc are present;
                        // otherwise the observer gets onError, the same as for a network failure.
                        if (response.getIp() != null && response.getLoc() != null) {
                            Log.i(TAG, "ip: " + response.getIp() + " - coordinates: " + response.getLoc());

                            if (mObserver != null) {
                                mObserver.onSuccess(response);
                            }
                        } else {
                            Log.e(TAG, "Received a response, but it's null");

                            if (mObserver != null) {
                                mObserver.onError();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    Log.e(TAG, "Error: " + error.getMessage());
                }

                if (mObserver != null) {
                    mObserver.onError();
                }
            }
        });

        // set the retry policy on the request
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 3, 1));
        // Queued through the shared VolleyHelper under this class's tag.
        VolleyHelper.getInstance(mContext).add(jsObjRequest, TAG);
    }
}

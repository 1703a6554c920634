/*
 * Issues a GET and hands the body bytes to the listener without decoding them. Volley runs
 * parseNetworkResponse off the main thread and then calls deliverResponse, which passes the bytes
 * straight to the caller's listener.
 */
package com.brimevia.launcher.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

/**
 * GET request that delivers the raw response body, e.g. an image file, as bytes.
 */
public class InputStreamRequest extends Request<byte[]> {

    private final Map<String, String> mHeaders;
    private final Response.Listener<byte[]> mListener;

    /**
     * @param headers extra request headers, or null for none.
     */
    public InputStreamRequest(String url, Map<String, String> headers,
                              Response.Listener<byte[]> listener,
                              Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        mHeaders = headers;
        mListener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A given map replaces the default headers completely rather than being merged into them.
        return mHeaders != null ? mHeaders : super.getHeaders();
    }

    @Override
    protected void deliverResponse(byte[] response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // Every body, even an empty one, counts as a success; the response's cache headers decide
        // how Volley caches it.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }
}

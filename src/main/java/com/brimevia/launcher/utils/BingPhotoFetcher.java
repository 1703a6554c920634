/*
 * Fetches the daily photo in two chained Volley requests. getPhoto asks for JSON metadata and
 * reads the first image entry. Only if that entry's start date is newer than the one stored in
 * preferences, or a forced download was requested, does download fetch the image bytes. Outcomes
 * reach the caller through the observer's three callbacks; the observer field is read when a
 * response arrives, and a null observer simply drops results. Both requests use one constant tag,
 * so cancel drops whichever one is pending.
 */
package com.brimevia.launcher.utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimevia.launcher.model.BingPhotoOfTheDay;
import com.brimevia.launcher.volley.GsonRequest;
import com.brimevia.launcher.volley.InputStreamRequest;
import com.brimevia.launcher.volley.VolleyHelper;

public class BingPhotoFetcher {
    private static final String TAG = "BingPhotoFetcher";
    private static final String BASE_URL = "https://www.bing.com";
    /**
     * The response handler reads only the first element of the returned image list.
     */
    private static final String API_ENDPOINT = "/HPImageArchive.aspx?format=js&idx=0&n=1";

    private Context mContext;
    /**
     * When true, the date comparison is skipped and the image is downloaded even if it is not
     * newer than the last one stored.
     */
    private boolean mForceDownload;
    private ResponseObserver mObserver;

    /**
     * Implemented by the caller to receive the outcome; onNewImage receives the raw downloaded
     * bytes.
     */
    public interface ResponseObserver {

        void onNewImage(byte[] image);

        void onSameImage();

        void onError();
    }

    public BingPhotoFetcher(Context context, boolean forceDownload) {
        mContext = context;
        mForceDownload = forceDownload;
    }

    public void setObserver(ResponseObserver observer) {
        mObserver = observer;
    }

    public void getPhoto() {
        GsonRequest<BingPhotoOfTheDay> request = new GsonRequest<>(
                BASE_URL + API_ENDPOINT,
                BingPhotoOfTheDay.class,
                null,
                new Response.Listener<BingPhotoOfTheDay>() {

                    @Override
                    public void onResponse(BingPhotoOfTheDay response) {
                        // Handle the response
                        if (response == null || response.getImages() == null || response.getImages()
                                .size() == 0) {
                            Log.e(TAG, "Received an invalid response");
                            if (mObserver != null)
                                mObserver.onError();
                            return;
                        }

                        BingPhotoOfTheDay.Images photo = response.getImages()
                                .get(0);
                        if (photo.getStartdate() == null) {
                            Log.e(TAG, "Invalid photo date");
                            if (mObserver != null)
                                mObserver.onError();
                            return;
                        }

                        // The start date string is compared as a long; a start date with non-digit
                        // characters makes parseLong throw NumberFormatException out of this
                        // listener.
                        long photoDate = Long.parseLong(photo.getStartdate());
                        // The stored value changes only after a successful download, so a failed
                        // download keeps the old date and the next call tries again.
                        long lastFetched = QueryPreferences.getBingLastFetched(mContext);

                        // Equal or older dates count as the same photo unless a forced download
                        // was requested.
                        if (!mForceDownload && photoDate <= lastFetched) {
                            Log.i(TAG, "Received the same photo of the day");
                            if (mObserver != null)
                                mObserver.onSameImage();
                        } else {
                            Log.i(TAG, "Found a new Bing photo of the day with date " + photo.getStartdate());
                            // The image path from the metadata is appended to the same base host.
                            download(BASE_URL + photo.getUrl(), photoDate);
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null)
                            Log.e(TAG, "Cannot query Bing server. Error: " + error.getMessage());
                        if (mObserver != null)
                            mObserver.onError();
                    }
                }
        );

        VolleyHelper.getInstance(mContext)
                .add(request, TAG);
    }

    /**
     * The date is carried along so it is saved only once the bytes have actually arrived.
     */
    private void download(String url, final long date) {
        InputStreamRequest request = new InputStreamRequest(url,
                null,
                new Response.Listener<byte[]>() {

                    @Override
                    public void onResponse(byte[] response) {
                        // An empty body counts as a failure and leaves the stored date unchanged.
                        if (response == null || response.length == 0) {
                            Log.e(TAG, "Received an invalid response");
                            if (mObserver != null)
                                mObserver.onError();
                            return;
                        }

                        Log.i(TAG, "Photo downloaded.");
                        // The date is saved before notifying, so an observer that calls getPhoto
                        // again from onNewImage sees this photo as already fetched.
                        QueryPreferences.setBingLastFetched(mContext, date);
                        if (mObserver != null)
                            mObserver.onNewImage(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null)
                    Log.e(TAG, "Cannot download photo. Error: " + error.getMessage());
                if (mObserver != null)
                    mObserver.onError();
            }
        });
        VolleyHelper.getInstance(mContext)
                .add(request, TAG);
    }

    /**
     * Cancels by tag. The tag is a constant, so requests started by every instance of this class
     * share it.
     */
    public void cancel() {
        VolleyHelper.getInstance(mContext)
                .cancel(TAG);
    }
}

/*
 * Copies a bundled background picture into the launcher's custom background file on a worker
 * thread. It then records in preferences whether a background image is in use and notifies the
 * caller.
 */
package com.brimevia.launcher.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

public class InitializeBackground extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "InitializeBackground";
    private Context mContext;
    private Response mResponse;

    public InitializeBackground(Context context, Response response) {
        mContext = context;
        mResponse = response;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean res = true;

        AssetManager assetManager = mContext.getAssets();
        String fileName = "new_hadara_background.jpg";

        // The destination comes from Utils and is overwritten if it already exists.
        File output = Utils.getCustomBackground(mContext);

        try {
            // Tries a per-device asset first: on a device whose Build.DEVICE is "foo", the path is
            // foo/new_hadara_background.jpg; any IOException falls through to the generic folder.
            InputStream in = assetManager.open(Build.DEVICE + "/" + fileName);
            FileUtils.copyInputStreamToFile(in, output);
        } catch (IOException e) {
            Log.e(TAG, "Unable to copy the device specific wallpaper, falling back to the generic picture", e);

            try {
                InputStream in = assetManager.open("generic/" + fileName);
                FileUtils.copyInputStreamToFile(in, output);
            } catch (IOException genericError) {
                Log.e(TAG, "Unable to copy the generic wallpaper, aborting...", genericError);
                res = false;
            }
        }

        if (res) {
            Log.i(TAG, "Copied " + fileName + " to " + output.getAbsolutePath());
        }

        return res;
    }

    @Override
    protected void onPostExecute(Boolean res) {
        // Runs on the main thread after the copy. On success the image flag is set, the photo
        // option cleared and the colour set to white; on failure the current colour, or the
        // resource default when none is stored, is written back unchanged.
        QueryPreferences.setUsingBackgroundImage(mContext, res);
        QueryPreferences.setUseBingPhoto(mContext, false);
        QueryPreferences.setLauncherBackgroundColor(mContext,
                res ? Color.WHITE : QueryPreferences.getLauncherBackgroundColor(mContext));

        mResponse.onFinish();
    }

    public interface Response {
        void onFinish();
    }
}

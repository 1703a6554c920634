/*
 * Keeps the hidden app packages as one string of names, each followed by a semicolon, cached in
 * memory and mirrored to hidden_apps.conf in the app's files directory. The singleton loads the
 * file once; each add or delete updates the cached string and rewrites the whole file. Hiding an
 * app also calls Utils.updateCustomHighlightedApps and removes the app from the favourites through
 * FavouriteAppHelper.
 */
package com.brimevia.launcher.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

public class HiddenAppsHelper {

    private static final String TAG = "LauncherHiddenApps";
    private static final String APP_SEPARATOR = ";";

    private Context mContext;
    private File mHiddenAppsPath;
    /**
     * Holds entries as name;name; with a trailing separator; an empty string means nothing is
     * hidden.
     */
    private String mHiddenApps;
    private FavouriteAppHelper mFavouriteAppHelper;

    private static HiddenAppsHelper sHiddenAppsHelper;

    public static HiddenAppsHelper get(Context context) {
        if (sHiddenAppsHelper == null) {
            sHiddenAppsHelper = new HiddenAppsHelper(context);
        }
        return sHiddenAppsHelper;
    }

    private HiddenAppsHelper(Context context) {
        mContext = context.getApplicationContext();
        mHiddenAppsPath = new File(mContext.getFilesDir(), "hidden_apps.conf");
        mFavouriteAppHelper = FavouriteAppHelper.get(mContext);

        loadHiddenApps();

    }

    private void loadHiddenApps() {
        try {
            // Any read failure, including a missing file on first run, starts from an empty list
            // and writes an empty file.
            this.mHiddenApps = FileUtils.readFileToString(mHiddenAppsPath, "UTF-8");
        } catch (IOException e) {
            this.mHiddenApps = "";

            Log.e(TAG, "Cannot read " + mHiddenAppsPath + ". Creating an empty one.");
            writeHiddenApp(mHiddenApps);
        }
    }

    public boolean isAppHidden(String packageName) {
        // Without a separator there is no complete entry, so the substring test is skipped.
        if (!mHiddenApps.contains(APP_SEPARATOR)) {
            return false;
        }
        // Case-insensitive test on the whole name between separators, so "a.b;" does not match
        // "x.a.b;".
        return APP_SEPARATOR.concat(mHiddenApps).toLowerCase()
                .contains((APP_SEPARATOR + packageName + APP_SEPARATOR).toLowerCase());
    }

    /**
     * Appends without checking for an existing entry, so hiding a package twice stores it twice;
     * deleteHiddenApp then removes both copies. The cached string is updated even if the file
     * write fails.
     */
    public boolean addHiddenApp(String packageName) {
        Utils.updateCustomHighlightedApps(mContext, packageName);

        if (mFavouriteAppHelper.getFavouriteApp(packageName) != null) {
            Log.i(TAG, "Removing " + packageName + " from the favourite apps because has been marked as hidden");
            mFavouriteAppHelper.deleteFavouriteApp(packageName);
        }

        mHiddenApps = mHiddenApps.concat(packageName + APP_SEPARATOR);
        return writeHiddenApp(mHiddenApps);
    }

    public boolean deleteHiddenApp(String packageName) {
        if (!isAppHidden(packageName)) {
            return false;
        }
        // Case-sensitive removal of every whole-name occurrence, unlike the case-insensitive check
        // above.
        mHiddenApps = mHiddenApps.replaceAll("(?<![^" + APP_SEPARATOR + "])" + Pattern.quote(packageName + APP_SEPARATOR), "");
        return writeHiddenApp(mHiddenApps);
    }

    private boolean writeHiddenApp(String hiddenApps) {
        try {
            // Newlines are stripped only from what is written, so the file holds a single line
            // while the cached string is left as it was.
            FileUtils.writeStringToFile(mHiddenAppsPath, hiddenApps.replace("\n", ""), "UTF-8", false);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Cannot write " + mHiddenAppsPath);
            return false;
        }
    }
}

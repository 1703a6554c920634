/*
 * Keeps an ordered list of favourite apps in the favouriteApps SQLite table, each row holding a
 * package name, a leanback flag and a position starting at 1. The singleton opens a writable
 * database on first use and seeds it from a string-array resource. Additions append at count + 1,
 * deletions shift later positions down by one, and swaps exchange two positions through a
 * temporary position 0. Reads go through queryFavouriteApps, so results come sorted by position.
 */
package com.brimevia.launcher.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.brimevia.launcher.R;
import com.brimevia.launcher.database.FavouriteAppCursorWrapper;
import com.brimevia.launcher.database.FavouriteAppDbHelper;
import com.brimevia.launcher.model.FavouriteApp;

import java.util.ArrayList;
import java.util.List;

public class FavouriteAppHelper {

    private static final String TAG = "FavouriteAppHelper";

    private Context mContext;
    private SQLiteDatabase mDatabase;
    /**
     * Created lazily by get and never reset, so the context passed on later calls is ignored.
     */
    private static FavouriteAppHelper sFavouriteAppHelper;

    public static FavouriteAppHelper get(Context context) {
        if (sFavouriteAppHelper == null) {
            sFavouriteAppHelper = new FavouriteAppHelper(context);
        }
        return sFavouriteAppHelper;
    }

    private FavouriteAppHelper(Context context) {
        // The application context is kept so the singleton does not hold on to a shorter-lived
        // context.
        mContext = context.getApplicationContext();
        mDatabase = new FavouriteAppDbHelper(mContext).getWritableDatabase();

        // Runs once per construction; predefined entries that are already stored are rejected as
        // duplicates by addFavouriteApp.
        initializeFavouriteAppDb();
    }

    public List<FavouriteApp> getFavouriteApps() {
        List<FavouriteApp> favouriteApps = new ArrayList<>();

        FavouriteAppCursorWrapper cursor = queryFavouriteApps(null, null);
        try {
            // On an empty cursor moveToFirst leaves it after the last row, so the loop never runs
            // and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                favouriteApps.add(cursor.getFavouriteApp());
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        return favouriteApps;
    }

    public FavouriteApp getFavouriteApp(String packageName) {
        FavouriteAppCursorWrapper cursor = queryFavouriteApps("packageName = ?", new String[]{packageName});
        try {
            // Returns null when the package has no row; if several rows share the package, the
            // lowest position wins because of the ordering.
            if (cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            return cursor.getFavouriteApp();
        }
        finally {
            cursor.close();
        }
    }

    private int getCount() {
        FavouriteAppCursorWrapper cursor = queryFavouriteApps(null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    public boolean isFavouriteAppDuplicate(String packageName) {
        FavouriteAppCursorWrapper cursor = queryFavouriteApps("packageName = ?", new String[]{packageName});
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * A package is valid only if the package manager offers a launch intent of the requested kind;
     * a null intent is routed into the same false result as an unknown package.
     */
    private boolean isPackageNameValid(String packageName, boolean isLeanback) {
        try {
            Intent launchIntent;
            if (isLeanback) {
                launchIntent = mContext.getPackageManager().getLeanbackLaunchIntentForPackage(packageName);
            }
            else {
                launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
            }
            if (launchIntent == null) {
                throw new PackageManager.NameNotFoundException();
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private ContentValues getContentValues(String packageName, int position, boolean isLeanback) {
        ContentValues values = new ContentValues();
        values.put("position", position);
        values.put("packageName", packageName);
        values.put("isLeanback", isLeanback ? 1 : 0);
        return values;
    }

    private ContentValues getContentValues(int position) {
        ContentValues values = new ContentValues();
        values.put("position", position);
        return values;
    }

    public boolean addFavouriteApp(String packageName, boolean isLeanback) {
        // New apps are appended after the current last position, so with three rows the new one
        // gets position 4. Nothing is written if the validity or duplicate check fails.
        int position = getCount() + 1;
        ContentValues values = getContentValues(packageName, position, isLeanback);
        if (isPackageNameValid(packageName, isLeanback) && !isFavouriteAppDuplicate(packageName)) {
            mDatabase.insert("favouriteApps", null, values);
            return true;
        }
        else {
            Log.d(TAG, "Package: " + packageName + " is not installed or has already been added to the database");
            return false;
        }
    }

    public void deleteFavouriteApp(String packageName) {
        // The app must exist: for an unknown package getFavouriteApp returns null and
        // getPosition() throws NullPointerException.
        FavouriteApp app = getFavouriteApp(packageName);
        int position = app.getPosition();
        mDatabase.delete("favouriteApps", "packageName = ?", new String[]{packageName});
        // Closing the gap keeps positions contiguous: deleting position 2 from 1..4 turns 3 and 4
        // into 2 and 3.
        String sql = "UPDATE favouriteApps SET position = (position - 1) WHERE position > " + position + ";";
        mDatabase.execSQL(sql);
    }

    /**
     * Position 0 is never assigned by add, so it serves as a parking slot. Swapping 1 and 3 moves
     * the row at 1 to 0, the row at 3 to 1, then the parked row to 3.
     */
    public void swapPositions(int position1, int position2) {
        ContentValues cvDummy = getContentValues(0);
        ContentValues cvPosition1 = getContentValues(position1);
        ContentValues cvPosition2 = getContentValues(position2);

        mDatabase.update("favouriteApps", cvDummy, "position = " + position1, null);
        mDatabase.update("favouriteApps", cvPosition1, "position = " + position2, null);
        mDatabase.update("favouriteApps", cvPosition2, "position = " + 0 , null);
    }

    private FavouriteAppCursorWrapper queryFavouriteApps(String whereClause, String[] whereArgs) {
        // Ordering by position makes every list and single-row lookup follow the stored order.
        Cursor cursor = mDatabase.query(
                "favouriteApps",
                null,
                whereClause,
                whereArgs,
                null,
                null,
                "position"
        );
        return new FavouriteAppCursorWrapper(cursor);
    }

    public void initializeFavouriteAppDb() {
        Resources resources = mContext.getResources();
        String[] predefinedFavouriteApps = resources.getStringArray(Utils.isHadaraWithChrome() ? R.array.favourite_apps_hadara_with_chrome : R.array.favourite_apps_hadara);
        for (String app : predefinedFavouriteApps) {
            Log.i(TAG, "Trying to add " + app + " to the database");
            // Each entry goes through the normal add path, so uninstalled or already stored
            // packages are skipped with a log line.
            addFavouriteApp(app, false);
        }
        // Marked as initialized after the loop even if some or all entries were skipped.
        QueryPreferences.setFavAppDbInitialized(mContext);
    }
}

/*
 * Wraps a query cursor over the favourite-apps table so that the current row can be read back as a
 * FavouriteApp object. Callers move the cursor to a row first, then call getFavouriteApp once for
 * that row.
 */
package com.brimevia.launcher.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.brimevia.launcher.model.FavouriteApp;

public class FavouriteAppCursorWrapper extends CursorWrapper {

    public FavouriteAppCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    public FavouriteApp getFavouriteApp() {
        int position = getInt(getColumnIndex(FavouriteAppDbSchema.FavouriteAppTable.Cols.POSITION));
        String packageName = getString(getColumnIndex(FavouriteAppDbSchema.FavouriteAppTable.Cols.PACKAGE_NAME));
        // The stored integer becomes true only when it equals 1. A value of 0, including the
        // default 0 given to rows by the upgrade, becomes false, and so does any other value.
        boolean isLeanback = getInt(getColumnIndex(FavouriteAppDbSchema.FavouriteAppTable.Cols.IS_LEANBACK)) == 1;

        FavouriteApp favouriteApp = new FavouriteApp();
        favouriteApp.setPosition(position);
        favouriteApp.setPackageName(packageName);
        favouriteApp.setIsLeanback(isLeanback);

        return favouriteApp;
    }
}

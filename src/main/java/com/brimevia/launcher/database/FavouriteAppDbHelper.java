/*
 * Creates and upgrades the SQLite database that holds favourite apps. The Android open helper
 * calls onCreate when no database exists, and calls onUpgrade when the stored version is below
 * VERSION. Table and column names come from FavouriteAppDbSchema, so the cursor wrapper reads the
 * same columns that are created here.
 */
package com.brimevia.launcher.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class FavouriteAppDbHelper extends SQLiteOpenHelper {
    private static final String TAG = "FavouriteAppDbHelper";

    /**
     * Raising this value runs onUpgrade on existing databases. Each step from the old version
     * needs its own case in the loop there.
     */
    private static final int VERSION = 2;
    private static final String DATABASE_NAME = "favouriteApps.db";

    public FavouriteAppDbHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns other than _id are declared with no type. New databases get the isLeanback
        // column here directly and never run the upgrade step.
        db.execSQL("create table " + FavouriteAppDbSchema.FavouriteAppTable.NAME + "(" +
                " _id integer primary key autoincrement, " +
                FavouriteAppDbSchema.FavouriteAppTable.Cols.POSITION + ", " +
                FavouriteAppDbSchema.FavouriteAppTable.Cols.PACKAGE_NAME + ", " +
                FavouriteAppDbSchema.FavouriteAppTable.Cols.IS_LEANBACK +
                ")"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps one version at a time. A database at version 1 runs case 1 and ends at version 2.
        // A version with no matching case passes through without any change.
        for (int i = oldVersion; i < newVersion; i++) {

            Log.i(TAG, "Upgrading FavouriteApp database from version " + i + " to version " + newVersion);

            switch (i) {
                case 1:
                    // Existing rows get 0 in the new column, which the cursor wrapper reads as
                    // false.
                    db.execSQL("alter table " + FavouriteAppDbSchema.FavouriteAppTable.NAME
                            + " add column " + FavouriteAppDbSchema.FavouriteAppTable.Cols.IS_LEANBACK + " integer default 0");
                    break;
            }
        }
    }
}

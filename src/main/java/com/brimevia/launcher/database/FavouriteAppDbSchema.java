/*
 * Holds the table and column names shared by the database helper, which creates the table, and the
 * cursor wrapper, which reads rows by these names.
 */
package com.brimevia.launcher.database;

public class FavouriteAppDbSchema {

    public static final class FavouriteAppTable {
        public static final String NAME = "favouriteApps";

        public static final class Cols {
            public static final String POSITION = "position";
            public static final String PACKAGE_NAME = "packageName";
            public static final String IS_LEANBACK = "isLeanback";
        }
    }
}

package com.brimevia.launcher.autolock;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Names the active connection for the data-collecting call.
 */
public class Connectivity {

    public static final String NOT_CONNECTED = "-";

    private Connectivity() {
    }

    /**
     * "WIFI", "ETHERNET" or "MOBILE" for those connections, the system's type name for any other,
     * and "-" when nothing is connected.
     */
    public static String getNetworkClass(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return NOT_CONNECTED;
        }

        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NOT_CONNECTED;
        }

        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ETHERNET";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            default:
                return info.getTypeName();
        }
    }
}

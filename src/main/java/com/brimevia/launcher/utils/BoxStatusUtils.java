/*
 * Static helpers for device state: a lock flag kept in a key store reached through sysfs files,
 * MAC address lookup, package listings, a last-online timestamp in shared preferences, and two
 * status integers held only in memory. Key store access is a two-step sequence: the key name is
 * written to the name file, then the read or write file is used. Which set of sysfs paths is used
 * is chosen once, when the class loads.
 */
package com.brimevia.launcher.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class BoxStatusUtils {

    private static final String TAG = "BoxStatusUtils";

    private static final String CHARSET = "UTF-8";

    private static final File KEY_NAME_PATH;
    private static final File KEY_READ_PATH;
    private static final File KEY_WRITE_PATH;
    private static final String KEY_NAME = "locked";

    /**
     * Set in the static block from whether the aml_keys directory exists; it decides which of the
     * two path sets every key read and write uses.
     */
    private static final boolean USES_AML_KEYS;
    /**
     * Returned whenever no hardware address can be obtained.
     */
    private static final String staticMac = "01:23:45:67:89:0a";

    /**
     * Format pattern where %s is the interface name, so eth0 gives /sys/class/net/eth0/address.
     */
    public static final String MAC_ADDRESS_PATH = "/sys/class/net/%s/address";

    /**
     * Process-wide values held only in memory; they start at 0 and are not persisted.
     */
    private static int collectingDataStatus;
    private static int notificationBannerStatus;

    private static final String CURRENT_TIME_WITHOUT_CONNECTION_KEY = "TIMESTAMP_KEY";
    private static final String KEEP_TRYING_TO_RECONNECT = "KEEP_TRYING_TO_RECONNECT";
    /**
     * Computed once at class load from a fixed prefix followed by getSharePrefsName().
     */
    private static final String SHARED_PREF_FILE_NAME = "SHARED_PREF_FILE_NAME " + getSharePrefsName();

    static {
        // Each path set has a name file, a read file and a write file; the aml_keys set is used
        // when its directory is present, otherwise the unifykeys set.
        USES_AML_KEYS = (new File("/sys/class/aml_keys/aml_keys")).exists();
        KEY_NAME_PATH = USES_AML_KEYS ? (new File("/sys/class/aml_keys/aml_keys/key_name")) : (new File(
                "/sys/class/unifykeys/name"));
        KEY_READ_PATH = USES_AML_KEYS ? (new File("/sys/class/aml_keys/aml_keys/key_read")) : (new File(
                "/sys/class/unifykeys/read"));
        KEY_WRITE_PATH = USES_AML_KEYS ? (new File("/sys/class/aml_keys/aml_keys/key_write")) : (new File(
                "/sys/class/unifykeys/write"));
    }

    public static int getBoxLockedStatus() {
        try {
            // The key name is written before the value is read, the same name-then-value order
            // that setBoxLockedStatus uses for writing.
            FileUtils.write(KEY_NAME_PATH, KEY_NAME, CHARSET);
            String status = FileUtils.readFileToString(KEY_READ_PATH, CHARSET).trim();
            // An empty read is treated as 0, which is also the value returned on any exception,
            // including a non-numeric status.
            status = status.isEmpty() ? "0" : status;
            Log.d(TAG, "got locked status: " + status + " Is the status empty? " + status.isEmpty());
            return Integer.parseInt(status);
        } catch (Exception e) {
            Log.e(TAG, "Something went wrong while determining the locked status", e);
            return 0;
        }
    }

    public static void setBoxCollectingStatus(int status) {
        collectingDataStatus = status;
    }

    public static void setBoxLockedStatus(int status, ContentResolver contentResolver) {
        try {
            // The global setting is written first; if a later file write throws IOException, the
            // setting keeps the new value while the key store may not.
            Settings.Global.putInt(contentResolver, "key_events_disabled", status);
            FileUtils.write(KEY_NAME_PATH, KEY_NAME, CHARSET);
            FileUtils.write(KEY_WRITE_PATH, String.valueOf(status), CHARSET);
            Log.d(TAG, "Box locked status set to: " + status);
        } catch (IOException e) {
            Log.d(TAG, "Something went wrong while writing the locked status", e);
        }
    }

    /**
     * Reads the sysfs address file for the named interface; if it cannot be read, the address
     * comes from getMacAddressFallback for eth0.
     */
    public static String getMacAddress(String interfaceName) {
        try {
            return FileUtils.readFileToString(new File(String.format(MAC_ADDRESS_PATH, interfaceName)), CHARSET).trim();
        } catch (IOException e) {
            Log.d(TAG, "Cannot read mac address for " + interfaceName + ", getting with fallback method.");
            return getMacAddressFallback("eth0");
        }
    }

    /**
     * Joins ApplicationInfo.name values with commas, skipping null names, so names a and b give
     * "a,b"; with no named entries the result is an empty string.
     */
    public static String getInstalledApps(Context mContext) {
        //List of installed apps no flag filter
        List<ApplicationInfo> packages = mContext.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        String installedApps = "";
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.name != null) {
                installedApps = installedApps.concat((installedApps.equals("") ? "" : ",") + packageInfo.name);
            }
        }
        return installedApps;
    }

    /**
     * Returns the versionName of one fixed package if it is installed, otherwise "0"; a
     * NameNotFoundException while reading it also leaves "0".
     */
    public static String getILikeVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> applicationInfos = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        String iLikeVersion = "0";
        for (ApplicationInfo applicationInfo : applicationInfos) {
            if (applicationInfo.packageName != null && applicationInfo.packageName.equalsIgnoreCase("com.hadara")) {
                try {
                    iLikeVersion = pm.getPackageInfo(applicationInfo.packageName, PackageManager.GET_ACTIVITIES).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            }
        }

        return iLikeVersion;
    }

    public static void setNotificationBannerStatus(int status) {
        notificationBannerStatus = status;
    }

    public static int getNotificationBannerStatus() {
        return notificationBannerStatus;
    }

    //returns the shared preference naming based on the application id
    private static String getSharePrefsName() {
        return "com.brimevia.legacylauncher-sp-com.brimevia.legacylauncher";
    }

    /**
     * Written with apply, so the write completes asynchronously; getTimeWithoutInternet returns 0
     * until a value has been stored.
     */
    public static void setTimeWithoutInternet(Context context, long timestamp) {
        Log.d(TAG, "timestamp for when it was online last time set to " + timestamp);
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREF_FILE_NAME, Context.MODE_PRIVATE);
        preferences.edit().putLong(CURRENT_TIME_WITHOUT_CONNECTION_KEY, timestamp).apply();
    }

    public static long getTimeWithoutInternet(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREF_FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getLong(CURRENT_TIME_WITHOUT_CONNECTION_KEY, 0);
    }

    /**
     * A null interfaceName uses the first enumerated interface; otherwise the first
     * case-insensitive name match is used. Each byte becomes two uppercase hex digits plus a
     * colon, then the trailing colon is removed, so bytes 0x0A and 0xFF give "0A:FF".
     */
    public static String getMacAddressFallback(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (interfaceName != null) {
                    if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                }
                byte[] mac = intf.getHardwareAddress();
                // A matching interface without a hardware address ends the search with the fixed
                // value instead of trying later interfaces.
                if (mac == null) return staticMac;
                StringBuilder buf = new StringBuilder();
                for (int idx = 0; idx < mac.length; idx++)
                    buf.append(String.format("%02X:", mac[idx]));
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached when no interface matches or the lookup throws.
        return staticMac;
    }
}

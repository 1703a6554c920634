/*
 * Static getters and setters for the launcher's settings, each opening the preferences it needs on
 * every call rather than caching them. Most values live in the default shared preferences, while
 * widget ids and highlighted-app actions each use their own named file whose keys are the widget
 * ids or package names themselves. Getters supply a default when a key was never written. Most
 * setters use apply, which updates memory at once and writes to disk in the background, whereas
 * the widget, highlighted-action and auto-start setters use commit, which writes synchronously on
 * the calling thread.
 */
package com.brimevia.launcher.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import com.brimevia.launcher.R;

import java.util.Map;
import java.util.UUID;

public class QueryPreferences {

    /**
     * 20 × 60 × 1000 = 1,200,000 ms; isReadyToRefreshScreensaver compares the time since the last
     * action against it.
     */
    private static final long SCREENSAVER_REFRESHTIME = 20 * 60 * 1000L;// 20 min

    private static final String PREF_BING_LAST_FETCHED = "bing_last_fetched";
    private static final String PREF_FAV_APP_DB_INITIALIZED = "favAppDbInitialized";
    private static final String PREF_HIGHLIGHTED_APPS_NEED_REFRESH = "highlightedAppsNeedRefresh";
    private static final String PREF_WEATHER_TEMPERATURE_CELSIUS = "weatherTemperatureCelsius";
    private static final String PREF_WEATHER_LOCATION_WOEID = "weather_search_location_woeid";
    private static final String PREF_WEATHER_LOCATION_CITY = "weather_search_location_city";
    private static final String PREF_WEATHER_USE_NETWORK_LOCATION = "weather_use_network_location";
    private static final String PREF_WEATHER_LAST_PUBDATE = "weatherLastPubDate";
    private static final String PREF_WEATHER_LAST_CITY = "weatherLastCity";
    private static final String PREF_WEATHER_LAST_UPDATE = "weatherLastUpdate";
    private static final String PREF_WEATHER_BAD_UPDATE = "weatherBadUpdate";
    private static final String PREF_LAUNCHER_BACKGROUND_INITIALIZED = "launcher_background_initialized";
    private static final String PREF_LAUNCHER_BACKGROUND_CHANGED = "launcher_background_changed";
    private static final String PREF_LAUNCHER_BACKGROUND_COLOR = "launcher_background_color";
    private static final String PREF_USE_CUSTOM_ICON_THEME = "use_icon_theme";
    private static final String PREF_ENABLE_APP_AUTO_START = "enable_app_auto_start";
    private static final String PREF_APP_AUTO_START = "app_auto_start";
    private static final String PREF_DRAWER_DARK = "drawer_dark";
    private static final String PREF_DIALOG_DARK = "dialog_dark";
    private static final String PREF_USE_BACKGROUND_IMAGE = "use_background_image";
    private static final String PREF_USE_DEFAULT_BACKGROUND_IMAGE = "use_default_background_image";
    private static final String PREF_STAR_BUTTON_NOT_AVAILABLE = "star_button_not_available";
    private static final String PREF_WIDGETS_NEED_REFRESH = "widgets_need_refresh";
    /**
     * Name of a separate preferences file, not a key: every entry in it maps a widget id to its
     * provider string.
     */
    private static final String PREF_WIDGETS = "com.brimevia.launcher.widgets";
    /**
     * Name of a separate preferences file whose keys are package names and whose values are action
     * strings.
     */
    private static final String PREF_HIGHLIGHTED_APPS_ACTIONS = "com.brimevia.launcher.highlighted_apps_actions";
    private static final String PREF_USE_BING_PHOTO = "use_bing_photo";
    private static final String PREF_USER_ID = "user_id";
    private static final String PREF_LAST_ACTION_TIME = "last_action_time";

    /**
     * False until setFavAppDbInitialized has been called once.
     */
    public static boolean isFavAppDbInitialized(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_FAV_APP_DB_INITIALIZED, false);
    }

    /**
     * Only ever sets the flag to true; nothing in this class clears it.
     */
    public static void setFavAppDbInitialized(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(PREF_FAV_APP_DB_INITIALIZED, true)
                .apply();
    }

    /**
     * Defaults to Celsius when never set.
     */
    public static boolean isTemperatureCelsius(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_WEATHER_TEMPERATURE_CELSIUS, true);
    }

    public static void setTemperatureCelsius(Context context, boolean temperatureCelsius) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(PREF_WEATHER_TEMPERATURE_CELSIUS, temperatureCelsius)
                .apply();
    }

    /**
     * 0 when no update was ever recorded.
     */
    public static long getLastWeatherUpdate(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(PREF_WEATHER_LAST_UPDATE, 0);
    }

    public static void setLastWeatherUpdate(Context context, long lastWeatherUpdate) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putLong(PREF_WEATHER_LAST_UPDATE, lastWeatherUpdate)
                .apply();
    }

    /**
     * Returns every package-to-action pair in the dedicated file; an empty map when none were
     * stored.
     */
    public static Map<String, ?> getAllHighlightedAppsActions(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_HIGHLIGHTED_APPS_ACTIONS, Context.MODE_PRIVATE);

        return prefs.getAll();
    }

    public static void setHighlightedAppAction(Context context, String packageName, String action) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_HIGHLIGHTED_APPS_ACTIONS, Context.MODE_PRIVATE);

        // commit blocks until the write reaches disk; storing the same package again replaces its
        // action.
        prefs.edit().putString(packageName, action).commit();
    }

    public static void removeHighlightedAppAction(Context context, String packageName) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_HIGHLIGHTED_APPS_ACTIONS, Context.MODE_PRIVATE);

        // Removing a package that has no entry leaves the file unchanged.
        prefs.edit().remove(packageName).commit();
    }

    /**
     * False until a caller sets it; the setter can both raise and clear the flag.
     */
    public static boolean highlightedAppsNeedRefresh(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_HIGHLIGHTED_APPS_NEED_REFRESH, false);
    }

    public static void setHighlightedAppsNeedRefresh(Context context, boolean needsRefresh) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(PREF_HIGHLIGHTED_APPS_NEED_REFRESH, needsRefresh)
                .apply();
    }

    /**
     * Read-only in this class, with true as the default.
     */
    public static boolean isWeatherUsingNetworkLocation(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_WEATHER_USE_NETWORK_LOCATION, true);
    }

    /**
     * Falls back to a fixed city name when none is stored.
     */
    public static String getWeatherCity(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_WEATHER_LOCATION_CITY, "Rome");
    }

    public static void setWeatherCity(Context context, String city) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(PREF_WEATHER_LOCATION_CITY, city)
                .apply();
    }

    public static String getWeatherWoeid(Context context) {
        // DEFAULT = Rome, IT
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_WEATHER_LOCATION_WOEID, "721943");
    }

    public static void setWeatherWoeid(Context context, String woeid) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(PREF_WEATHER_LOCATION_WOEID, woeid)
                .apply();
    }

    /**
     * Empty string, not null, when no city has been stored.
     */
    public static String getWeatherLastCity(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_WEATHER_LAST_CITY, "");
    }

    public static void setWeatherLastCity(Context context, String city) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(PREF_WEATHER_LAST_CITY, city)
                .apply();
    }

    /**
     * -1 marks that no publication date has been stored yet, distinct from a stored 0.
     */
    public static long getWeatherLastPubDate(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(PREF_WEATHER_LAST_PUBDATE, -1);
    }

    public static void setWeatherLastPubDate(Context context, long lastPubDate) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putLong(PREF_WEATHER_LAST_PUBDATE, lastPubDate)
                .apply();
    }

    /**
     * False until setWeatherBadUpdate stores otherwise.
     */
    public static boolean isWeatherBadUpdate(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_WEATHER_BAD_UPDATE, false);
    }

    public static void setWeatherBadUpdate(Context context, boolean badUpdate) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(PREF_WEATHER_BAD_UPDATE, badUpdate)
                .apply();
    }

    /**
     * Only set to true by setLauncherBackgroundInitialized; this class has no way to reset it.
     */
    public static boolean isLauncherBackgroundInitialized(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_LAUNCHER_BACKGROUND_INITIALIZED, false);
    }

    public static void setLauncherBackgroundInitialized(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(PREF_LAUNCHER_BACKGROUND_INITIALIZED, true)
                .apply();
    }

    /**
     * False by default; unlike the initialized flag, setLauncherBackgroundChanged can clear it
     * again.
     */
    public static boolean isLauncherBackgroundChanged(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_LAUNCHER_BACKGROUND_CHANGED, false);
    }

    public static void setLauncherBackgroundChanged(Context context, boolean changed) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(PREF_LAUNCHER_BACKGROUND_CHANGED, changed)
                .apply();
    }

    /**
     * When no colour is stored, the default is resolved from the color resource on each call, so
     * it follows the current resources.
     */
    public static int getLauncherBackgroundColor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(PREF_LAUNCHER_BACKGROUND_COLOR,
                        ContextCompat.getColor(context, R.color.default_background_color));
    }

    public static void setLauncherBackgroundColor(Context context, int color) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt(PREF_LAUNCHER_BACKGROUND_COLOR, color)
                .apply();
    }

    /**
     * Defaults to true, so custom icon themes are used until the key is written as false.
     */
    public static boolean isCustomIconThemeEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_USE_CUSTOM_ICON_THEME, true);
    }

    /**
     * False by default.
     */
    public static boolean isAppAutoStartEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_ENABLE_APP_AUTO_START, false);
    }

    /**
     * Can only turn auto start off; this class offers no way to turn it on.
     */
    public static void disableAppAutoStart(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(PREF_ENABLE_APP_AUTO_START, false)
                .apply();
    }

    /**
     * The default is computed on each call until an app is stored, so it can change when the
     * result of the preinstall check changes.
     */
    public static String getAutoStartApp(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_APP_AUTO_START, getDefaultAutoStartApp(context));
    }

    private static String getDefaultAutoStartApp(Context context) {
        // When Utils.isKodiNotPreinstalled returns true the first package name is the default,
        // otherwise the second.
        return Utils.isKodiNotPreinstalled(context) ?
                "com.google.android.youtube.tv" : "org.xbmc.kodi";
    }

    /**
     * Written with commit, so the value is on disk when this returns.
     */
    public static void setAutoStartApp(Context context, String app) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(PREF_APP_AUTO_START, app)
                .commit();
    }

    /**
     * Both the drawer and dialog flags default to dark and are read-only in this class.
     */
    public static boolean isDrawerDark(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_DRAWER_DARK, true);
    }

    public static boolean isDialogDark(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_DIALOG_DARK, true);
    }

    /**
     * False by default; InitializeBackground sets it from the outcome of copying the bundled
     * picture.
     */
    public static boolean isUsingBackgroundImage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_USE_BACKGROUND_IMAGE, false);
    }

    public static void setUsingBackgroundImage(Context context, boolean useBackgroundImage) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(PREF_USE_BACKGROUND_IMAGE, useBackgroundImage)
                .apply();
    }

    /**
     * Independent of the use_background_image flag; both default to false.
     */
    public static boolean isUsingDefaultBackgroundImage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_USE_DEFAULT_BACKGROUND_IMAGE, false);
    }

    public static void setUsingDefaultBackgroundImage(Context context, boolean useDefaultBackgroundImage) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(PREF_USE_DEFAULT_BACKGROUND_IMAGE, useDefaultBackgroundImage)
                .apply();
    }

    public static boolean isStarButtonNotAvailable(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_STAR_BUTTON_NOT_AVAILABLE, false);
    }

    public static void setStarButtonNotAvailable(Context context, boolean isNotAvailable) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(PREF_STAR_BUTTON_NOT_AVAILABLE, isNotAvailable)
                .apply();
    }

    /**
     * Returns every widget-id-to-provider entry; empty when no widgets were added.
     */
    public static Map<String, ?> getAllWidgets(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_WIDGETS, Context.MODE_PRIVATE);

        return prefs.getAll();
    }

    public static void addWidget(Context context, String widgetId, String provider) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_WIDGETS, Context.MODE_PRIVATE);

        // A widget id that already exists gets its provider replaced.
        prefs.edit().putString(widgetId, provider).commit();
    }

    public static void removeWidget(Context context, String widgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_WIDGETS, Context.MODE_PRIVATE);

        prefs.edit().remove(widgetId).commit();
    }

    /**
     * False until setWidgetsNeedRefresh stores true.
     */
    public static boolean widgetsNeedRefresh(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_WIDGETS_NEED_REFRESH, false);
    }

    public static void setWidgetsNeedRefresh(Context context, boolean needRefresh) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(PREF_WIDGETS_NEED_REFRESH, needRefresh)
                .apply();
    }

    /**
     * False by default; InitializeBackground turns it off whenever it finishes, whether or not the
     * copy succeeded.
     */
    public static boolean useBingPhoto(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_USE_BING_PHOTO, false);
    }

    public static void setUseBingPhoto(Context context, boolean useBingPhoto) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(PREF_USE_BING_PHOTO, useBingPhoto)
                .apply();
    }

    /**
     * 0 when no fetch was recorded.
     */
    public static long getBingLastFetched(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(PREF_BING_LAST_FETCHED, 0);
    }

    public static void setBingLastFetched(Context context, long lastFetched) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putLong(PREF_BING_LAST_FETCHED, lastFetched)
                .apply();
    }

    /**
     * The first call makes a random id and stores it, so later calls return the same one.
     */
    public static String getUserId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!prefs.contains(PREF_USER_ID)) {
            // apply updates the in-memory values at once, so the getString below already returns
            // the new id before the disk write finishes, and its null default is not reached after
            // this point.
            prefs.edit().putString(PREF_USER_ID, UUID.randomUUID().toString()).apply();
        }
        return prefs.getString(PREF_USER_ID, null);
    }

    /**
     * Stamps the current wall-clock time in milliseconds; isReadyToRefreshScreensaver measures
     * from it.
     */
    public static void setLastActionTime(Context context) {
        long currentTime = System.currentTimeMillis();
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putLong(PREF_LAST_ACTION_TIME, currentTime)
                .apply();
    }

    /**
     * 0 when no action was ever stamped.
     */
    public static long getLastActionTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(PREF_LAST_ACTION_TIME, 0);
    }

    public static boolean isReadyToRefreshScreensaver(Context context) {
        long old = getLastActionTime(context);
        long now = System.currentTimeMillis();

        // True only once more than 20 minutes have passed since the last stamp: with old =
        // 1,000,000 and now = 2,200,000 the gap equals the limit and the result is false, while
        // one more millisecond makes it true. With no stamp, old is 0 and the result is true.
        return (now - old) > SCREENSAVER_REFRESHTIME;
    }
}

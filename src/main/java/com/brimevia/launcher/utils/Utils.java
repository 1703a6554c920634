/*
 * Collects static helpers the launcher calls from many places: listing and launching apps,
 * choosing icons, banners and weather drawables, reading theme colors, and checking network and
 * device state. Launch requests from the public launchApp, launchLeanbackApp and the
 * circular-reveal helpers all end in the private launchApp, which returns whether an activity was
 * started. Icon lookup tries a custom icon theme file first and only then the app's own banner or
 * icon resource. The one piece of mutable shared state is the static imageUrl, written by
 * updateImageUrl just before a broadcast so receivers can read it through getImageUrl.
 */
package com.brimevia.launcher.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.brimevia.launcher.R;
import com.brimevia.launcher.model.IconTheme;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@SuppressWarnings({ "deprecation", "squid:S3776" })
public class Utils {
    private static final String TAG="Utils";
    // Passed as the number shown in the toast when every package in a semicolon-separated list
    // fails to launch.
    private static final int ERROR_LAUNCH_APPS = -1;
    // Process-wide, written only by updateImageUrl; null means the default background should be
    // used.
    @SuppressWarnings("squid:S1948")
    private static String imageUrl;

    // Scales by the display density and rounds to the nearest pixel, so dp 10 at density 1.5 gives
    // 15, and dp 3 at density 1.5 gives 4.5, which rounds to 5.
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp*density);
    }

    // Asks the package manager for every activity that handles ACTION_MAIN with either the
    // leanback or the regular launcher category, never both. The list is sorted in place and
    // returned.
    private static List<ResolveInfo> getAllAppsInternal(final Context context, boolean leanback) {
        Intent startupIntent = new Intent(Intent.ACTION_MAIN);
        if (leanback) {
            startupIntent.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
        } else {
            startupIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> activities = manager.queryIntentActivities(startupIntent, 0);

        // Sorts by the user-visible label ignoring case, so "camera" and "Clock" sort together
        // rather than uppercase first; labels are loaded again on each comparison.
        Collections.sort(activities, new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo a, ResolveInfo b) {
                PackageManager manager = context.getPackageManager();
                return String.CASE_INSENSITIVE_ORDER.compare(a.loadLabel(manager).toString(), b.loadLabel(manager).toString());
            }
        });
        Log.i(TAG, "Found " + activities.size() + " activities");
        return activities;
    }

    public static List<ResolveInfo> getAllApps(final Context context) {
        return getAllAppsInternal(context, false);
    }

    // Starts from the label-sorted launcher list and removes entries in place through the
    // iterator, which keeps the remaining order and avoids a ConcurrentModificationException.
    public static List<ResolveInfo> getAllNonHiddenApps(final Context context) {
        HiddenAppsHelper helper = HiddenAppsHelper.get(context);
        List<ResolveInfo> activities = getAllApps(context);
        Iterator<ResolveInfo> iterator = activities.iterator();
        while (iterator.hasNext()) {
            ResolveInfo activity = iterator.next();
            ActivityInfo activityInfo = activity.activityInfo;
            // Hiding is per package, so every launcher activity of a hidden package is dropped.
            if (helper.isAppHidden(activityInfo.applicationInfo.packageName)) {
                iterator.remove();
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O && activityInfo.applicationInfo.packageName.equalsIgnoreCase("com.droidlogic.appinstall")) {
                iterator.remove();
            }

        }
        return activities;
    }


    public static List<ResolveInfo> getAllLeanbackApps(final Context context) {
        return getAllAppsInternal(context, true);
    }

    // A value with ';' is treated as a list of alternatives tried in order without per-item
    // toasts; the first that launches wins. For "a;b", "a" is tried, then "b" only if "a" fails. A
    // single name shows its own error toast on failure.
    public static void launchApp(Context context, String packageName) {

        if (packageName.contains(";")) {
            String[] packageNameArray = packageName.split(";");
            for (int i=0; i<packageNameArray.length; i++) {
                boolean result = launchApp(context, packageNameArray[i], false, false);
                if (result) {
                    return;
                }
            }
            // Reached only when no alternative launched, so the user sees one combined error
            // instead of one per package.
            String toastText = context.getString(R.string.launch_app_array_error, String.valueOf(ERROR_LAUNCH_APPS));
            Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
        } else {
            launchApp(context, packageName, true, false);
        }
    }
    public static void launchLeanbackApp(Context context, String packageName) {
        launchApp(context, packageName, true, true);
    }

    // Returns true once startActivity has been called and false when the package has no matching
    // launch intent. The toast for the named package is shown before the attempt and does not stop
    // it.
    private static boolean launchApp(Context context, String packageName, boolean showToast, boolean leanback) {
        if (packageName.equals("com.android.tvtube")) {
            Toast.makeText(context, R.string.tvtube_is_having_issues, Toast.LENGTH_LONG).show();
        }
        try {
            Intent LaunchIntent;
            if (leanback) {
                LaunchIntent = context.getPackageManager().getLeanbackLaunchIntentForPackage(packageName);
            } else {
                LaunchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            }

            // A missing launch intent is turned into NameNotFoundException so that it shares the
            // single failure path below with logging and the optional toast.
            if (LaunchIntent == null) {
                throw new PackageManager.NameNotFoundException();
            }
            // Adds the same category that was used to look the intent up.
            if (leanback) {
                LaunchIntent.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
            } else {
                LaunchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            }
            context.startActivity(LaunchIntent);
            Log.i(TAG, "Launched " + packageName + " as requested.");
            sendApkAnalytics(context, packageName);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "It looks like " + packageName + " is not installed, aborting...");
            if (showToast) {
                String toastText = context.getString(R.string.launch_app_error, packageName);
                Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    }

    // Tests for a launch intent, not for installation as such: an installed package with no
    // launcher activity also returns false.
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            Intent LaunchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);

            if (LaunchIntent == null) {
                throw new PackageManager.NameNotFoundException();
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "It looks like " + packageName + " is not installed");
            return false;
        }
    }

    // Returns a ConnectivityManager TYPE_* value, or -1 when the context is null or no network is
    // connected. Ethernet wins at once; otherwise the last connected network in array order is
    // reported. With [wifi connected, ethernet connected] the result is ethernet; with [ethernet
    // disconnected, wifi connected] it is wifi.
    public static int getConnectedNetworkType(Context context) {
        if (context == null)
            return -1;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        int returnValue = -1;
        Network[] networks = cm.getAllNetworks();
        if (networks != null) {
            for (Network network :networks) {
                NetworkInfo networkInfo = cm.getNetworkInfo(network);
                // A network that went away during the loop has no info: skip it.
                if (networkInfo == null) {
                    continue;
                }
                int networkType = networkInfo.getType();
    
                boolean isConnected = networkInfo.getState().equals(NetworkInfo.State.CONNECTED);
    
                if (isConnected) {
                    returnValue = networkType;
                    if (networkType == ConnectivityManager.TYPE_ETHERNET) {
                        return networkType;
                    }
                }
            }
        }
        return returnValue;
    }

    // Returns the application label, or an empty string when the package cannot be found, so
    // callers never get null.
    public static String getPrettyName(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Error retrieving package name for "+packageName);
        }
        return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "");

    }

    public static void sendApkAnalytics(Context context, String packageName) {
    }

    public static Drawable weatherCodeToDrawable(Context context, String weatherCode) {
        return weatherCodeToDrawable(context, weatherCode, false);
    }

    // Maps the weather code string to one of the icon groups, choosing the dark variant when dark
    // is true. A null code throws NullPointerException because a string switch dereferences it.
    // Any unlisted code falls to the refresh icon, which has no dark variant.
    public static Drawable weatherCodeToDrawable(Context context, String weatherCode, boolean dark) {
        switch (weatherCode) {
            case "0":
            case "2":
                return dark ? ContextCompat.getDrawable(context, R.drawable.ic_weather_tornado_dark) : ContextCompat.getDrawable(context, R.drawable.ic_weather_tornado);
            case "1":
            case "3":
            case "4":
            case "37":
            case "38":
            case "39":
            case "45":
            case "47":
                return dark ? ContextCompat.getDrawable(context, R.drawable.ic_weather_thunderstorm_dark) : ContextCompat.getDrawable(context, R.drawable.ic_weather_thunderstorm);
            case "5":
            case "10":
            case "11":
            case "12":
            case "35":
            case "40":
                return dark ? ContextCompat.getDrawable(context, R.drawable.ic_weather_rain_dark) : ContextCompat.getDrawable(context, R.drawable.ic_weather_rain);
            case "6":
            case "7":
            case "13":
            case "14":
            case "15":
            case "16":
            case "18":
            case "41":
            case "42":
            case "43":
            case "46":
                return dark ? ContextCompat.getDrawable(context, R.drawable.ic_weather_snow_dark) : ContextCompat.getDrawable(context, R.drawable.ic_weather_snow);
            case "8":
            case "9":
                return dark ? ContextCompat.getDrawable(context, R.drawable.ic_weather_drizzle_dark) : ContextCompat.getDrawable(context, R.drawable.ic_weather_drizzle);
            case "17":
                return dark ? ContextCompat.getDrawable(context, R.drawable.ic_weather_hail_dark) : ContextCompat.getDrawable(context, R.drawable.ic_weather_hail);
            case "19":
            case "20":
            case "21":
            case "22":
                return dark ? ContextCompat.getDrawable(context, R.drawable.ic_weather_fog_dark) : ContextCompat.getDrawable(context, R.drawable.ic_weather_fog);
            case "23":
            case "24":
            case "25":
                return dark ? ContextCompat.getDrawable(context, R.drawable.ic_weather_windy_dark) : ContextCompat.getDrawable(context, R.drawable.ic_weather_windy);
            case "26":
            case "27":
            case "28":
                return dark ? ContextCompat.getDrawable(context, R.drawable.ic_weather_cloudy_dark) : ContextCompat.getDrawable(context, R.drawable.ic_weather_cloudy);
            case "29":
            case "30":
            case "44":
                // Partly cloudy (day/night)
                return dark ? ContextCompat.getDrawable(context, R.drawable.ic_weather_part_cloudy_dark) : ContextCompat.getDrawable(context, R.drawable.ic_weather_part_cloudy);
            case "31":
            case "32":
            case "33":
            case "34":
            case "36":
                // Clear skies (day/night) & sunny
                return dark ? ContextCompat.getDrawable(context, R.drawable.ic_weather_sun_dark) : ContextCompat.getDrawable(context, R.drawable.ic_weather_sun);
            default:
                return ContextCompat.getDrawable(context, R.drawable.ic_weather_refresh);
        }
    }

    // True only on the two exact Build.DEVICE values listed here.
    public static boolean isHadaraWithChrome() {
        return Build.DEVICE.equals("wetekbox4k") || Build.DEVICE.equals("wo210");
    }

    // Each of these feature checks reads a device list from resources; an empty list
    // short-circuits to false before any comparison.
    public static boolean isLiveTvSupported(Context context) {
        String[] liveTv = context.getResources().getStringArray(R.array.liveTv_enabled_devices);

        return liveTv.length != 0 && deviceMatches(liveTv);
    }

    public static boolean isKodiNotPreinstalled(Context context) {
        String[] kodi = context.getResources().getStringArray(R.array.kodi_not_preinstalled_devices);

        return kodi.length != 0 && deviceMatches(kodi);
    }

    public static boolean isStarButtonNotAvailable(Context context) {
        String[] devicesWithoutStarButton = context.getResources().getStringArray(R.array.no_star_button_devices);

        return devicesWithoutStarButton.length != 0 && deviceMatches(devicesWithoutStarButton);
    }

    // Exact, case-sensitive comparison against Build.DEVICE; no prefix or pattern matching.
    private static boolean deviceMatches(String[] devices) {
        for (String device : devices) {
            if (Build.DEVICE.equals(device)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Gets the accent color used by the system
     *
     * @param context The context whose settings are used
     * @return Accent color as an {@link Integer}
     */
    @ColorInt
    public static int getAccentColor(final Context context) {
        TypedValue typedValue = new TypedValue();
        // Reads the attribute from the context's theme; when it is not defined, getColor falls
        // back to 0, a fully transparent color.
        TypedArray a = context.obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorAccent});
        int color = a.getColor(0, 0);

        // The TypedArray must be recycled after the value is read and before returning, and it
        // cannot be used after this call; the four text-color helpers below follow the same steps.
        a.recycle();

        return color;
    }

    /**
     * Fetches the correct text color to use for primary text depending on system theme
     *
     * @param context The context whose settings are used
     * @return Text color as an {@link Integer}
     */
    @ColorInt
    public static int getTextColorPrimary(final Context context) {
        TypedValue typedValue = new TypedValue();
        // Same lookup as getAccentColor but with the platform textColorPrimary attribute; a state
        // list resolves to its default color.
        TypedArray a = context.obtainStyledAttributes(typedValue.data, new int[]{android.R.attr.textColorPrimary});
        int color = a.getColor(0, 0);

        a.recycle();

        return color;
    }

    /**
     * Fetches the correct text color to use for secondary text depending on system theme
     *
     * @param context The context whose settings are used
     * @return Text color as an {@link Integer}
     */
    @ColorInt
    public static int getTextColorSecondary(final Context context) {
        TypedValue typedValue = new TypedValue();
        // Platform textColorSecondary, read and recycled the same way.
        TypedArray a = context.obtainStyledAttributes(typedValue.data, new int[]{android.R.attr.textColorSecondary});
        int color = a.getColor(0, 0);

        a.recycle();

        return color;
    }

    /**
     * Fetches the correct inverse text color to use for primary text depending on system theme
     *
     * @param context The context whose settings are used
     * @return Text color as an {@link Integer}
     */
    @ColorInt
    public static int getTextColorPrimaryInverse(final Context context) {
        TypedValue typedValue = new TypedValue();
        // Platform textColorPrimaryInverse, the primary color for text on a background of the
        // opposite brightness.
        TypedArray a = context.obtainStyledAttributes(typedValue.data, new int[]{android.R.attr.textColorPrimaryInverse});
        int color = a.getColor(0, 0);

        a.recycle();

        return color;
    }

    /**
     * Fetches the correct inverse text color to use for secondary text depending on system theme
     *
     * @param context The context whose settings are used
     * @return Text color as an {@link Integer}
     */
    @ColorInt
    public static int getTextColorSecondaryInverse(final Context context) {
        TypedValue typedValue = new TypedValue();
        // Platform textColorSecondaryInverse, read and recycled as above.
        TypedArray a = context.obtainStyledAttributes(typedValue.data, new int[]{android.R.attr.textColorSecondaryInverse});
        int color = a.getColor(0, 0);

        a.recycle();

        return color;
    }


    // Launches a prepared Intent after the reveal; the packageName is null on this path.
    public static void launchWithCircularReveal(View clickedView, View animatingView, int background, Context context, Intent intentToLaunch, boolean leanback) {
        launchWithCircularRevealInternal(clickedView, animatingView, background, context, null, intentToLaunch, leanback);
    }

    // Launches by package name after the reveal; the Intent is null on this path.
    public static void launchWithCircularReveal(View clickedView, View animatingView, int background, Context context, String packageName, boolean leanback) {
        launchWithCircularRevealInternal(clickedView, animatingView, background, context, packageName, null, leanback);
    }
    // Plays a 500 ms circular reveal on animatingView from the center of clickedView and starts
    // the target only when the animation ends, so the launch never interrupts the effect.
    private static void launchWithCircularRevealInternal(View clickedView, View animatingView, int background, Context context, String packageName, Intent intent, boolean leanback) {
        // Get the center for the clipping circle
        int[] location = new int[2];
        clickedView.getLocationOnScreen(location);

        // Center of the clicked view in screen coordinates; a view at (100, 200) sized 80 by 40
        // gives (140, 220).
        int X = location[0] + clickedView.getWidth()/2;
        int Y = location[1] + clickedView.getHeight()/2;

        animatingView.getLocationOnScreen(location);
        // Converts to animatingView's own coordinates, which createCircularReveal expects; with
        // animatingView at (0, 50) the center becomes (140, 170).
        X -= location[0];
        Y -= location[1];

        // Get the largest distance to be able to obtain the correct radius
        Point size = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(size);
        // Only the display width is used as the final radius.
        int maxDistance = size.x;

        // Setup the reveal animation
        Animator animator = ViewAnimationUtils.createCircularReveal(animatingView, X, Y, 0, maxDistance);
        animator.setDuration(500);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Color and visibility are set when the animation starts, so the view is not shown
                // before the reveal begins.
                animatingView.setBackgroundColor(background);
                animatingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // A supplied Intent takes priority; otherwise the package goes through the public
                // launchers, so ';' lists and error toasts behave as for a direct launch.
                if (intent != null) {
                    context.startActivity(intent);
                } else if (leanback){
                    Utils.launchLeanbackApp(context, packageName);
                } else {
                    Utils.launchApp(context, packageName);
                }
            }
        });

        // Start the animation
        animator.start();
    }

    // Builds an intent with the package and the launcher category but no action, and uses
    // whichever activity the package manager resolves for it.
    public static Drawable getHighResIcon(Context context, String packageName, boolean checkBanner) {
        Intent intentP = new Intent();
        intentP.setPackage(packageName);
        intentP.addCategory(Intent.CATEGORY_LAUNCHER);
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intentP, 0);
        // An uninstalled app, or one with no launcher activity, has no icon here.
        if (resolveInfo == null) {
            return null;
        }
        ActivityInfo info = resolveInfo.activityInfo;

        return getHighResIcon(context, info, checkBanner);
    }

    /**
     *
     * @param context  Activity context
     * @param info  ActivityInfo for activity with highres banner or icon
     * @param checkBanner false on default when requesting icons
     * @return Drawable
     */
    public static Drawable getHighResIcon(Context context, ActivityInfo info, boolean checkBanner) {
        // Loading the target app's Resources first means a package that has gone away returns null
        // before any theme lookup is done.
        Resources resources;
        try {
            PackageManager pm = context.getPackageManager();
            resources = pm.getResourcesForApplication(info.applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        // A custom theme icon, when one exists for the package, overrides both the banner and the
        // icon.
        if (QueryPreferences.isCustomIconThemeEnabled(context)) {
            Drawable themeIcon = getThemeIcon(context, info.packageName);

            if (themeIcon != null) {
                return themeIcon;
            }
        }

        int iconId;
        // With checkBanner set, the banner is preferred and the icon is used only when the
        // activity declares no banner, that is, when the id is 0.
        if (checkBanner) {
            iconId = info.getBannerResource();
            if (iconId == 0) {
                iconId = info.getIconResource();
            }
        } else {
            iconId = info.getIconResource();
        }

        if (iconId != 0) {
            Drawable resource = null;
            try {
                // From API 22 the drawable is inflated against this context's theme; older
                // versions use the theme-less overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    resource = resources.getDrawable(iconId, context.getTheme());
                } else {
                    resource = resources.getDrawable(iconId);
                }
            } catch (Resources.NotFoundException e) {
                //Unable to fetch, do nothing
            }
            // Still null when the resource id cannot be inflated, so callers must handle null for
            // every failure path.
            return resource;
        } else {
            return null;
        }
    }

    // Returns null when the package has no theme entry, the entry has an empty icon name, or the
    // icon file is not on disk, so the caller falls back to the app's own icon.
    private static Drawable getThemeIcon(Context context, String packageName) {
        IconTheme themeItem = IconThemeHelper.get(context).getIconTheme(packageName);

        if (themeItem == null || themeItem.getIconName().isEmpty()) {
            return null;
        }
        File imagePath = IconThemeHelper.getIconThemeIconPath(context, themeItem.getIconName());

        if (!imagePath.exists()) {
            return null;
        }

        return getThemeDrawable(context, imagePath.getAbsolutePath());
    }

    // inScaled false keeps the file's pixel size instead of scaling it to the screen density.
    // decodeFile returns null for an unreadable or undecodable file, and that null bitmap is still
    // wrapped in the drawable.
    public static Drawable getThemeDrawable(Context context, String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap bMap = BitmapFactory.decodeFile(imagePath, options);

        return new BitmapDrawable(context.getResources(), bMap);
    }

    // The raw value is taken as whole degrees Celsius. In Celsius mode it is shown unchanged.
    // Otherwise F = C * 1.8 + 32, rounded: 20 gives 68 and -3 gives 26.6, which rounds to 27. A
    // non-integer string throws NumberFormatException.
    public static String getTemperature(Context context, String rawValue) {
        if (QueryPreferences.isTemperatureCelsius(context)) {
            return context.getString(R.string.weatherDialog_temperature_celsius, rawValue);
        } else {
            int value = Math.round((Integer.parseInt(rawValue) * 1.8f) + 32);
            Log.i(TAG, "Converted " + rawValue+"°C to " + value+"°F");

            return context.getString(R.string.weatherDialog_temperature_fahrenheit, String.valueOf(value));
        }
    }

    // Lives in the app cache directory, so the system may delete it and readers must cope with it
    // being absent.
    public static File getWeatherForecastFile(Context context) {
        return new File(context.getCacheDir() + "/yahooWeather.json");
    }

    // Marks highlighted apps for refresh only when some stored action value equals this package
    // exactly; the key it is stored under does not matter.
    public static void updateCustomHighlightedApps(Context context, String packageName) {
        Map<String, ?> prefs = QueryPreferences.getAllHighlightedAppsActions(context);
        if (prefs.containsValue(packageName)) {
            QueryPreferences.setHighlightedAppsNeedRefresh(context, true);
        }
    }

    // Focus scales to 110% over 200 ms and lifts the view to Z 8 for its shadow; losing focus
    // returns to scale 1 and Z 0. The Z change is applied at once, not animated.
    public static void zoomView(View v, boolean hasFocus) {
        float zoom = hasFocus ? 1.1f : 1f;
        float z = hasFocus ? 8f : 0f;
        v.animate().scaleX(zoom).scaleY(zoom).setDuration(200).start();
        v.setTranslationZ(z);
    }

    public static int getDialogTheme(Context context) {
        return QueryPreferences.isDialogDark(context) ? R.style.DarkDialogAlert : R.style.LightDialogAlert;
    }

    // Does nothing unless auto start is enabled and a package name is stored. It goes through the
    // public launchApp, so a ';' list and error toasts behave as for a user launch.
    public static void autoStartApplication(Context context) {
        if (!QueryPreferences.isAppAutoStartEnabled(context)) {
            return;
        }

        String packageName = QueryPreferences.getAutoStartApp(context);

        if (packageName.isEmpty()) {
            return;
        }

        Log.i(TAG, "Starting " + packageName + " as requested.");

        launchApp(context, packageName);
    }

    // A fixed file name in the cache directory; this only builds the path and does not create the
    // file.
    public static File getCustomBackground(Context context) {
        return new File(context.getCacheDir(), "custom_background");
    }

    // Returns a new LinkedHashMap ordered by ascending value, and the input map is left unchanged.
    // Collections.sort is stable, so entries with equal values keep the input map's iteration
    // order. Every value must be non-null, or compareTo throws.
    @SuppressWarnings({"squid:S3740", "unchecked"})
    public static <K, V extends Comparable<? super V>> Map<K, V> sortMapByValue(final Map<K, V> map) {
        List<Map.Entry<K, V>> list = new LinkedList<>(map.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<K, V>>() {
            @Override
            public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
                return o1.getValue().compareTo(o2.getValue());
            }
        });

        Map<K, V> result = new LinkedHashMap<>();
        for (Map.Entry<K, V> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    // True only when there is an active network and it reports connected; no active network
    // returns false without the second lookup.
    public static boolean isNetworkAvailableAndConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean isNetworkAvailable = cm.getActiveNetworkInfo() != null;
        boolean isNetworkConnected = isNetworkAvailable && cm.getActiveNetworkInfo().isConnected();

        return isNetworkConnected;
    }

    // Returns {width, height} in pixels of the default display.
    public static int[] getDisplaySize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int[] sizeArray = new int[2];
        Point size = new Point();
        display.getSize(size);
        sizeArray[0] = size.x;
        sizeArray[1] = size.y;

        return sizeArray;
    }


    /**
     * Get the dominant color of a bitmap as an <code>rgb</code> value.
     *
     * @param bitmap image used to determine the dominant color
     * @return rgb value as an int
     */
    public static int getDominantColor(Bitmap bitmap) {
        // Fails at once with an explicit NullPointerException rather than inside getPixels.
        if (bitmap == null) {
            throw new NullPointerException();
        }

        // Reads every pixel at once into an int array in ARGB form; alpha is ignored below.
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int size = width * height;
        int pixels[] = new int[size];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        // One histogram per channel, in order red, green, blue, each mapping a 0-255 channel value
        // to its pixel count. A missing key reads as 0, so the first hit stores 1.
        List<SparseIntArray> colorMap = new ArrayList<>();
        colorMap.add(new SparseIntArray());
        colorMap.add(new SparseIntArray());
        colorMap.add(new SparseIntArray());

        int color;
        int r;
        int g;
        int b;

        for (int i = 0; i < pixels.length;i++) {
            color = pixels[i];
            r = Color.red(color);
            g = Color.green(color);
            b = Color.blue(color);

            Integer rC = colorMap.get(0).get(r);
            colorMap.get(0).put(r, rC + 1);

            Integer gC = colorMap.get(1).get(g);
            colorMap.get(1).put(g, gC + 1);

            Integer bC = colorMap.get(2).get(b);
            colorMap.get(2).put(b, bC + 1);
        }

        int[] rgb = new int[3];
        int max;

        // Takes the most frequent value of each channel separately, so the result may be a color
        // that appears nowhere in the image. Two red pixels (255,0,0) and one blue (0,0,255) give
        // red 255, green 0 and blue 0, which is red. The strict > keeps the first maximum in
        // SparseIntArray's ascending key order, so a tie picks the lower channel value.
        for (int index = 0; index < 3; index++) {
            max = 0;
            rgb[index] = 0;

            for (int i = 0; i < colorMap.get(index).size(); i++) {
                if (colorMap.get(index).valueAt(i) > max) {
                    max = colorMap.get(index).valueAt(i);
                    rgb[index] = colorMap.get(index).keyAt(i);
                }
            }
        }
        return Color.rgb(rgb[0], rgb[1], rgb[2]);
    }

    @SuppressWarnings("squid:S109")
    public static boolean isColorDark(int color) {
        // Weighted luminance of 0.299 R, 0.587 G and 0.114 B, scaled to 0-1 and inverted. Gray 128
        // gives about 0.498, which is not dark; gray 127 gives about 0.502, which is dark; white
        // gives 0.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color))/255;

        return darkness > 0.5;
    }

    public static boolean areNotificationsEnabled(Context context) {
        // Reads the secure setting listing enabled notification listeners and checks whether this
        // package's name appears anywhere in it as a substring. An empty or missing setting means
        // false.
        String listeners = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        if (!TextUtils.isEmpty(listeners)) {
            return listeners.contains(context.getPackageName());
        }
        return false;
    }

    public static boolean isRtl(View view) {
        return ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Updates the private static imageUrl variable and sends a broadcast to notify the
     * launcher that a new image is available for loading.
     * Passing the string "noImage" or null will empty the static string, indicating to load the
     * default background.
     *
     * @param context Context to send the broadcast within
     * @param imageUrl Url to display as a background or the category "noImage" to load the default
     *                 background instead.
     */
    @SuppressWarnings("squid:S2696")
    public static void updateImageUrl(Context context, String imageUrl) {
        // null and the "noImage" marker both store null, which means the default background.
        if (imageUrl == null) {
            Utils.imageUrl = null;
        } else {
            Utils.imageUrl = imageUrl.equals("noImage") ? null : imageUrl;
        }
        Log.d(TAG, "UpdateImage");
        // The field is written before this broadcast is sent, so receivers reading getImageUrl see
        // the new value.
        Intent intent = new Intent("com.boxlock.ACTION_BOX_STATUS_AND_INFORMATION_UPDATED");
        context.sendBroadcast(intent);
    }

    /**
     * Returns the static <code>imageUrl</code> variable which is read when new images are available.
     *
     * @return <code>imageUrl</code>
     */
    @SuppressWarnings("squid:S2696")
    public static String getImageUrl() {
        return Utils.imageUrl;
    }


    /**
     * Disables an app if installed.
     *
     * @param appPackageName Name of the package (as opposed to the name of the app) to disable.
     * @param context Context used to access the package manager.
     */
    public static void disableApp(String appPackageName, Context context) {
        PackageManager packageManager = context.getPackageManager();

        try {
            // Check if package exists before request to disable it
            packageManager.getPackageInfo(appPackageName, 0);
            // DONT_KILL_APP asks the system not to stop the package's running process when its
            // enabled state changes.
            packageManager.setApplicationEnabledSetting(appPackageName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            Log.i("AppStatus", "Package " + appPackageName + " found and disabled.");
        } catch (PackageManager.NameNotFoundException e) {
            Log.i("AppStatus", "Package " + appPackageName + " not found. No action taken.");
        }
    }
}

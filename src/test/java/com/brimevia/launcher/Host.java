package com.brimevia.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

/** The device's part that Robolectric leaves to the caller: installed apps, started services. */
public final class Host {

    private Host() {
    }

    /**
     * A new box for each test: the app's singletons and EventBus outlive a test in Robolectric's
     * shared sandbox, while the files and databases they hold do not.
     */
    public static void reset() throws Exception {
        clear("com.brimevia.launcher.utils.FavouriteAppHelper", "sFavouriteAppHelper");
        clear("com.brimevia.launcher.utils.HiddenAppsHelper", "sHiddenAppsHelper");
        clear("com.brimevia.launcher.utils.IconThemeHelper", "sIconThemeHelper");
        clear("com.brimevia.launcher.volley.VolleyHelper", "sVolleyHelper");
        clear("com.brimevia.launcher.utils.Utils", "imageUrl");
        clear("org.greenrobot.eventbus.EventBus", "defaultInstance");
        Field lastUpdate = Class.forName("com.brimevia.launcher.services.YahooWeatherService").getDeclaredField("sLastUpdate");
        lastUpdate.setAccessible(true);
        lastUpdate.setLong(null, 0);
    }

    private static void clear(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** A box has been up a while before HOME starts (the weather service skips calls within 10 s of boot). */
    public static void boot() {
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
    }

    /** Installs an app with a launcher (and, when asked, a leanback launcher) activity. */
    public static void install(String packageName, boolean leanback) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = packageName.substring(packageName.lastIndexOf('.') + 1);
        pm.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        if (leanback) {
            filter.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
        }
        pm.addIntentFilterForActivity(main, filter);
    }

    /** Runs the services started so far, as the system would: an IntentService's onHandleIntent. */
    public static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Service service = Robolectric.buildService(type, intent).create().get();
            if (service instanceof IntentService) {
                Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
            } else {
                service.onStartCommand(intent, 0, 1);
            }
        }
    }

    /** Lets the main looper run for a while, so answers that arrive from other threads are handled. */
    public static void settle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

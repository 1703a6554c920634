/*
 * Starts the launcher as a box would at power-on and prints what its home screen shows. start()
 * brings up the StandIns servers, moves the clock past boot, installs the packages named in the
 * install property, then resolves and builds whichever activity answers HOME. Robolectric does not
 * run started services, so the main looper is pumped, the services the activity asked for are run
 * once by hand, and a longer settle lets their replies reach the views. describe() and texts()
 * only read views, turning the rows, footer and notifications into a plain-text report.
 */
package com.brimevia.launcher;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimevia.launcher.ui.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standins.StandIns;

/**
 * The start (the host's part, not a test): installs the apps named by -Dinstall, brings up the
 * stand-in servers, starts the activity that answers the HOME intent and prints the home screen.
 * mvn -q test -Dtest=LauncherStart -Dsurefire.failIfNoSpecifiedTests=false -Dinstall=pkg,pkg
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television")
public class LauncherStart {

    @Test
    public void start() throws Exception {
        StandIns.start();
        Host.boot();
        // Splitting on commas keeps blank entries, so the empty default gives [""] and installs
        // nothing. For example, -Dinstall=org.xbmc.kodi, ,com.x installs org.xbmc.kodi and com.x
        // and skips the blank middle entry.
        for (String pkg : System.getProperty("install", "").split(",")) {
            if (!pkg.trim().isEmpty()) {
                Host.install(pkg.trim(), false);
            }
        }
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // The activity class is taken from whatever matches ACTION_MAIN with CATEGORY_HOME, so the
        // run starts the activity the manifest offers for HOME rather than a fixed class.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(home, 0);
        Class<? extends Activity> activityClass =
                Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume. The HOME intent becomes the
        // activity's own intent, as it would when the system starts it.
        Activity activity = Robolectric.buildActivity(activityClass, home).setup().get();
        // The system runs the services the start asks for (weather, photo of the day); their
        // answers come back to the main looper.
        Host.settle(500);
        Host.runStartedServices();
        // Host.settle(3000) sleeps in 50 ms steps, idling the looper each time, so about 60 passes
        // give network replies from worker threads time to be posted back and applied.
        Host.settle(3000);
        System.out.println(describe(activity));
    }

    /**
     * Lists are read through their attached child views rather than their adapters, so the report
     * holds only items that were laid out on screen.
     */
    static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("Home screen of " + activity.getClass().getName() + "\n");
        out.append("highlighted apps: ").append(texts(activity, R.id.highlighted_apps_recyclerview, R.id.label_highlighted_app)).append('\n');
        ViewGroup favourites = activity.findViewById(R.id.favourite_apps_recyclerview);
        StringBuilder apps = new StringBuilder();
        for (int i = 0; i < favourites.getChildCount(); i++) {
            apps.append(i == 0 ? "" : ", ").append(favourites.getChildAt(i).findViewById(R.id.item_favourite_app).getContentDescription());
        }
        out.append("favourite apps: [").append(apps).append("]\n");
        out.append("footer buttons shown:");
        int[] footer = {R.id.footer_power, R.id.footer_network, R.id.footer_storage, R.id.footer_settings,
                R.id.footer_clear_memory, R.id.footer_launcher_settings, R.id.footer_weather, R.id.footer_add_widget};
        // Buttons appear by their resource entry name, such as footer_power, in the array's fixed
        // order. Both INVISIBLE and GONE buttons are left out.
        for (int id : footer) {
            View v = activity.findViewById(id);
            if (v.getVisibility() == View.VISIBLE) {
                out.append(' ').append(activity.getResources().getResourceEntryName(id));
            }
        }
        out.append("\nweather footer: ")
                .append(((TextView) activity.findViewById(R.id.footer_weather_current_city)).getText()).append(" | ")
                .append(((TextView) activity.findViewById(R.id.footer_weather_current_temp)).getText()).append('\n');
        out.append("notifications: ")
                .append(((ViewGroup) activity.findViewById(R.id.notifications_recyclerview)).getChildCount()).append('\n');
        return out.toString();
    }

    /**
     * Returns the texts in child order, for example "[YouTube, Browser]", or "[]" for a list with
     * no children.
     */
    private static String texts(Activity activity, int listId, int textId) {
        ViewGroup list = activity.findViewById(listId);
        StringBuilder s = new StringBuilder("[");
        for (int i = 0; i < list.getChildCount(); i++) {
            s.append(i == 0 ? "" : ", ").append(((TextView) list.getChildAt(i).findViewById(textId)).getText());
        }
        return s.append(']').toString();
    }
}

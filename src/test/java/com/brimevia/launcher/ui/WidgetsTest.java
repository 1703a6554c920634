/*
 * Checks the home screen's widgets row. It covers adding a widget through the footer button and
 * the system picker, with or without a configure activity, storing it in QueryPreferences, opening
 * it in a dialog, deleting it with F6, and rebuilding the row from stored ids at start.
 * Robolectric's ShadowAppWidgetManager supplies the installed providers and bindings. The next id
 * to allocate is set on the shadow of the AppWidgetHost, which is read from LauncherFragment. The
 * row is read back as drawable resource ids, which is why each provider gets its own icon from
 * ICONS.
 */
package com.brimevia.launcher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.brimevia.launcher.Host;
import com.brimevia.launcher.R;
import com.brimevia.launcher.ui.widgets.LauncherAppWidgetHostView;
import com.brimevia.launcher.utils.QueryPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television")
public class WidgetsTest {

    /**
     * Distinct provider icons, so a row read as resource ids shows which providers it holds and in
     * what order.
     */
    private static final int[] ICONS = {R.drawable.ic_weather_sun, R.drawable.ic_weather_rain, R.drawable.ic_weather_snow};

    @Before
    public void newBox() throws Exception {
        Host.reset();
    }

    /**
     * The provider sits in the activity's own package, so its icon resolves from this app's
     * resources. A null configure means the widget has no configure activity.
     */
    private static AppWidgetProviderInfo provider(Activity activity, String name, int icon, ComponentName configure) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(activity.getPackageName(), name);
        info.configure = configure;
        info.providerInfo = new ActivityInfo();
        info.providerInfo.packageName = activity.getPackageName();
        info.providerInfo.applicationInfo = activity.getApplicationInfo();
        info.providerInfo.icon = icon;
        return info;
    }

    /** The icons the widgets row shows, as drawable resource ids. */
    private static List<Integer> row(Activity activity) {
        // 100 ms of clock lets the RecyclerView lay out its rows before they are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewGroup row = activity.findViewById(R.id.widgets_recyclerview);
        List<Integer> icons = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            ImageView icon = row.getChildAt(i).findViewById(R.id.widget_icon);
            icons.add(shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        return icons;
    }

    /** The system's widget picker: it allocates ids, binds the chosen provider and answers OK. */
    private static void pick(Activity activity, AppWidgetHost host, int id, AppWidgetProviderInfo chosen) {
        // The host hands out this id on its next allocation, so the pick intent must carry it.
        shadowOf(host).setAppWidgetIdToAllocate(id);
        activity.findViewById(R.id.footer_add_widget).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.getAction());
        assertEquals(id, pick.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // The picker binds the chosen provider before answering, so the launcher finds the id
        // bound when the result arrives.
        shadowOf(AppWidgetManager.getInstance(activity)).bindAppWidgetId(id, chosen.provider);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
    }

    @Test
    @Config(qualifiers = "+xhdpi")
    public void footerButtonAddsWidgetsThatOpenInADialogAndF6Deletes() throws Exception {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(activity));
        AppWidgetProviderInfo clock = provider(activity, "Clock", ICONS[0], null);
        ComponentName setup = new ComponentName(activity.getPackageName(), "Setup");
        AppWidgetProviderInfo weather = provider(activity, "Weather", ICONS[1], setup);
        widgets.addInstalledProvider(clock);
        widgets.addInstalledProvider(weather);
        // The host lives in a private field of the launcher fragment. Reflection reads it from the
        // first fragment so its shadow can be told which id to allocate.
        Field field = LauncherFragment.class.getDeclaredField("mAppWidgetHost");
        field.setAccessible(true);
        AppWidgetHost host = (AppWidgetHost) field.get(activity.getSupportFragmentManager().getFragments().get(0));

        // No configure activity: bound, stored and shown at once.
        pick(activity, host, 4, clock);
        assertEquals(Map.of("4", clock.provider.toShortString()), QueryPreferences.getAllWidgets(activity));
        assertEquals(List.of(ICONS[0]), row(activity));

        // A configure activity: added only once it answers OK.
        pick(activity, host, 7, weather);
        Intent configure = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(setup, configure.getComponent());
        assertEquals(7, configure.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // Still one entry: the weather widget is not stored while its configure activity has not
        // answered.
        assertEquals(1, QueryPreferences.getAllWidgets(activity).size());
        shadowOf(activity).receiveResult(configure, Activity.RESULT_OK,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
        // After OK the row holds both widgets, ids 4 then 7.
        assertEquals(List.of(ICONS[0], ICONS[1]), row(activity));

        // A click hosts the widget's view in a 960x600 dp dialog.
        ViewGroup row = activity.findViewById(R.id.widgets_recyclerview);
        row.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogWidget");
        ViewGroup container = dialog.getDialog().findViewById(R.id.widget_container);
        LauncherAppWidgetHostView view = (LauncherAppWidgetHostView) container.getChildAt(0);
        assertEquals(7, view.getAppWidgetId());
        // Under +xhdpi the density is 2, so 960 dp is 1920 px and 600 dp is 1200 px. Math.round
        // keeps the check right for fractional densities.
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(960 * density), view.getLayoutParams().width);
        assertEquals(Math.round(600 * density), view.getLayoutParams().height);

        // F6 on a widget deletes it.
        View first = row.getChildAt(0);
        // Deleting the first row, the clock, leaves only the weather icon.
        first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F6));
        first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F6));
        assertEquals(List.of(ICONS[1]), row(activity));
    }

    @Test
    public void storedWidgetsShowInNumericOrderAndOnesWhoseProviderIsGoneAreDropped() {
        // The activity is built but not yet set up, so the providers, bindings and stored entries
        // are all in place before setup() starts it.
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class);
        LauncherActivity activity = controller.get();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(activity));
        // Ids 10, 9 and 2, stored in that order; 5 was stored but its provider is gone.
        int[] ids = {10, 9, 2};
        for (int i = 0; i < 3; i++) {
            AppWidgetProviderInfo info = provider(activity, "W" + i, ICONS[i], null);
            widgets.addInstalledProvider(info);
            widgets.bindAppWidgetId(ids[i], info.provider);
            QueryPreferences.addWidget(activity, String.valueOf(ids[i]), "W" + i);
        }
        // Stored with no installed provider and no binding for id 5.
        QueryPreferences.addWidget(activity, "5", "gone");

        controller.setup();
        // Ids are ordered as numbers: 2, 9, 10 gives ICONS[2], ICONS[1], ICONS[0]. Ordered as
        // strings, "10" would come before "2".
        assertEquals(List.of(ICONS[2], ICONS[1], ICONS[0]), row(activity));
        // The entry for 5 is removed from storage as well, not just left out of the row.
        assertEquals(Set.of("2", "9", "10"), QueryPreferences.getAllWidgets(activity).keySet());
    }

    @Test
    public void widgetDialogWithoutInfoToastsAndCloses() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The dialog is given a null provider info.
        WidgetDialog.newInstance(3, null).show(activity.getSupportFragmentManager(), "bad");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.widget_error), ShadowToast.getTextOfLatestToast());
        // After the toast, the dialog removes its own fragment.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("bad"));
    }
}

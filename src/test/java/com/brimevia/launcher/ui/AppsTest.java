/*
 * Tests the home screen's app rows against packages installed through Host: the highlighted row,
 * the favourites row, the app drawer, the highlighted-app chooser, package removal and the
 * favourites store. Each test resets singletons, installs apps, then calls start(), which builds
 * and resumes LauncherActivity; calling it again rebuilds the activity, so a test can check what
 * persists across restarts. click() idles past the reveal animation before reading the started
 * intent, and key()/press() focus a view and then dispatch a remote key through the activity.
 * Views are found by adapter position through the layout manager, so only items that have been
 * laid out can be reached.
 */
package com.brimevia.launcher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.brimevia.launcher.Host;
import com.brimevia.launcher.R;
import com.brimevia.launcher.model.FavouriteApp;
import com.brimevia.launcher.model.HighlightedApp;
import com.brimevia.launcher.receivers.PackageRemovedReceiver;
import com.brimevia.launcher.utils.FavouriteAppHelper;
import com.brimevia.launcher.utils.HiddenAppsHelper;
import com.brimevia.launcher.ui.widgets.FavoritesHorizontalRecyclerView;
import com.brimevia.launcher.utils.QueryPreferences;
import com.brimevia.launcher.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television")
public class AppsTest {

    private static final String YOUTUBE = "com.google.android.youtube.tv";
    private static final String KODI = "org.xbmc.kodi";
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * The controller is kept so a test can take the current activity through pause and resume.
     */
    private ActivityController<LauncherActivity> mController;
    private LauncherActivity mActivity;

    @Before
    public void newBox() throws Exception {
        Host.reset();
    }

    private void start() {
        // Each call replaces both fields, so every helper afterwards acts on the newest activity.
        mController = Robolectric.buildActivity(LauncherActivity.class).setup();
        mActivity = mController.get();
        idle(0);
    }

    private static void idle(long millis) {
        // Advances Robolectric's virtual clock and runs the tasks that fall due; nothing sleeps in
        // real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View child(int id, int position) {
        RecyclerView list = mActivity.findViewById(id);
        // findViewByPosition returns null for positions that are not laid out.
        return list.getLayoutManager().findViewByPosition(position);
    }

    private View slot(int position) {
        return child(R.id.highlighted_apps_recyclerview, position);
    }

    private static String label(View slot) {
        return ((TextView) slot.findViewById(R.id.label_highlighted_app)).getText().toString();
    }

    private List<CharSequence> shown(int listId, int viewId) {
        RecyclerView list = mActivity.findViewById(listId);
        List<CharSequence> names = new ArrayList<>();
        // Items are named by their view's content description, in on-screen child order.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(list.getChildAt(i).findViewById(viewId).getContentDescription());
        }
        return names;
    }

    private List<CharSequence> favourites() {
        return shown(R.id.favourite_apps_recyclerview, R.id.item_favourite_app);
    }

    /** Clicks, lets the reveal animation end and returns what was started. */
    private Intent click(View v) {
        v.performClick();
        // One second of virtual time lets the reveal animation finish; the launch happens only
        // after it ends, as the first test shows.
        idle(1000);
        return shadowOf(mActivity).getNextStartedActivity();
    }

    /** The remote's key on the focused view v, before the screen draws again. */
    private void key(View v, int keyCode) {
        v.requestFocus();
        // Keys go to the activity rather than the view, so the activity's own key handling runs.
        // No idle follows, so a test can inspect the state before the next layout pass.
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private void press(View v, int keyCode) {
        key(v, keyCode);
        idle(100);
    }

    /** Long-presses a slot and picks name in the chooser; returns the names listed. */
    private List<String> choose(int position, String name) {
        slot(position).performLongClick();
        idle(0);
        // The chooser is a dialog fragment found by its tag, and its list is read from the
        // dialog's view.
        HighlightedAppChooserDialog chooser = (HighlightedAppChooserDialog) mActivity
                .getSupportFragmentManager().findFragmentByTag("DialogHighlightedAppChooser");
        RecyclerView list = chooser.getDialog().findViewById(R.id.app_chooser_recyclerview);
        List<String> names = new ArrayList<>();
        View chosen = null;
        // Records every listed name in order and keeps the child whose name matches, so the caller
        // can check the whole list and the pick at once.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.activity_name)).getText().toString());
            if (names.get(i).equals(name)) chosen = list.getChildAt(i);
        }
        chosen.performClick();
        idle(100);
        return names;
    }

    /** An installed app with an icon of its own (Host.install gives none). */
    private void installWithIcon(String pkg) throws Exception {
        Host.install(pkg, false);
        PackageManager pm = mApp.getPackageManager();
        ActivityInfo info = pm.getActivityInfo(new ComponentName(pkg, pkg + ".MainActivity"), 0);
        // Host.install gives activities no icon. Setting a resource id and registering resources
        // for the package lets the launcher load a real drawable, which the test traces back to
        // sym_def_app_icon.
        info.icon = android.R.drawable.sym_def_app_icon;
        shadowOf(pm).addOrUpdateActivity(info);
        ShadowPackageManager.resources.put(pkg, mApp.getResources());
    }

    private static Intent removed(String pkg) {
        return new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg));
    }

    /** Removes the app and broadcasts it as the system does. */
    private void uninstall(String pkg) {
        // The package is deleted before the broadcast, so receivers see it already gone, in the
        // same order the system uses.
        shadowOf(mApp.getPackageManager()).deletePackage(pkg);
        mApp.sendBroadcast(removed(pkg));
        idle(0);
    }

    @Test
    public void highlightedRowLaunchesAppBrowserDrawerAndToastsUnknownActions() throws Exception {
        Host.install(KODI, false);
        start();

        slot(0).performClick();
        // Nothing is started yet because the reveal animation has to run first.
        assertNull(shadowOf(mActivity).getNextStartedActivity()); // the reveal runs first
        idle(1000);
        Intent kodi = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(KODI, kodi.getComponent().getPackageName());
        assertTrue(kodi.hasCategory(Intent.CATEGORY_LAUNCHER));

        Intent browser = click(slot(3));
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(mActivity.getString(R.string.browser_url), browser.getDataString());

        RecyclerView row = mActivity.findViewById(R.id.highlighted_apps_recyclerview);
        // Reaches into the adapter's list to give slot 4 actions that the layout does not provide.
        Field apps = row.getAdapter().getClass().getDeclaredField("mHighlightedApps");
        apps.setAccessible(true);
        HighlightedApp mediaCenter = ((List<HighlightedApp>) apps.get(row.getAdapter())).get(4);
        // The action text is split at the colon. "web:example" has an unknown destination, "web",
        // while "internal:radio" has a known prefix and an unknown command, "radio"; each shows
        // its own toast without starting anything.
        mediaCenter.setAction("web:example");
        slot(4).performClick();
        assertEquals("Unknown destination: web", ShadowToast.getTextOfLatestToast());
        mediaCenter.setAction("internal:radio");
        slot(4).performClick();
        assertEquals("Unknown command: radio", ShadowToast.getTextOfLatestToast());

        // Slot 2 opens the app drawer inside the activity's fragment container instead of starting
        // another app.
        slot(2).performClick();
        idle(0);
        assertTrue(mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof DrawerFragment);
    }

    @Test
    public void chosenAppTakesTheSlotUntilResetOrRemoved() throws Exception {
        installWithIcon("com.example.player");
        Host.install("com.example.secret", false);
        HiddenAppsHelper.get(mApp).addHiddenApp("com.example.secret");
        start();

        // The hidden app is left out of the chooser's list; the launcher lists itself as well as
        // the player.
        assertEquals(List.of("BrimeVia Launcher", "player"), choose(1, "player"));
        assertEquals("player", label(slot(1)));
        ImageView icon = slot(1).findViewById(R.id.item_highlighted_app);
        assertEquals(android.R.drawable.sym_def_app_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("com.example.player", click(slot(1)).getComponent().getPackageName());

        // A rebuilt activity still shows the chosen app, so the choice is stored and not kept in
        // the view.
        start();
        assertEquals("player", label(slot(1)));
        // F6 on a slot puts back its default app.
        press(slot(1), KeyEvent.KEYCODE_F6);
        assertEquals("YouTube", label(slot(1)));

        choose(1, "player");
        // Removing the chosen app returns the slot to its default.
        uninstall("com.example.player");
        assertEquals("YouTube", label(slot(1)));
    }

    @Test
    public void favouritesLaunchSwapAndCloseUp() throws Exception {
        ShadowBuild.setDevice("wo210"); // no star button: MENU removes; its predefined list has Chrome
        Host.install("com.android.chrome", false);
        Host.install(KODI, false);
        Host.install(YOUTUBE, false);
        Host.install("com.example.tvapp", true);
        FavouriteAppHelper.get(mApp).addFavouriteApp("com.example.tvapp", true);
        start();
        // The labels come from Host.install, which uses the last segment of the package name, so
        // youtube.tv shows as "tv". The first three come from the device's list, and tvapp was
        // added by hand.
        assertEquals(List.of("tv", "kodi", "chrome", "tvapp"), favourites());

        Intent kodi = click(child(R.id.favourite_apps_recyclerview, 1));
        assertEquals(KODI, kodi.getComponent().getPackageName());
        assertTrue(kodi.hasCategory(Intent.CATEGORY_LAUNCHER));
        // tvapp was stored as a leanback favourite, so it launches through its leanback launcher
        // intent.
        assertTrue(click(child(R.id.favourite_apps_recyclerview, 3)).hasCategory(Intent.CATEGORY_LEANBACK_LAUNCHER));

        // Two long presses swap items 0 and 2: [tv, kodi, chrome, tvapp] becomes [chrome, kodi,
        // tv, tvapp], and the new order survives the restart.
        child(R.id.favourite_apps_recyclerview, 0).performLongClick();
        child(R.id.favourite_apps_recyclerview, 2).performLongClick();
        idle(100);
        assertEquals(List.of("chrome", "kodi", "tv", "tvapp"), favourites());
        start();
        assertEquals(List.of("chrome", "kodi", "tv", "tvapp"), favourites());

        // On this device MENU removes the focused favourite, here kodi.
        press(child(R.id.favourite_apps_recyclerview, 1), KeyEvent.KEYCODE_MENU);
        assertEquals(List.of("chrome", "tv", "tvapp"), favourites());
        // The last one goes too, and the row keeps no item past its end.
        key(child(R.id.favourite_apps_recyclerview, 2), KeyEvent.KEYCODE_MENU);
        // Straight after the key, before any idle, the adapter no longer holds position 2, so the
        // removed last item leaves no holder behind.
        assertNull(((RecyclerView) mActivity.findViewById(R.id.favourite_apps_recyclerview)).findViewHolderForAdapterPosition(2));
        idle(100);
        assertEquals(List.of("chrome", "tv"), favourites());
    }

    /** The drawer as it opens: its first app focused, its name readable on the drawer's colour. */
    private void assertDrawerOpensOn(String first) {
        assertTrue(child(R.id.drawer_recyclerview, 0).hasFocus());
        TextView name = mActivity.findViewById(R.id.drawer_app_name_textview);
        assertEquals(first, name.getText().toString());
        // If the name has a colour background, it is blended over the drawer's colour first,
        // because a translucent fill changes what the text sits on.
        int behind = ((ColorDrawable) mActivity.findViewById(R.id.drawer_outer_background).getBackground()).getColor();
        if (name.getBackground() instanceof ColorDrawable) {
            behind = ColorUtils.compositeColors(((ColorDrawable) name.getBackground()).getColor(), behind);
        }
        // A contrast ratio of 4.5:1 or more between the text colour and the colour behind it
        // counts as readable.
        assertTrue(ColorUtils.calculateContrast(name.getCurrentTextColor(), behind) >= 4.5);
    }

    @Test
    public void drawerListsLaunchesAndAddsFavourites() throws Exception {
        Host.install("com.example.zeta", false);
        Host.install("com.example.alpha", false);
        Host.install("com.example.hidden", false);
        Host.install("com.example.tvapp", true);
        HiddenAppsHelper.get(mApp).addHiddenApp("com.example.hidden");
        start();

        slot(2).performClick();
        idle(100);
        // The hidden app is missing, and labels sort without regard to case, so "alpha" comes
        // before "BrimeVia Launcher".
        assertEquals(List.of("alpha", "BrimeVia Launcher", "tvapp", "zeta"),
                shown(R.id.drawer_recyclerview, R.id.item_app_icon));
        assertDrawerOpensOn("alpha");
        TextView name = mActivity.findViewById(R.id.drawer_app_name_textview);
        View zeta = child(R.id.drawer_recyclerview, 3);
        zeta.requestFocus();
        assertEquals("zeta", name.getText().toString());
        Intent launched = click(zeta);
        assertEquals("com.example.zeta", launched.getComponent().getPackageName());
        assertTrue(launched.hasCategory(Intent.CATEGORY_LAUNCHER));
        // A second F6 on the same app does not add it twice, so exactly one favourite remains. It
        // was added from the normal drawer, so it is not leanback.
        press(zeta, KeyEvent.KEYCODE_F6);
        press(zeta, KeyEvent.KEYCODE_F6);
        List<FavouriteApp> favourites = FavouriteAppHelper.get(mApp).getFavouriteApps();
        assertEquals(1, favourites.size());
        assertFalse(favourites.get(0).isLeanback());

        mActivity.onBackPressed();
        idle(100);
        // The light drawer is chosen so the contrast check below also covers the other colour
        // scheme.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean("drawer_dark", false).commit();
        slot(2).performLongClick();
        idle(100);
        // The long-press drawer lists only apps with a leanback launcher activity, so alpha and
        // zeta drop out.
        assertEquals(List.of("BrimeVia Launcher", "tvapp"), shown(R.id.drawer_recyclerview, R.id.item_app_icon));
        assertDrawerOpensOn("BrimeVia Launcher");
        View tvapp = child(R.id.drawer_recyclerview, 1);
        assertTrue(click(tvapp).hasCategory(Intent.CATEGORY_LEANBACK_LAUNCHER));
        press(tvapp, KeyEvent.KEYCODE_F6);
        // An app added from this drawer is stored as leanback.
        assertTrue(FavouriteAppHelper.get(mApp).getFavouriteApp("com.example.tvapp").isLeanback());
    }

    @Test
    public void removedPackageLeavesFavouritesHiddenHighlightsAutoStartAndWidgets() throws Exception {
        Host.install(YOUTUBE, false);
        Host.install(KODI, false);
        start();
        HiddenAppsHelper.get(mApp).addHiddenApp(KODI);
        QueryPreferences.setHighlightedAppAction(mApp, "YouTube", KODI);
        QueryPreferences.setAutoStartApp(mApp, KODI);
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean("enable_app_auto_start", true).commit();
        QueryPreferences.addWidget(mApp, "7", "{org.xbmc.kodi/org.xbmc.kodi.Clock}");
        List<ResolveInfo> receivers = mApp.getPackageManager().queryBroadcastReceivers(removed(KODI), 0);
        assertEquals(PackageRemovedReceiver.class.getName(), receivers.get(0).activityInfo.name);

        // EXTRA_REPLACING marks an update, not a removal, so the favourites row, the hidden list,
        // auto-start and the refresh flags all stay as they were.
        mApp.sendBroadcast(removed(KODI).putExtra(Intent.EXTRA_REPLACING, true));
        idle(0);
        assertEquals(List.of("tv", "kodi"), favourites());
        assertTrue(HiddenAppsHelper.get(mApp).isAppHidden(KODI));
        assertTrue(QueryPreferences.isAppAutoStartEnabled(mApp));
        assertFalse(QueryPreferences.highlightedAppsNeedRefresh(mApp));
        assertFalse(QueryPreferences.widgetsNeedRefresh(mApp));

        shadowOf(mApp.getPackageManager()).deletePackage(KODI);
        // Only the manifest receiver, so the row can change only through FavouriteAppEvent.
        new PackageRemovedReceiver().onReceive(mApp, removed(KODI));
        idle(0);
        assertEquals(List.of("tv"), favourites());
        // The app is removed from every store: favourites, hidden apps and auto-start, whose
        // package reads as an empty string afterwards.
        assertEquals(1, FavouriteAppHelper.get(mApp).getFavouriteApps().size());
        assertFalse(HiddenAppsHelper.get(mApp).isAppHidden(KODI));
        assertFalse(QueryPreferences.isAppAutoStartEnabled(mApp));
        assertEquals("", QueryPreferences.getAutoStartApp(mApp));

        // Highlighted actions are reread on resume, so slot 1 returns to YouTube once the removed
        // app's action and widget are cleared.
        mController.pause().resume();
        assertEquals("YouTube", label(slot(1)));
        assertTrue(QueryPreferences.getAllHighlightedAppsActions(mApp).isEmpty());
        assertTrue(QueryPreferences.getAllWidgets(mApp).isEmpty());
    }

    @Test
    public void favouritesKeepContiguousPositionsAndRefuseDuplicatesOrUninstalled() {
        for (String app : List.of("a.one", "a.two", "a.three", "a.four", "a.five")) {
            Host.install(app, false);
        }
        FavouriteAppHelper helper = FavouriteAppHelper.get(mApp);
        for (String app : List.of("a.one", "a.two", "a.three", "a.four")) {
            assertTrue(helper.addFavouriteApp(app, false));
        }
        // A duplicate, an app that is not installed, and a leanback request for an app with no
        // leanback launcher are each refused with false.
        assertFalse(helper.addFavouriteApp("a.two", false));
        assertFalse(helper.addFavouriteApp("a.missing", false));
        assertFalse(helper.addFavouriteApp("a.five", true)); // no leanback launcher

        // Starting from one=1, two=2, three=3, four=4, swapping 1 and 4 gives four=1, one=4.
        // Deleting two at position 2 closes the gap, giving four=1, three=2, one=3. Adding five
        // then takes position 4.
        helper.swapPositions(1, 4);
        helper.deleteFavouriteApp("a.two");
        assertTrue(helper.addFavouriteApp("a.five", false));
        List<String> order = new ArrayList<>();
        for (FavouriteApp app : helper.getFavouriteApps()) {
            order.add(app.getPosition() + ":" + app.getPackageName());
        }
        assertEquals(List.of("1:a.four", "2:a.three", "3:a.one", "4:a.five"), order);
    }

    @Test
    public void launchAppTriesASemicolonListInOrder() {
        Host.install(KODI, false);
        // The list is tried left to right: a.gone is skipped, kodi starts, and a.other is never
        // reached. No toast is shown.
        Utils.launchApp(mApp, "a.gone;" + KODI + ";a.other");
        assertEquals(KODI, shadowOf(mApp).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(0, ShadowToast.shownToastCount());

        // When no app in the list can start, nothing is launched and a single toast is shown.
        Utils.launchApp(mApp, "a.gone;a.lost");
        assertNull(shadowOf(mApp).getNextStartedActivity());
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("None of the apps could be started"));
    }

    @Test
    public void favouritesRowBlocksFocusAtItsEnds() {
        Host.install(YOUTUBE, false);
        Host.install(KODI, false);
        Host.install("com.droidlogic.mediacenter", false);
        start();
        FavoritesHorizontalRecyclerView row = mActivity.findViewById(R.id.favourite_apps_recyclerview);
        View first = child(R.id.favourite_apps_recyclerview, 0);
        View middle = child(R.id.favourite_apps_recyclerview, 1);
        View last = child(R.id.favourite_apps_recyclerview, 2);
        View footer = mActivity.findViewById(R.id.footer_power);

        // Focus is blocked leaving the ends of the row sideways, but not from the middle.
        assertTrue(row.blockFocus(View.FOCUS_LEFT, first, null));
        assertFalse(row.blockFocus(View.FOCUS_LEFT, middle, null));
        assertTrue(row.blockFocus(View.FOCUS_RIGHT, last, null));
        assertFalse(row.blockFocus(View.FOCUS_RIGHT, middle, null));
        // Moving down to the footer also returns true, and the row itself gives the footer focus
        // rather than leaving the move to the default search.
        assertTrue(row.blockFocus(View.FOCUS_DOWN, middle, footer));
        assertTrue(footer.isFocused());
    }
}

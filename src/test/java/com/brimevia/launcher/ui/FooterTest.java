/*
 * Robolectric tests for the launcher footer, run with a landscape television screen configuration.
 * Host is reset before each test, and most tests build a LauncherActivity and drive it through
 * clicks and broadcasts while shadows play the system. The networks helper replaces the
 * ConnectivityManager's network list, idle advances the main looper clock so delayed work runs,
 * and click joins a press, an idle and a read of the next started intent. The tests cover the
 * storage dialog and its failure toast, the network icon, where the network and settings buttons
 * lead, memory clearing, and how Utils picks the connected network type.
 */
package com.brimevia.launcher.ui;

import static android.net.ConnectivityManager.TYPE_ETHERNET;
import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brimevia.launcher.Host;
import com.brimevia.launcher.R;
import com.brimevia.launcher.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television")
public class FooterTest {

    @Before
    public void newBox() throws Exception {
        // Runs before every test, so packages installed through Host in one test are reset before
        // the next test starts.
        Host.reset();
    }

    /** The device's networks, in order: pairs of a type and 1 (connected) or 0. */
    private static void networks(int... types) {
        // Each pair gives a type at types[i] and a flag at types[i + 1], so an odd number of
        // arguments fails on the missing flag, and a call with no arguments leaves no networks at
        // all.
        var cm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
        cm.clearAllNetworks();
        for (int i = 0; i < types.length; i += 2) {
            boolean on = types[i + 1] == 1;
            // Network ids are i + 1, which gives 1, 3, 5 for the first three pairs and keeps them
            // distinct; both the detailed and the plain state follow the flag, and the subtype is
            // 0 with availability set to true.
            cm.addNetwork(ShadowNetwork.newInstance(i + 1), ShadowNetworkInfo.newInstance(
                    on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, types[i], 0, true,
                    on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        }
    }

    private static void idle(long millis) {
        // Moves the looper clock forward by millis and runs every task due by then; tasks due
        // later stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int icon(LauncherActivity activity, int id) {
        // Reads the resource id that the ImageView's drawable was created from, so callers can
        // compare it with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Clicks a footer button and returns what it started once the reveal animation ends. */
    private static Intent click(LauncherActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle(1000);
        // getNextStartedActivity takes the intent off the queue and gives null when nothing
        // started, so each click sees only its own intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void storageButtonListsTheStorageMountsAndToastsTheAnswers() throws Exception {
        // Builds the expected labels from the test machine's own mount table: a line "/dev/sda1
        // /storage/usb0 vfat ..." gives the mount point "/storage/usb0", its third slash-separated
        // part "usb0", and finally "USB0"; names containing emulated, network or self are dropped.
        List<String> mounts = Files.readAllLines(Paths.get("/proc/mounts")).stream()
                .map(line -> line.split(" ")[1]).filter(point -> point.contains("/storage/"))
                .map(point -> point.split("/")[2]).filter(name -> !name.matches(".*(emulated|network|self).*"))
                .map(String::toUpperCase).collect(Collectors.toList());
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        activity.findViewById(R.id.footer_storage).performClick();
        // Lets the dialog fragment's transaction run so the lookup by tag can find it.
        idle(100);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogUnmountStorage");
        ViewGroup rows = dialog.getDialog().findViewById(R.id.removable_devices_recyclerview);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            labels.add(((TextView) rows.getChildAt(i).findViewById(R.id.item_removable_devices_label)).getText().toString());
        }
        assertEquals(mounts, labels);
        // An empty mount list must show the no-devices text; any entry hides it.
        assertEquals(mounts.isEmpty() ? View.VISIBLE : View.GONE,
                dialog.getDialog().findViewById(R.id.no_removable_devices_textview).getVisibility());

        // A failure broadcast sent after the dialog opens must produce the failure toast.
        activity.sendBroadcast(new Intent("com.brimevia.action.UNMOUNT_STORAGE_FAIL"));
        idle(100);
        assertEquals(activity.getString(R.string.unmountStorageDialog_toast_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void footerOpensSettingsClearsMemoryAndShowsTheConnection() {
        networks(TYPE_ETHERNET, 1);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(R.drawable.ic_network_ethernet, icon(activity, R.id.footer_network));
        networks(TYPE_WIFI, 1);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The icon is read only after 1100 ms of looper time, so the update has to be finished
        // within that window.
        idle(1100);
        assertEquals(R.drawable.ic_network_wifi, icon(activity, R.id.footer_network));
        // With no networks left, the icon must show the no-connection drawable.
        networks();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(1100);
        assertEquals(R.drawable.ic_network_no_connection, icon(activity, R.id.footer_network));

        Intent wifi = click(activity, R.id.footer_network);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, wifi.getAction());
        // Before the TV settings package is installed, the network button sends the plain Wi-Fi
        // settings action with no explicit component.
        assertNull(wifi.getComponent());
        assertEquals(Settings.ACTION_SETTINGS, click(activity, R.id.footer_settings).getAction());
        // Once that package exists, the same button targets its NetworkActivity component instead.
        Host.install("com.android.tv.settings", false);
        assertEquals(new ComponentName("com.android.tv.settings", "com.android.tv.settings.connectivity.NetworkActivity"),
                click(activity, R.id.footer_network).getComponent());

        Host.install("org.xbmc.kodi", false);
        Host.install("com.kooli.devicecontrol", false);
        // No idle follows the click, so the force stops and the toast have to happen during the
        // click itself.
        activity.findViewById(R.id.footer_clear_memory).performClick();
        var am = shadowOf(activity.getSystemService(ActivityManager.class));
        assertTrue(am.isPackageForceStopped("org.xbmc.kodi"));
        assertTrue(am.isPackageForceStopped("com.android.tv.settings"));
        // Three packages are installed at this point, yet the toast reports a count of two.
        assertEquals("2 apps closed!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void connectedNetworkTypeIsEthernetWhenConnectedElseTheLastConnected() {
        Context context = RuntimeEnvironment.getApplication();
        networks(TYPE_ETHERNET, 1, TYPE_WIFI, 1);
        // Ethernet is connected and wins even though Wi-Fi is connected as well.
        assertEquals(TYPE_ETHERNET, Utils.getConnectedNetworkType(context));
        networks(TYPE_WIFI, 1, TYPE_MOBILE, 1, TYPE_ETHERNET, 0);
        // With Ethernet disconnected, the last connected network in list order is chosen: Wi-Fi,
        // then mobile, so mobile.
        assertEquals(TYPE_MOBILE, Utils.getConnectedNetworkType(context));
    }
}

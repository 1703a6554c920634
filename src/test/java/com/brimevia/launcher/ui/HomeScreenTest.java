/*
 * Robolectric tests of the home screen on a landscape television configuration. They check what
 * LauncherActivity shows after setup and how the favourite row grows when a package is installed
 * and announced by broadcast. They also check that a broadcast sent after the activity is
 * destroyed runs without error, and that the footer's launcher-settings button depends on the
 * device name set through ShadowBuild.
 */
package com.brimevia.launcher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.brimevia.launcher.Host;
import com.brimevia.launcher.R;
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

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television")
public class HomeScreenTest {

    @Before
    public void newBox() throws Exception {
        Host.reset();
    }

    /**
     * Only children the RecyclerView has laid out are read, in screen order, so items off screen
     * would be missing.
     */
    private static List<CharSequence> favourites(LauncherActivity activity) {
        ViewGroup row = activity.findViewById(R.id.favourite_apps_recyclerview);
        List<CharSequence> apps = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            apps.add(row.getChildAt(i).findViewById(R.id.item_favourite_app).getContentDescription());
        }
        return apps;
    }

    @Test
    public void startShowsRowsAndAPredefinedFavouriteInstalledLater() {
        // Installed before setup, so the first load already sees it; the expected descriptions
        // "tv" and "kodi" match the last segment of each package name.
        Host.install("com.google.android.youtube.tv", false);
        ActivityController<LauncherActivity> home = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity activity = home.get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(5, ((ViewGroup) activity.findViewById(R.id.highlighted_apps_recyclerview)).getChildCount());
        assertEquals(List.of("tv"), favourites(activity));
        assertTrue(Utils.getCustomBackground(activity).length() > 0);

        Host.install("org.xbmc.kodi", false);
        // The package: URI carries the package name as in a system broadcast; after idling, kodi
        // follows tv in the row.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.xbmc.kodi")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("tv", "kodi"), favourites(activity));

        // A home screen that is gone hears no more of the box's broadcasts.
        home.pause().stop().destroy();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.brimevia.screen.density.change"));
        // No assertion follows; the test passes only if delivering this broadcast raises no
        // exception.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherSettingsButtonShowsOnlyWithoutStarButton() {
        LauncherActivity withStar = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // With the default device name, the launcher-settings button is hidden.
        assertEquals(View.GONE, withStar.findViewById(R.id.footer_launcher_settings).getVisibility());

        // The second activity is built after this change, so it starts with the new device name.
        ShadowBuild.setDevice("wo210");
        LauncherActivity withoutStar = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(View.VISIBLE, withoutStar.findViewById(R.id.footer_launcher_settings).getVisibility());
    }
}

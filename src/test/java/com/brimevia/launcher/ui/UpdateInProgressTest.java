/*
 * Follows the launcher into its update screen and out again under Robolectric. The test makes the
 * preinstall marker and any missing folders above it, then starts the launcher and follows it to
 * UpdateInProgressActivity. With the Choreographer paused, it steps the main looper's clock to
 * count how often the progress text fades in, and checks that a destroyed copy of the screen stops
 * changing. It then deletes the marker and polls until the screen starts the launcher and the
 * auto-start app. The finally block removes what the test made, children before parents.
 */
package com.brimevia.launcher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.brimevia.launcher.Host;
import com.brimevia.launcher.R;
import com.brimevia.launcher.utils.QueryPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The box has the preinstall marker /data/.installing_apps and the APK folder
 * /system/vendor/prebuilt: the test makes them here (as root, as CI runs) and removes them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television")
public class UpdateInProgressTest {

    @Before
    public void newBox() throws Exception {
        Host.reset();
    }

    @Test
    public void whileThePreinstallRunsTheUpdateScreenLoopsThenOpensTheLauncherAndTheAutoStartApp() throws Exception {
        // Walking up from each path, every folder that does not exist is put at the front of the
        // list. With only / present, the list ends as [/data, /system, /system/vendor,
        // /system/vendor/prebuilt], so each mkdir finds its parent already made. Folders that
        // already exist are never added, so the cleanup deletes only what the test made.
        List<File> made = new ArrayList<>();
        for (File dir : new File[]{new File("/system/vendor/prebuilt"), new File("/data")}) {
            for (; !dir.exists(); dir = dir.getParentFile()) {
                made.add(0, dir);
            }
        }
        File marker = new File("/data/.installing_apps");
        try {
            for (File dir : made) {
                // mkdir returns false when the folder cannot be made, for instance without root,
                // and the message names the folder.
                assertTrue("cannot make " + dir, dir.mkdir());
            }
            // The auto-start app is installed, chosen and enabled so that the end of the update
            // has an app to start after the launcher.
            Host.install("org.xbmc.kodi", false);
            QueryPreferences.setAutoStartApp(RuntimeEnvironment.getApplication(), "org.xbmc.kodi");
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                    .edit().putBoolean("enable_app_auto_start", true).commit();
            // Frames come only as the test moves the clock: the loop never ends by itself.
            ShadowChoreographer.setPaused(true);

            assertTrue(marker.createNewFile());
            LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            // With the marker present, the launcher finishes at once and starts the update screen
            // in its place.
            assertTrue(launcher.isFinishing());
            Intent update = shadowOf(launcher).getNextStartedActivity();
            assertEquals(UpdateInProgressActivity.class.getName(), update.getComponent().getClassName());

            UpdateInProgressActivity activity = Robolectric.buildActivity(UpdateInProgressActivity.class, update).setup().get();
            // Back is swallowed while the update runs.
            activity.onBackPressed();
            assertFalse(activity.isFinishing());
            TextView progress = activity.findViewById(R.id.update_progress_part_1);
            TextView finish = activity.findViewById(R.id.update_progress_finish);
            int shown = 0;
            float last = 0;
            // 200 steps of 100 ms cover 20 s of clock. A fade-in is counted when the alpha goes
            // from below 0.5 to 0.5 or above between two steps, for example 0.3 then 0.6. Two or
            // more fade-ins mean the animation repeats rather than running once.
            for (int i = 0; i < 200; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                if (last < 0.5f && progress.getAlpha() >= 0.5f) {
                    shown++;
                }
                last = progress.getAlpha();
            }
            assertTrue("progress text shown " + shown + " times in 20 s", shown >= 2);
            // While the marker stays, the finish text stays hidden and the screen starts nothing.
            assertEquals(0f, finish.getAlpha(), 0f);
            assertNull(shadowOf(activity).getNextStartedActivity());

            // A screen closed while it loops stops its animation.
            ActivityController<UpdateInProgressActivity> closed =
                    Robolectric.buildActivity(UpdateInProgressActivity.class, update).setup();
            TextView closedProgress = closed.get().findViewById(R.id.update_progress_part_1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            closed.pause().stop().destroy();
            // Sampled after destroy: twenty more steps of 500 ms (10 s of clock) must leave this
            // alpha exactly as it is.
            float stopped = closedProgress.getAlpha();
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                assertEquals(stopped, closedProgress.getAlpha(), 0f);
            }

            // The preinstall ends; the screen looks for the marker each (real) second.
            assertTrue(marker.delete());
            Intent next = null;
            // At most 60 rounds, ending at the first round in which the screen has started an
            // activity. If none does, next stays null and the assert below fails.
            for (int i = 0; i < 60 && next == null; i++) {
                Host.settle(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                next = shadowOf(activity).getNextStartedActivity();
            }
            // The launcher, then the auto-start app (the shadow hands the latest first).
            assertEquals(new ComponentName("org.xbmc.kodi", "org.xbmc.kodi.MainActivity"), next.getComponent());
            assertEquals(LauncherActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertEquals(1f, finish.getAlpha(), 0f);
        } finally {
            // Runs even after a failed assert, so the marker never outlives the test. File.delete
            // returns false without throwing when the file is already gone.
            marker.delete();
            // Reversed so the deepest folders go first, since File.delete removes a folder only
            // once it is empty.
            Collections.reverse(made);
            for (File dir : made) {
                dir.delete();
            }
        }
    }
}

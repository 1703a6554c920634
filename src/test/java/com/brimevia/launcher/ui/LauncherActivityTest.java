/*
 * Checks that, on a landscape television configuration, the highlighted-apps row of a freshly
 * set-up LauncherActivity shows exactly the labels of the highlighted_apps_label_hadara array, in
 * order.
 */
package com.brimevia.launcher.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brimevia.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television")
public class LauncherActivityTest {

    @Test
    public void homeScreenListsTheHighlightedApps() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        RecyclerView row = activity.findViewById(R.id.highlighted_apps_recyclerview);

        List<String> shown = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            // Only laid-out children are read, so every label in the array must fit on screen at
            // once for the lists to match.
            shown.add(((TextView) row.getChildAt(i).findViewById(R.id.label_highlighted_app)).getText().toString());
        }
        // Kodi is skipped only on devices where it is not preinstalled; this one is not among them.
        assertEquals(Arrays.asList(activity.getResources().getStringArray(R.array.highlighted_apps_label_hadara)),
                shown);
    }
}

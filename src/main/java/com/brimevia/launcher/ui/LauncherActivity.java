package com.brimevia.launcher.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.brimevia.launcher.utils.QueryPreferences;
import com.brimevia.launcher.utils.Utils;

public class LauncherActivity extends SingleFragmentActivity {

    private static final String TAG = "LauncherActivity";

    public static Intent newIntent(Context packageContext) {
        return new Intent(packageContext, LauncherActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return LauncherFragment.newInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both run before super.onCreate: a restored LauncherFragment is created inside it and
        // reads the star button preference, and a finishing activity adds no fragment.
        QueryPreferences.setStarButtonNotAvailable(this, Utils.isStarButtonNotAvailable(this));
        if (UpdateInProgressFragment.isPreInstallRunning()) {
            Log.i(TAG, "Preinstall is running, showing the update screen");
            startActivity(UpdateInProgressActivity.newIntent(this));
            finish();
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Back leaves the drawer; on the home screen itself it does nothing, as this is the launcher.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        }
    }
}

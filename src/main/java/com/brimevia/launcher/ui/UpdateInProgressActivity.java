/*
 * Hosts UpdateInProgressFragment through SingleFragmentActivity's createFragment; newIntent builds
 * the explicit launch intent, and the empty onBackPressed makes Back do nothing here.
 */
package com.brimevia.launcher.ui;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

public class UpdateInProgressActivity extends SingleFragmentActivity {

    public static Intent newIntent(Context packageContext) {
        return new Intent(packageContext, UpdateInProgressActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return UpdateInProgressFragment.newInstance();
    }

    @Override
    public void onBackPressed() {
        // Do nothing
    }
}

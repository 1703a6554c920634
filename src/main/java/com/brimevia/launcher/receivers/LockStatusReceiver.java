/*
 * Copies a lock status integer from an incoming broadcast into storage through BoxStatusUtils,
 * using the app's content resolver.
 */
package com.brimevia.launcher.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brimevia.launcher.utils.BoxStatusUtils;

public class LockStatusReceiver extends BroadcastReceiver {
    private static final String TAG = LockStatusReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        // A broadcast without this extra yields 0, and that 0 is still written as the status.
        int status = intent.getIntExtra("extra.int.lockedStatus", 0);
        BoxStatusUtils.setBoxLockedStatus(status, context.getContentResolver());

    }
}

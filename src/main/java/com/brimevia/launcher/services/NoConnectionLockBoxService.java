/*
 * Handles each queued intent by opening BoxLockedActivity in a new task with a flag extra set.
 */
package com.brimevia.launcher.services;

import android.app.IntentService;
import android.content.Intent;

import com.brimevia.launcher.autolock.ui.BoxLockedActivity;

public class NoConnectionLockBoxService extends IntentService {
    private static final String TAG = "CheckBoxStatus";

    /**
     * The system creates the service through this no-argument constructor; the tag names its
     * worker thread.
     */
    public NoConnectionLockBoxService() {
        super(TAG);
    }

    @Override
    public void onHandleIntent(Intent alarmIntent) {
        Intent intent = new Intent(this, BoxLockedActivity.class);
        // A service context has no task of its own, so starting an activity requires this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("alarmIntent", true);
        startActivity(intent);
    }
}

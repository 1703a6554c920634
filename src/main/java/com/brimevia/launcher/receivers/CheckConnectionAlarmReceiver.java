/*
 * Forwards each connection-check alarm to ConnectionCheckService by enqueuing a fresh intent with
 * no extras, whereas CheckLockStatusAlarmReceiver copies the alarm's extras into its service
 * intent.
 */
package com.brimevia.launcher.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brimevia.launcher.services.ConnectionCheckService;

public class CheckConnectionAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Handle the alarm event here
        Log.d("BoxLocking", "RECEIVER 1 minute Alarm Received! Starting Service...");

        Intent serviceIntent = new Intent(context, ConnectionCheckService.class);
        ConnectionCheckService.enqueueWork(context, serviceIntent);
    }
}

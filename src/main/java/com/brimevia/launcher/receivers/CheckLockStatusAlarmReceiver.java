package com.brimevia.launcher.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brimevia.launcher.services.LockStatusCheckService;

public class CheckLockStatusAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Handle the alarm event here
        Log.d("BoxLocking", "AlarmReceiver 6h alarm Alarm Received! Starting Service...");

        Intent serviceIntent = new Intent(context, LockStatusCheckService.class);
        // Fired by both the repeating alarm and the boot-time one-off check, whose intent also
        // carries a fallback extra; the service gets the alarm's extras.
        serviceIntent.putExtras(intent);
        LockStatusCheckService.enqueueWork(context, serviceIntent);
    }

}

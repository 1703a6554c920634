/*
 * Auto-starts an app for any broadcast it receives unless a preinstall upgrade is running. On boot
 * completion it also schedules checks through AlarmManager using three PendingIntents with request
 * codes 0, 1 and 2: a repeating lock check, a repeating connection check and a one-off lock check
 * marked fallback. The distinct request codes keep these three apart, and FLAG_UPDATE_CURRENT
 * makes rescheduling one of them replace its extras instead of creating another.
 */
package com.brimevia.launcher.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brimevia.launcher.ui.UpdateInProgressFragment;
import com.brimevia.launcher.utils.Utils;

public class BootReceiver extends BroadcastReceiver {

    private static final String TAG = "LauncherBootReceiver";

    /**
     * 2 * 60 * 1000 = 120000 ms, so the one-off check fires two minutes after the boot broadcast.
     */
    private static final long FALLBACK_LOCK_CHECK_DELAY = 2 * 60 * 1000;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isPreinstallUpgradeRunning = UpdateInProgressFragment.isPreInstallRunning();

        // This runs for every action the receiver gets, not only for boot completion.
        if (!isPreinstallUpgradeRunning){
            Utils.autoStartApplication(context);
        }

        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            checkConnectionOnBoot(context);
            Log.d(TAG, "Device Booted. Setting up alarm...");
            // 600000 ms is ten minutes. Each interval also sets the first trigger, so neither
            // repeating alarm fires at the moment of boot.
            long repeatingIntervalMillis = 600000L; // 10 min
            scheduleRepeatingAlarm(context, repeatingIntervalMillis);
            scheduleNetworkCheckRepeatingAlarm(context, 300000); // 5 min
        }

    }

    private void checkConnectionOnBoot(Context context) {
        Log.d(TAG, "Running immediate lock status check...");

        AlarmManager alarmManager =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, CheckLockStatusAlarmReceiver.class);
        intent.putExtra("fallback", true);

        // The fallback extra reaches LockStatusCheckService because CheckLockStatusAlarmReceiver
        // copies the alarm intent's extras into the service intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                2,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        long triggerTime = System.currentTimeMillis() + FALLBACK_LOCK_CHECK_DELAY;

        if (alarmManager != null) {
            // RTC_WAKEUP wakes the device at that wall-clock time; if getSystemService returns
            // null, nothing is scheduled.
            alarmManager.setExact(
                    AlarmManager.RTC_WAKEUP,
                    triggerTime,
                    pendingIntent
            );
            Log.d(TAG, "Fallback lock check scheduled (5 min).");
        }
    }

    /**
     * Calling this again replaces the earlier alarm, because request code 0 and an equal intent
     * resolve to the same PendingIntent.
     */
    public static void scheduleRepeatingAlarm(Context context, long intervalMillis) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, CheckLockStatusAlarmReceiver.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        // Schedule repeating alarm
        long triggerAtMillis = System.currentTimeMillis() + intervalMillis;
        if (alarmManager != null) {
            // The first firing comes one interval after the call and then repeats every interval;
            // the system treats setRepeating as inexact and may shift the firings.
            alarmManager.setRepeating(
                    AlarmManager.RTC_WAKEUP,
                    triggerAtMillis,
                    intervalMillis,
                    pendingIntent
            );
            Log.d(TAG, "Alarm scheduled for 6h from now.");
        }
    }

    /**
     * Uses the same scheme as scheduleRepeatingAlarm, with request code 1 and
     * CheckConnectionAlarmReceiver; at boot the interval is 300000 ms, five minutes.
     */
    public static void scheduleNetworkCheckRepeatingAlarm(Context context, long intervalMillis) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, CheckConnectionAlarmReceiver.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                1,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        // Schedule repeating alarm
        long triggerAtMillis = System.currentTimeMillis() + intervalMillis;
        if (alarmManager != null) {
            alarmManager.setRepeating(
                    AlarmManager.RTC_WAKEUP,
                    triggerAtMillis,
                    intervalMillis,
                    pendingIntent
            );
            Log.d(TAG, "Alarm scheduled for 1 minute from now.");
        }
    }
}

package com.brimevia.launcher.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.brimevia.launcher.events.WallpaperEvent;
import com.brimevia.launcher.utils.BingPhotoFetcher;
import com.brimevia.launcher.utils.QueryPreferences;
import com.brimevia.launcher.utils.Utils;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * Downloads the Bing photo of the day into the custom background file while the user has chosen
 * it as the launcher background.
 */
public class BingPhotoOfTheDayService extends IntentService {
    private static final String TAG = "BingPhotoOfTheDayService";

    private static final String EXTRA_FORCE_DOWNLOAD = "com.brimevia.launcher.force_download";

    /**
     * One day in milliseconds (86,400,000).
     */
    private static final long DEFAULT_POLL_INTERVAL = AlarmManager.INTERVAL_DAY;
    /**
     * How long the worker thread waits for the fetcher, whose Volley callbacks arrive on the main
     * thread, before giving up on this run.
     */
    private static final long FETCH_TIMEOUT_SECONDS = 60;

    public static Intent newIntent(Context context, boolean forceDownload) {
        Intent intent = new Intent(context, BingPhotoOfTheDayService.class);
        intent.putExtra(EXTRA_FORCE_DOWNLOAD, forceDownload);
        return intent;
    }

    public BingPhotoOfTheDayService() {
        super(TAG);
    }

    public static void setServiceAlarm(Context context, boolean isOn) {
        Intent intent = BingPhotoOfTheDayService.newIntent(context, false);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (isOn) {
            // The first run is due now, then roughly once a day; inexact, so the system may batch
            // it.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime(),
                    DEFAULT_POLL_INTERVAL,
                    pendingIntent);
        } else {
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    public static boolean isServiceAlarmOn(Context context) {
        Intent i = BingPhotoOfTheDayService.newIntent(context, false);
        // Extras don't count in intent matching, so this finds the PendingIntent of setServiceAlarm.
        PendingIntent pi = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_NO_CREATE);
        return pi != null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!QueryPreferences.useBingPhoto(this)) {
            Log.i(TAG, "Bing photo of the day is not the launcher background, nothing to do");
            return;
        }

        boolean forceDownload = intent.getBooleanExtra(EXTRA_FORCE_DOWNLOAD, false);

        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<byte[]> newImage = new AtomicReference<>();

        BingPhotoFetcher bingPhotoFetcher = new BingPhotoFetcher(this, forceDownload);
        bingPhotoFetcher.setObserver(new BingPhotoFetcher.ResponseObserver() {
            @Override
            public void onNewImage(byte[] image) {
                newImage.set(image);
                latch.countDown();
            }

            @Override
            public void onSameImage() {
                latch.countDown();
            }

            @Override
            public void onError() {
                latch.countDown();
            }
        });
        bingPhotoFetcher.getPhoto();

        try {
            if (!latch.await(FETCH_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                Log.e(TAG, "Bing photo of the day fetch timed out");
                bingPhotoFetcher.cancel();
                return;
            }
        } catch (InterruptedException e) {
            bingPhotoFetcher.cancel();
            Thread.currentThread().interrupt();
            return;
        }

        byte[] image = newImage.get();
        // Nothing new: the same picture again, or an error the fetcher has already logged.
        if (image == null) return;

        try {
            FileUtils.writeByteArrayToFile(Utils.getCustomBackground(this), image);
        } catch (IOException e) {
            Log.e(TAG, "Cannot save the Bing photo of the day to disk", e);
            return;
        }

        Log.i(TAG, "Saved the Bing photo of the day as the launcher background");
        QueryPreferences.setLauncherBackgroundChanged(this, true);
        EventBus.getDefault().post(new WallpaperEvent(WallpaperEvent.WALLPAPER_UPDATED));
    }
}

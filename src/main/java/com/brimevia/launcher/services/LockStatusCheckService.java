/*
 * A JobIntentService that runs one check per enqueued intent on a worker thread. It normalizes the
 * eth0 MAC, asks LockStatusTask for the lock flags and waits up to 30 seconds on a latch. A locked
 * answer stores status 1 and opens BoxLockedActivity. Otherwise it stores status 0 plus the
 * collecting and banner flags, then updateExtraInformation starts DataCollectingTask and
 * NotificationBannerTask as the flags require and waits for both on one shared latch. Every task's
 * Disposable goes into mCompositeDisposable, which onDestroy disposes.
 */
package com.brimevia.launcher.services;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.brimevia.launcher.autolock.Connectivity;
import com.brimevia.launcher.autolock.model.DataCollectingApi;
import com.brimevia.launcher.autolock.model.LockApi;
import com.brimevia.launcher.autolock.model.ReturnNotificationBannerAPi;
import com.brimevia.launcher.autolock.tasks.DataCollectingTask;
import com.brimevia.launcher.autolock.tasks.LockStatusTask;
import com.brimevia.launcher.autolock.tasks.NotificationBannerTask;
import com.brimevia.launcher.autolock.ui.BoxLockedActivity;
import com.brimevia.launcher.network.NetworkCallback;
import com.brimevia.launcher.utils.BoxStatusUtils;
import com.brimevia.launcher.utils.Utils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Asks the device-control server whether this box is locked. A locked box shows the lock screen;
 * an unlocked one gets its data-collecting and banner settings from the same answer.
 */
public class LockStatusCheckService extends JobIntentService {
    private static final String TAG = "LockStatusCheckService";

    /**
     * It differs from ConnectionCheckService's 1002, since each JobIntentService class needs its
     * own id.
     */
    private static final int JOB_ID = 1001;
    /**
     * The tasks deliver on the main thread while onHandleWork runs on a worker thread; each wait
     * ends after this long. NotificationBannerTask stays silent on an answer without an image, so
     * that wait may run the full time.
     */
    private static final long TASK_TIMEOUT_SECONDS = 30;

    /**
     * This collects the calls of all three tasks over every onHandleWork. A call left behind by a
     * timed-out wait stays live until onDestroy disposes the set.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, LockStatusCheckService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // For example, "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF", and the same form is sent to
        // every task.
        final String mac = BoxStatusUtils.getMacAddress("eth0").replace(":", "").toUpperCase().trim();
        Log.d(TAG, "Checking the locked status of " + mac);

        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<LockApi> lockApiResponse = new AtomicReference<>();

        new LockStatusTask(mac, new NetworkCallback<LockApi>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                addDisposable(disposable);
            }

            @Override
            public void returnResult(LockApi lockApi) {
                lockApiResponse.set(lockApi);
                latch.countDown();
            }

            @Override
            public void returnError(String message) {
                Log.e(TAG, "Cannot get the locked status: " + message);
                latch.countDown();
            }
        });

        // On a timeout or interrupt, the stored statuses stay as they were and nothing is shown.
        if (!await(latch)) return;

        LockApi lockApi = lockApiResponse.get();
        // A null answer ends the run the same way, with nothing changed.
        if (lockApi == null) return;

        // Only exactly 1 locks the box. Any other value, including 0 from a missing key, counts as
        // unlocked.
        if (lockApi.getLocked() == 1) {
            Log.d(TAG, "Box is locked, showing the lock screen");
            BoxStatusUtils.setBoxLockedStatus(1, getContentResolver());

            Intent lockIntent = new Intent(this, BoxLockedActivity.class);
            // An activity started from a Service context needs FLAG_ACTIVITY_NEW_TASK.
            lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(lockIntent);
        } else {
            Log.d(TAG, "Box is unlocked, updating data collecting and banner");
            BoxStatusUtils.setBoxLockedStatus(0, getContentResolver());
            // The banner flag must be stored before updateExtraInformation, which reads it back
            // from BoxStatusUtils.
            BoxStatusUtils.setBoxCollectingStatus(lockApi.getDataCollection());
            BoxStatusUtils.setNotificationBannerStatus(lockApi.getBanner());
            // Only a data collection flag of exactly 1 sends the collected data.
            updateExtraInformation(mac, lockApi.getDataCollection() == 1);
        }
    }

    @Override
    public void onDestroy() {
        // This also ends calls still running after a timed-out wait.
        mCompositeDisposable.dispose();
        super.onDestroy();
    }

    private void updateExtraInformation(String mac, boolean collectData) {
        final Context context = getApplicationContext();
        // The flag is read back from BoxStatusUtils, where onHandleWork has just stored it.
        final boolean showBanner = BoxStatusUtils.getNotificationBannerStatus() == 1;

        if (!showBanner) {
            // Make Image URL wrong to delete it
            Utils.updateImageUrl(context, "noImage");
        }

        // One count is kept per task started. For example, collecting on and banner off gives 1,
        // and both off gives 0, so await returns at once.
        final CountDownLatch latch = new CountDownLatch((collectData ? 1 : 0) + (showBanner ? 1 : 0));

        if (collectData) {
            // The network class, installed apps, product and version are all read now, on the
            // worker thread, before the task is built.
            new DataCollectingTask(mac,
                    Connectivity.getNetworkClass(context),
                    BoxStatusUtils.getInstalledApps(context),
                    Build.PRODUCT,
                    BoxStatusUtils.getILikeVersion(context),
                    new NetworkCallback<DataCollectingApi>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            addDisposable(disposable);
                        }

                        @Override
                        public void returnResult(DataCollectingApi dataCollectingApi) {
                            // The answer's code is not checked. Any answer only releases the
                            // latch.
                            latch.countDown();
                        }

                        @Override
                        public void returnError(String message) {
                            Log.e(TAG, "Cannot send the collected data: " + message);
                            latch.countDown();
                        }
                    });
        }

        if (showBanner) {
            new NotificationBannerTask(mac, new NetworkCallback<ReturnNotificationBannerAPi>() {
                @Override
                public void onSubscribe(Disposable disposable) {
                    addDisposable(disposable);
                }

                @Override
                public void returnResult(ReturnNotificationBannerAPi response) {
                    // The image url is passed on as the answer gives it, and the code field is not
                    // checked.
                    Utils.updateImageUrl(context, response.getImageUrl());
                    latch.countDown();
                }

                @Override
                public void returnError(String message) {
                    Log.e(TAG, "Cannot get the notification banner: " + message);
                    latch.countDown();
                }
            });
        }

        // The result is ignored because nothing follows the wait. A timeout only ends the method.
        await(latch);
    }

    /**
     * Returns false when the wait timed out or was interrupted.
     */
    private boolean await(CountDownLatch latch) {
        try {
            // await returns true when every count reached zero within the timeout.
            if (latch.await(TASK_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                return true;
            }
            Log.e(TAG, "The server did not answer in time");
        } catch (InterruptedException e) {
            // The interrupt flag is set again so the JobIntentService worker still sees it.
            Thread.currentThread().interrupt();
        }
        return false;
    }

    private void addDisposable(Disposable d) {
        // CompositeDisposable.add throws on null, so a null Disposable is skipped.
        if (d != null) mCompositeDisposable.add(d);
    }
}

/*
 * A JobIntentService that blocks its worker thread on a latch until CheckServerConnectionTask
 * answers or 60 seconds pass. The outcome then drives a three-way choice on the offline time kept
 * by BoxStatusUtils. Across runs that stored time is the only state: 0 marks the box as online,
 * and any other value marks the start of an outage. mDisposable is filled by the task's
 * onSubscribe so that an abandoned wait can dispose the call. Work enters through enqueueWork.
 */
package com.brimevia.launcher.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.brimevia.launcher.autolock.tasks.CheckServerConnectionTask;
import com.brimevia.launcher.network.NetworkCallback;
import com.brimevia.launcher.utils.BoxStatusUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.disposables.Disposable;

import okhttp3.ResponseBody;

/**
 * Checks that the device-control server is reachable. The first failed check stores the time the
 * box went offline; a failed check while that time is still stored locks the box.
 */
public class ConnectionCheckService extends JobIntentService {
    private static final String TAG = "ConnectionCheckService";

    /**
     * JobIntentService needs the same id on every enqueue of this class. It differs from
     * LockStatusCheckService's 1001.
     */
    private static final int JOB_ID = 1002;
    /**
     * CheckServerConnectionTask delivers on the main thread while onHandleWork runs on a worker
     * thread; an unanswered check is dropped after this long and decides nothing.
     */
    private static final long TASK_TIMEOUT_SECONDS = 60;

    /**
     * It is set from the task's callback and read on the worker thread only after the wait ends,
     * to cancel an unanswered call.
     */
    private Disposable mDisposable;

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, ConnectionCheckService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicBoolean online = new AtomicBoolean(false);

        // The task is not kept. The callback is its only link, and returnResult and returnError
        // each count the latch down once.
        new CheckServerConnectionTask(new NetworkCallback<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                mDisposable = disposable;
            }

            @Override
            public void returnResult(ResponseBody responseBody) {
                // Any answer body counts as online, and its content is not read.
                online.set(true);
                latch.countDown();
            }

            @Override
            public void returnError(String message) {
                Log.d(TAG, "Server connection check failed: " + message);
                latch.countDown();
            }
        });

        try {
            if (!latch.await(TASK_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                Log.e(TAG, "Server connection check timed out");
                // A timeout leaves the stored offline time untouched, so this run neither resets
                // the outage nor locks the box.
                if (mDisposable != null) mDisposable.dispose();
                return;
            }
        } catch (InterruptedException e) {
            if (mDisposable != null) mDisposable.dispose();
            Thread.currentThread().interrupt();
            return;
        }

        // Tracing three checks from a stored time of 0: a fail stores the current time, a second
        // fail locks the box, and a success at any point resets the time to 0. So an outage needs
        // two failed checks in a row with no success between them.
        if (online.get()) {
            Log.d(TAG, "Box is online");
            BoxStatusUtils.setTimeWithoutInternet(this, 0);
        } else if (BoxStatusUtils.getTimeWithoutInternet(this) == 0) {
            Log.d(TAG, "Box went offline, storing the time");
            // currentTimeMillis is never 0 at run time, so the stored value cannot be mistaken for
            // the online mark.
            BoxStatusUtils.setTimeWithoutInternet(this, System.currentTimeMillis());
        } else {
            Log.d(TAG, "Box is still offline since the previous check, locking it");
            // NoConnectionLockBoxService is started directly rather than enqueued as a job.
            startService(new Intent(this, NoConnectionLockBoxService.class));
        }
    }
}

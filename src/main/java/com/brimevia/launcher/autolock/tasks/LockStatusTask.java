package com.brimevia.launcher.autolock.tasks;

import android.util.Log;

import com.brimevia.launcher.autolock.model.LockApi;
import com.brimevia.launcher.network.NetworkCallback;
import com.brimevia.launcher.network.NetworkingUtils;
import com.brimevia.launcher.network.tasks.BaseNetworkTask;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class LockStatusTask extends BaseNetworkTask<LockApi> {
    private static final String TAG = LockStatusTask.class.getSimpleName();
    private String macAddress;

    public LockStatusTask(String macAddress, NetworkCallback<LockApi> callback) {
        this.macAddress = macAddress;
        this.callback = callback;
        execute();
    }

    @Override
    public void execute() {
        Log.d(TAG, "LockStatusTask ");
        NetworkingUtils.getApiConnectionService().getLockStatus("devicesCheck/?/API/check_is_locked/" + macAddress)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<LockApi>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        callback.onSubscribe(d);
                    }

                    @Override
                    public void onSuccess(LockApi response) {
                        callback.returnResult(response);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        callback.returnError(e.getMessage());
                    }

                });
    }
}

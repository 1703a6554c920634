package com.brimevia.launcher.autolock.tasks;

import com.brimevia.launcher.autolock.model.ReturnLockMessageAPi;
import com.brimevia.launcher.network.NetworkCallback;
import com.brimevia.launcher.network.NetworkingUtils;
import com.brimevia.launcher.network.tasks.BaseNetworkTask;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class LockedMessageTask extends BaseNetworkTask<ReturnLockMessageAPi> {

    private String macAdress;

    public LockedMessageTask(String macAddress, NetworkCallback<ReturnLockMessageAPi> callback) {
        macAdress = macAddress;
        this.callback = callback;
        execute();
    }

    @Override
    public void execute() {
        super.execute();
        NetworkingUtils.getApiConnectionService().getLockMessage(macAdress)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<ReturnLockMessageAPi>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        callback.onSubscribe(d);
                    }

                    @Override
                    public void onSuccess(ReturnLockMessageAPi response) {
                        if (response != null) {
                            callback.returnResult(response);
                        } else {
                            callback.returnError("No message received");
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        callback.returnError(e.getMessage());
                    }

                });
    }
}

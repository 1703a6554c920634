package com.brimevia.launcher.autolock.tasks;

import com.brimevia.launcher.autolock.model.ReturnNotificationBannerAPi;
import com.brimevia.launcher.network.NetworkCallback;
import com.brimevia.launcher.network.NetworkingUtils;
import com.brimevia.launcher.network.tasks.BaseNetworkTask;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class NotificationBannerTask extends BaseNetworkTask<ReturnNotificationBannerAPi> {

    private String macAdress;

    public NotificationBannerTask(String macAddress, NetworkCallback<ReturnNotificationBannerAPi> callback) {
        macAdress = macAddress;
        this.callback = callback;
        execute();
    }

    @Override
    public void execute() {
        super.execute();
        NetworkingUtils.getApiConnectionService().getNotificationBanner(macAdress)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<ReturnNotificationBannerAPi>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        callback.onSubscribe(d);
                    }

                    @Override
                    public void onSuccess(ReturnNotificationBannerAPi response) {
                        if (response.getImageUrl() != null && response.getCode() == 0) {
                            callback.returnResult(response);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        callback.returnError(e.getMessage());
                    }

                });
    }
}

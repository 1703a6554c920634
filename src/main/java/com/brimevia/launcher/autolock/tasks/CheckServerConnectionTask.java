package com.brimevia.launcher.autolock.tasks;

import com.brimevia.launcher.network.NetworkCallback;
import com.brimevia.launcher.network.NetworkingUtils;
import com.brimevia.launcher.network.tasks.BaseNetworkTask;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

public class CheckServerConnectionTask extends BaseNetworkTask<ResponseBody> {

    public CheckServerConnectionTask(NetworkCallback<ResponseBody> callback) {
        this.callback = callback;
        execute();
    }

    @Override
    public void execute() {
        super.execute();
        NetworkingUtils.getApiConnectionService().getConnection()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<ResponseBody>() {
                    public void onSubscribe(@NonNull Disposable d) {
                        callback.onSubscribe(d);
                    }

                    @Override
                    public void onSuccess(ResponseBody responseBody) {
                        if (responseBody != null && responseBody.contentLength() != 0) {
                            callback.returnResult(responseBody);
                        } else {
                            callback.returnError("No response body!");
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        callback.returnError(e.getMessage());
                    }

                });
    }
}

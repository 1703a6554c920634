package com.brimevia.launcher.autolock.tasks;

import com.brimevia.launcher.autolock.model.DataCollectingApi;
import com.brimevia.launcher.network.NetworkCallback;
import com.brimevia.launcher.network.NetworkingUtils;
import com.brimevia.launcher.network.tasks.BaseNetworkTask;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class DataCollectingTask extends BaseNetworkTask<DataCollectingApi> {

    private String macAddress;
    private String connectionType;
    private String deviceId;
    private String iLikeVersion;
    private String myList;

    public DataCollectingTask(String macAddress, String connectionType, String myList, String deviceId, String iLikeVersion,
            NetworkCallback<DataCollectingApi> callback) {
        this.macAddress = macAddress;
        this.connectionType = connectionType;
        this.callback = callback;
        this.deviceId = deviceId;
        this.iLikeVersion = iLikeVersion;
        this.myList = myList;
        execute();
    }

    @Override
    public void execute() {
        super.execute();
        NetworkingUtils.getApiConnectionService()
                .sendDataCollect(macAddress, connectionType, iLikeVersion, deviceId, myList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<DataCollectingApi>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        callback.onSubscribe(d);
                    }

                    @Override
                    public void onSuccess(DataCollectingApi response) {
                        if (response != null) {
                            if (response.getCode() == 0 ) {
                                callback.returnResult(response);
                            } else {
                                callback.returnError("No Content for Favorites");
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        callback.returnError(e.getMessage());
                    }

                });
    }
}

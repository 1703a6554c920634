/*
 * Fetches the screensaver configuration for one device from the network service and reports the
 * outcome through a callback supplied by the caller. The request runs on the RxJava io scheduler
 * and its result arrives on the Android main thread, so the callback methods may touch the UI. For
 * each request, exactly one of the two callback methods is called.
 */
package com.brimevia.launcher.network.tasks;

import com.brimevia.launcher.network.NetworkingUtils;
import com.brimevia.launcher.network.api.BoxControlScreensaverConfig;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ScreensaverStatusUseCase {

    private Callback mCallback;

    public ScreensaverStatusUseCase(Callback callback) {
        this.mCallback = callback;
    }

    public interface Callback {
        void onStatusReceived(BoxControlScreensaverConfig boxControlScreensaverConfig);
        void onStatusError(String errorMessage);
    }

    /**
     * Each call issues a separate request with the given MAC and the fixed string as the second
     * argument.
     */
    public void statusInformation(String MAC) {
        NetworkingUtils.getNetworkService()
                .getScreensaverConfig(MAC, "-app.iptv.example")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BoxControlScreensaverConfig>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(BoxControlScreensaverConfig boxControlScreensaverConfig) {
                        mCallback.onStatusReceived(boxControlScreensaverConfig);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Throwable.getMessage can return null, so the callback may receive a null
                        // error message.
                        mCallback.onStatusError(e.getMessage());
                    }
                });
    }

}

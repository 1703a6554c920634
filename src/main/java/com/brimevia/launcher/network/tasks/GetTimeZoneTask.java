/*
 * Requests the time zone as soon as it is constructed. The request runs on the IO scheduler and
 * its outcome is delivered on the Android main thread to the given NetworkCallback. The callback
 * first receives the Disposable, then either returnResult or returnError.
 */
package com.brimevia.launcher.network.tasks;

import com.brimevia.launcher.network.NetworkCallback;
import com.brimevia.launcher.network.NetworkingUtils;
import com.brimevia.launcher.network.model.TimeZone;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class GetTimeZoneTask extends BaseNetworkTask<TimeZone> {


    public GetTimeZoneTask(NetworkCallback<TimeZone> callback) {
        this.callback = callback;
        // execute runs from inside the constructor, so the callback must be fully ready before
        // construction, and there is no separate start call.
        execute();
    }

    @Override
    public void execute() {
        super.execute();


        NetworkingUtils.getNetworkService()
                .getTimeZone()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<TimeZone>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        callback.onSubscribe(d);
                    }

                    @Override
                    public void onSuccess(TimeZone timeZone) {


                        // A response whose timezone is null or empty counts as a failure, so
                        // returnResult only ever receives a non-empty timezone.
                        if (timeZone != null && timeZone.getTimezone() != null && !timeZone.getTimezone().isEmpty()) {


                            callback.returnResult(timeZone);
                        } else {
                            callback.returnError("api error");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        callback.returnError(e.getMessage());
                    }
                });


    }

}

/*
 * Receives a request's Disposable on subscribe, then either a result or an error message.
 */
package com.brimevia.launcher.network;

import io.reactivex.disposables.Disposable;

public abstract class NetworkCallback<T> {
    public abstract void returnResult(T data);

    public abstract void returnError(String errorMsg);

    public abstract void onSubscribe(Disposable d);
}

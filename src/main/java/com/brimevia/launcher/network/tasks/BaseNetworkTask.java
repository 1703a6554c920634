/*
 * Holds the task's NetworkCallback; execute is empty here and dispatchError forwards the message
 * to returnError.
 */
package com.brimevia.launcher.network.tasks;

import com.brimevia.launcher.network.NetworkCallback;

public class BaseNetworkTask<T> {
    protected NetworkCallback<T> callback;

    public void execute() {

    }

    public void dispatchError(String errorMsg) {
        callback.returnError(errorMsg);
    }
}

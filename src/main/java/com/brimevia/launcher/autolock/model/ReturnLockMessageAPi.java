package com.brimevia.launcher.autolock.model;

import com.google.gson.annotations.SerializedName;

/**
 * The message shown on the lock screen; null when the answer has none.
 */
public class ReturnLockMessageAPi {
    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }
}

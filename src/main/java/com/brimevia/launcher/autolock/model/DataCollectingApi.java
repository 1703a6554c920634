package com.brimevia.launcher.autolock.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to the data-collecting post. Code 0 means the data was accepted.
 */
public class DataCollectingApi {
    @SerializedName("code")
    private int code;

    public int getCode() {
        return code;
    }
}

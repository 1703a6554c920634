package com.brimevia.launcher.autolock.model;

import com.google.gson.annotations.SerializedName;

/**
 * Lock status of this box as the server answers it. Each flag is 1 (on) or 0 (off); a missing key
 * reads 0.
 */
public class LockApi {
    @SerializedName("locked")
    private int locked;

    @SerializedName("dataCollection")
    private int dataCollection;

    @SerializedName("banner")
    private int banner;

    public int getLocked() {
        return locked;
    }

    public int getDataCollection() {
        return dataCollection;
    }

    public int getBanner() {
        return banner;
    }
}

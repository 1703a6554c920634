package com.brimevia.launcher.autolock.model;

import com.google.gson.annotations.SerializedName;

/**
 * The banner image of this box. Code 0 means the url is valid; a missing code also reads 0.
 */
public class ReturnNotificationBannerAPi {
    @SerializedName("imageUrl")
    private String imageUrl;

    @SerializedName("code")
    private int code;

    public String getImageUrl() {
        return imageUrl;
    }

    public int getCode() {
        return code;
    }
}

package com.brimevia.launcher.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the ipinfo.io/json answer. Only the IP and the "lat,lon" coordinates are read;
 * either is null when the answer lacks it.
 */
public class IpInfoGeoIp {
    @SerializedName("ip")
    private String mIp;

    @SerializedName("loc")
    private String mLoc;

    public String getIp() {
        return mIp;
    }

    public String getLoc() {
        return mLoc;
    }
}

package com.brimevia.launcher.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the Telize geoip answer. Latitude and longitude are kept as text (Gson reads a
 * JSON number into a String as written), since they are handed on as strings.
 */
public class TelizeGeoIp {
    @SerializedName("ip")
    private String mIp;

    @SerializedName("city")
    private String mCity;

    @SerializedName("latitude")
    private String mLatitude;

    @SerializedName("longitude")
    private String mLongitude;

    public String getIp() {
        return mIp;
    }

    public String getCity() {
        return mCity;
    }

    public String getLatitude() {
        return mLatitude;
    }

    public String getLongitude() {
        return mLongitude;
    }
}

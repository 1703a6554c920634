package com.brimevia.launcher.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * The time zone id of the caller, e.g. "Europe/Lisbon"; null when the answer has none.
 */
public class TimeZone {
    @SerializedName("timezone")
    private String timezone;

    public String getTimezone() {
        return timezone;
    }
}

package com.brimevia.launcher.model;

/**
 * Mutable holder for one place found by a woeid search. All four values stay null until set;
 * country and region are left unset when the place lacks them.
 */
public class WeatherWoeid {
    private String mWoeid;
    private String mCity;
    private String mCountry;
    private String mRegion;

    public String getWoeid() {
        return mWoeid;
    }

    public void setWoeid(String woeid) {
        mWoeid = woeid;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public String getRegion() {
        return mRegion;
    }

    public void setRegion(String region) {
        mRegion = region;
    }
}

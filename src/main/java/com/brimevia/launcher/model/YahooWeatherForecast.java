/*
 * A Gson-mapped tree of a weather forecast answer that crosses a Parcel as one JSON string. Query
 * leads to Results and Channel, and Channel holds Location and Item; Item carries the current
 * Condition and the list of Forecast days. All leaf values are kept as the strings of the answer.
 * writeToParcel serialises the whole tree with a fresh Gson and CREATOR parses that string back
 * with the same @SerializedName keys, so the parcelled text has the shape of the web answer
 * itself.
 */
package com.brimevia.launcher.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of a YQL weather.forecast answer:
 * {"query":{"results":{"channel":{"location":{...},"item":{"pubDate","condition":{...},
 * "forecast":[...]}}}}}. Every link is null when its key is missing. It travels in a Bundle as
 * its JSON text.
 */
public class YahooWeatherForecast implements Parcelable {
    /**
     * This is the root link, and callers walk down from it, checking each getter for null.
     */
    @SerializedName("query")
    private Query mQuery;

    public Query getQuery() {
        return mQuery;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole nested tree becomes one string under the answer's own key names. By Gson's
        // default, null fields are left out and therefore come back null.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<YahooWeatherForecast> CREATOR = new Creator<YahooWeatherForecast>() {
        @Override
        public YahooWeatherForecast createFromParcel(Parcel in) {
            // The string written by writeToParcel is parsed back. If the parcel string is null,
            // fromJson returns null and no object is created.
            return new Gson().fromJson(in.readString(), YahooWeatherForecast.class);
        }

        @Override
        public YahooWeatherForecast[] newArray(int size) {
            return new YahooWeatherForecast[size];
        }
    };

    public static class Query {
        @SerializedName("results")
        private Results mResults;

        public Results getResults() {
            return mResults;
        }
    }

    public static class Results {
        @SerializedName("channel")
        private Channel mChannel;

        public Channel getChannel() {
            return mChannel;
        }
    }

    public static class Channel {
        @SerializedName("location")
        private Location mLocation;

        @SerializedName("item")
        private Item mItem;

        public Location getLocation() {
            return mLocation;
        }

        public Item getItem() {
            return mItem;
        }
    }

    public static class Location {
        @SerializedName("city")
        private String mCity;

        @SerializedName("country")
        private String mCountry;

        public String getCity() {
            return mCity;
        }

        public String getCountry() {
            return mCountry;
        }
    }

    public static class Item {
        /**
         * As Yahoo writes it, e.g. "Sat, 22 Feb 2014 9:37 am ICT".
         */
        @SerializedName("pubDate")
        private String mPubDate;

        @SerializedName("condition")
        private Condition mCondition;

        /**
         * The days keep the order of the answer's array. The list is null when the item has no
         * "forecast" key.
         */
        @SerializedName("forecast")
        private List<Forecast> mForecast;

        public String getPubDate() {
            return mPubDate;
        }

        public Condition getCondition() {
            return mCondition;
        }

        public List<Forecast> getForecast() {
            return mForecast;
        }
    }

    public static class Condition {
        /**
         * The condition code is kept as the text the answer gives, not as a number.
         */
        @SerializedName("code")
        private String mCode;

        @SerializedName("temp")
        private String mTemp;

        @SerializedName("text")
        private String mText;

        public String getCode() {
            return mCode;
        }

        public String getTemp() {
            return mTemp;
        }

        public String getText() {
            return mText;
        }
    }

    public static class Forecast {
        @SerializedName("code")
        private String mCode;

        @SerializedName("day")
        private String mDay;

        /**
         * The high and low are strings exactly as in the answer. Callers parse them if they need
         * numbers.
         */
        @SerializedName("high")
        private String mHigh;

        @SerializedName("low")
        private String mLow;

        @SerializedName("text")
        private String mText;

        public String getCode() {
            return mCode;
        }

        public String getDay() {
            return mDay;
        }

        public String getHigh() {
            return mHigh;
        }

        public String getLow() {
            return mLow;
        }

        public String getText() {
            return mText;
        }
    }
}

package com.brimevia.launcher.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of a YQL weather.forecast answer:
 * {"query":{"results":{"channel":{"location":{...},"item":{"pubDate","condition":{...},
 * "forecast":[...]}}}}}. Every link is null when its key is missing. The whole tree is Parcelable
 * so it can travel in a Bundle; null links survive the round trip.
 */
public class YahooWeatherForecast implements Parcelable {
    @SerializedName("query")
    private Query mQuery;

    public YahooWeatherForecast() {
    }

    protected YahooWeatherForecast(Parcel in) {
        mQuery = readNullable(in, Query.CREATOR);
    }

    public Query getQuery() {
        return mQuery;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeNullable(dest, mQuery, flags);
    }

    public static final Creator<YahooWeatherForecast> CREATOR = new Creator<YahooWeatherForecast>() {
        @Override
        public YahooWeatherForecast createFromParcel(Parcel in) {
            return new YahooWeatherForecast(in);
        }

        @Override
        public YahooWeatherForecast[] newArray(int size) {
            return new YahooWeatherForecast[size];
        }
    };

    /**
     * Writes a presence flag, then the object itself when it is there.
     */
    private static void writeNullable(Parcel dest, Parcelable value, int flags) {
        if (value == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            value.writeToParcel(dest, flags);
        }
    }

    private static <T> T readNullable(Parcel in, Parcelable.Creator<T> creator) {
        return in.readInt() != 0 ? creator.createFromParcel(in) : null;
    }

    public static class Query implements Parcelable {
        @SerializedName("results")
        private Results mResults;

        public Query() {
        }

        protected Query(Parcel in) {
            mResults = readNullable(in, Results.CREATOR);
        }

        public Results getResults() {
            return mResults;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            writeNullable(dest, mResults, flags);
        }

        public static final Creator<Query> CREATOR = new Creator<Query>() {
            @Override
            public Query createFromParcel(Parcel in) {
                return new Query(in);
            }

            @Override
            public Query[] newArray(int size) {
                return new Query[size];
            }
        };
    }

    public static class Results implements Parcelable {
        @SerializedName("channel")
        private Channel mChannel;

        public Results() {
        }

        protected Results(Parcel in) {
            mChannel = readNullable(in, Channel.CREATOR);
        }

        public Channel getChannel() {
            return mChannel;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            writeNullable(dest, mChannel, flags);
        }

        public static final Creator<Results> CREATOR = new Creator<Results>() {
            @Override
            public Results createFromParcel(Parcel in) {
                return new Results(in);
            }

            @Override
            public Results[] newArray(int size) {
                return new Results[size];
            }
        };
    }

    public static class Channel implements Parcelable {
        @SerializedName("location")
        private Location mLocation;

        @SerializedName("item")
        private Item mItem;

        public Channel() {
        }

        protected Channel(Parcel in) {
            mLocation = readNullable(in, Location.CREATOR);
            mItem = readNullable(in, Item.CREATOR);
        }

        public Location getLocation() {
            return mLocation;
        }

        public Item getItem() {
            return mItem;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            writeNullable(dest, mLocation, flags);
            writeNullable(dest, mItem, flags);
        }

        public static final Creator<Channel> CREATOR = new Creator<Channel>() {
            @Override
            public Channel createFromParcel(Parcel in) {
                return new Channel(in);
            }

            @Override
            public Channel[] newArray(int size) {
                return new Channel[size];
            }
        };
    }

    public static class Location implements Parcelable {
        @SerializedName("city")
        private String mCity;

        @SerializedName("country")
        private String mCountry;

        public Location() {
        }

        protected Location(Parcel in) {
            mCity = in.readString();
            mCountry = in.readString();
        }

        public String getCity() {
            return mCity;
        }

        public String getCountry() {
            return mCountry;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mCity);
            dest.writeString(mCountry);
        }

        public static final Creator<Location> CREATOR = new Creator<Location>() {
            @Override
            public Location createFromParcel(Parcel in) {
                return new Location(in);
            }

            @Override
            public Location[] newArray(int size) {
                return new Location[size];
            }
        };
    }

    public static class Item implements Parcelable {
        /**
         * As Yahoo writes it, e.g. "Sat, 22 Feb 2014 9:37 am ICT".
         */
        @SerializedName("pubDate")
        private String mPubDate;

        @SerializedName("condition")
        private Condition mCondition;

        @SerializedName("forecast")
        private List<Forecast> mForecast;

        public Item() {
        }

        protected Item(Parcel in) {
            mPubDate = in.readString();
            mCondition = readNullable(in, Condition.CREATOR);
            // createTypedArrayList gives null back for a list written as null.
            mForecast = in.createTypedArrayList(Forecast.CREATOR);
        }

        public String getPubDate() {
            return mPubDate;
        }

        public Condition getCondition() {
            return mCondition;
        }

        public List<Forecast> getForecast() {
            return mForecast;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mPubDate);
            writeNullable(dest, mCondition, flags);
            dest.writeTypedList(mForecast);
        }

        public static final Creator<Item> CREATOR = new Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel in) {
                return new Item(in);
            }

            @Override
            public Item[] newArray(int size) {
                return new Item[size];
            }
        };
    }

    /**
     * The current weather. Code and temperature are kept as text, as Yahoo sends them.
     */
    public static class Condition implements Parcelable {
        @SerializedName("code")
        private String mCode;

        @SerializedName("temp")
        private String mTemp;

        @SerializedName("text")
        private String mText;

        public Condition() {
        }

        protected Condition(Parcel in) {
            mCode = in.readString();
            mTemp = in.readString();
            mText = in.readString();
        }

        public String getCode() {
            return mCode;
        }

        public String getTemp() {
            return mTemp;
        }

        public String getText() {
            return mText;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mCode);
            dest.writeString(mTemp);
            dest.writeString(mText);
        }

        public static final Creator<Condition> CREATOR = new Creator<Condition>() {
            @Override
            public Condition createFromParcel(Parcel in) {
                return new Condition(in);
            }

            @Override
            public Condition[] newArray(int size) {
                return new Condition[size];
            }
        };
    }

    /**
     * One forecast day. The day is the English short name ("Mon"), the rest is text as sent.
     */
    public static class Forecast implements Parcelable {
        @SerializedName("code")
        private String mCode;

        @SerializedName("day")
        private String mDay;

        @SerializedName("high")
        private String mHigh;

        @SerializedName("low")
        private String mLow;

        @SerializedName("text")
        private String mText;

        public Forecast() {
        }

        protected Forecast(Parcel in) {
            mCode = in.readString();
            mDay = in.readString();
            mHigh = in.readString();
            mLow = in.readString();
            mText = in.readString();
        }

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

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mCode);
            dest.writeString(mDay);
            dest.writeString(mHigh);
            dest.writeString(mLow);
            dest.writeString(mText);
        }

        public static final Creator<Forecast> CREATOR = new Creator<Forecast>() {
            @Override
            public Forecast createFromParcel(Parcel in) {
                return new Forecast(in);
            }

            @Override
            public Forecast[] newArray(int size) {
                return new Forecast[size];
            }
        };
    }
}

/*
 * A Gson-mapped tree of a place search answer. Query leads to Results and then to the list of
 * Place entries. Each Place carries its woeid and name as strings, while country and admin1 are
 * small objects whose text sits under a "content" key. Every getter returns the raw field, so a
 * caller walks the chain and checks each link for null.
 */
package com.brimevia.launcher.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of a YQL geo.places answer:
 * {"query":{"results":{"place":[{"woeid","name","country":{"content"},"admin1":{"content"}}]}}}.
 * Every link is null when its key is missing; results is null when nothing was found.
 */
public class YahooWeatherSearchWoeid {
    @SerializedName("query")
    private Query mQuery;

    public Query getQuery() {
        return mQuery;
    }

    public static class Query {
        @SerializedName("results")
        private Results mResults;

        public Results getResults() {
            return mResults;
        }
    }

    public static class Results {
        /**
         * The places keep the order of the answer's array. The list is null when there is no
         * "place" key.
         */
        @SerializedName("place")
        private List<Place> mPlace;

        public List<Place> getPlace() {
            return mPlace;
        }
    }

    public static class Place {
        @SerializedName("woeid")
        private String mWoeid;

        @SerializedName("name")
        private String mName;

        /**
         * The country is an object in the answer, not a string, so its text is read through
         * Country.getContent().
         */
        @SerializedName("country")
        private Country mCountry;

        @SerializedName("admin1")
        private Admin1 mAdmin1;

        public String getWoeid() {
            return mWoeid;
        }

        public String getName() {
            return mName;
        }

        public Country getCountry() {
            return mCountry;
        }

        public Admin1 getAdmin1() {
            return mAdmin1;
        }
    }

    public static class Country {
        @SerializedName("content")
        private String mContent;

        public String getContent() {
            return mContent;
        }
    }

    /**
     * The first-level administrative area (state, region) of a place.
     */
    public static class Admin1 {
        @SerializedName("content")
        private String mContent;

        public String getContent() {
            return mContent;
        }
    }
}

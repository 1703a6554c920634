package com.brimevia.launcher.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the Bing HPImageArchive answer (format=js). The list is null when the answer has
 * no "images" key.
 */
public class BingPhotoOfTheDay {
    @SerializedName("images")
    private List<Images> mImages;

    public List<Images> getImages() {
        return mImages;
    }

    /**
     * One picture: its start date as "yyyyMMdd" and its url relative to the Bing host.
     */
    public static class Images {
        @SerializedName("startdate")
        private String mStartdate;

        @SerializedName("url")
        private String mUrl;

        public String getStartdate() {
            return mStartdate;
        }

        public String getUrl() {
            return mUrl;
        }
    }
}

/*
 * Holds one video entry as four strings that Gson maps to and from JSON by the snake_case keys in
 * each annotation, with a constructor and plain getters and setters.
 */
package com.brimevia.launcher.network.api;

import com.google.gson.annotations.SerializedName;

public class BoxControlVideo {
    /**
     * Gson reads and writes this field under the key given here, not under the Java field name, so
     * renaming the field leaves the JSON format unchanged, while changing the string breaks
     * parsing.
     */
    @SerializedName("video_url")
    private String videoUrl;

    @SerializedName("content_id")
    private String contentId;

    @SerializedName("content_title")
    private String contentTitle;

    @SerializedName("content_genre")
    private String contentGenre;

    public BoxControlVideo(String videoUrl, String contentId, String contentTitle, String contentGenre) {
        this.videoUrl = videoUrl;
        this.contentId = contentId;
        this.contentTitle = contentTitle;
        this.contentGenre = contentGenre;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public String getContentGenre() {
        return contentGenre;
    }

    public void setContentGenre(String contentGenre) {
        this.contentGenre = contentGenre;
    }
}

/*
 * Gson model for an image's full-size "url" and its "thumbnail_url", each returned unchanged by a
 * getter.
 */
package de.calbezo.core.api.response;

public class ImageUrls {

    @com.google.gson.annotations.SerializedName("url")
    private String url;

    @com.google.gson.annotations.SerializedName("thumbnail_url")
    private String thumbnailUrl;

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getUrl() {
        return url;
    }
}

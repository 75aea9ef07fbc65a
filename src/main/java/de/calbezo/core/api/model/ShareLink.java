/*
 * Gson model exposing the single url read from key url.
 */
package de.calbezo.core.api.model;

import com.google.gson.annotations.SerializedName;

public class ShareLink {
    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}

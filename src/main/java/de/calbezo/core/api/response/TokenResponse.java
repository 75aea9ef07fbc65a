/*
 * Gson model with one "token" string, kept by @Expose-only Gson.
 */
package de.calbezo.core.api.response;

public class TokenResponse {

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }
}

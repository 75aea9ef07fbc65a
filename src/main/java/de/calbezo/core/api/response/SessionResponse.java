/*
 * Gson model of a session: its id, refresh token, creation and expiry Date values, and the nested
 * user. How the two Date fields are parsed depends on the Gson instance's date handling.
 */
package de.calbezo.core.api.response;

import java.util.Date;

public class SessionResponse {

    @com.google.gson.annotations.SerializedName("expires_on")
    private Date expiresOn;

    @com.google.gson.annotations.SerializedName("created_at")
    private Date createdAt;

    @com.google.gson.annotations.SerializedName("refresh_token")
    private String refreshToken;

    /**
     * The JSON "id" key is the session's id; the user's id sits inside the nested UserResponse.
     */
    @com.google.gson.annotations.SerializedName("id")
    private String sessionId;

    @com.google.gson.annotations.SerializedName("user")
    private UserResponse user;

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getExpiresOn() {
        return expiresOn;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getSessionId() {
        return sessionId;
    }

    public UserResponse getUser() {
        return user;
    }
}

/*
 * Gson model of a user's id, email, display name and avatar string. The id is a boxed Long, so a
 * missing "id" key gives null rather than 0.
 */
package de.calbezo.core.api.response;

public class UserResponse {

    @com.google.gson.annotations.SerializedName("id")
    private Long userId;

    @com.google.gson.annotations.SerializedName("email")
    private String email;

    @com.google.gson.annotations.SerializedName("display_name")
    private String displayName;

    @com.google.gson.annotations.SerializedName("avatar")
    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    public String getEmail() {
        return email;
    }

    public Long getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }
}

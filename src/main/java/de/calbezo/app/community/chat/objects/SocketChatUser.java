/*
 * User id and name from login and guest_login events, mapped from "user_id" and "username"; the
 * service only logs them.
 */
package de.calbezo.app.community.chat.objects;

import com.google.gson.annotations.SerializedName;

public class SocketChatUser {
    @SerializedName("user_id")
    private long userId;

    @SerializedName("username")
    private String username;

    public long getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }
}

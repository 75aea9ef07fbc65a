/*
 * Code and message of an unauthorized event, filled by Gson from the keys "code" and "message";
 * the service only logs them.
 */
package de.calbezo.app.community.chat.objects;

import com.google.gson.annotations.SerializedName;

public class SocketChatError {
    @SerializedName("code")
    private int code;

    @SerializedName("message")
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

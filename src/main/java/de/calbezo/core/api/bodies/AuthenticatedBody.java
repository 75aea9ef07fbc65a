/*
 * Gson request body base that sends a session id under "session_id"; subclasses add their own
 * fields.
 */
package de.calbezo.core.api.bodies;

import com.google.gson.annotations.SerializedName;

public class AuthenticatedBody {
    @SerializedName("session_id")
    private String sessionId;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}

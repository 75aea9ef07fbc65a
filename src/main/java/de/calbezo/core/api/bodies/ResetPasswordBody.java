/*
 * Password-reset body holding only the username; it sends no session id or jwt_id.
 */
package de.calbezo.core.api.bodies;

import com.google.gson.annotations.SerializedName;

public class ResetPasswordBody {
    @SerializedName("username")
    private final String username;

    public ResetPasswordBody(String username) {
        this.username = username;
    }
}

/*
 * Login request body that adds username and password to the jwt_id inherited from SessionBody, all
 * serialized by Gson.
 */
package de.calbezo.core.api.bodies;

import com.google.gson.annotations.SerializedName;

public class LoginBody extends SessionBody {
    @SerializedName("password")
    private final String password;
    @SerializedName("username")
    private final String username;

    public LoginBody(String jwtId, String username, String password) {
        super(jwtId);
        this.username = username;
        this.password = password;
    }
}

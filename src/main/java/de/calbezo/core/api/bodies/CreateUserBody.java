/*
 * Gson body for creating an account, sending username, email and password; unlike the
 * AuthenticatedBody subclasses it carries no session id.
 */
package de.calbezo.core.api.bodies;

import com.google.gson.annotations.SerializedName;

public class CreateUserBody {
    @SerializedName("username")
    private final String username;
    @SerializedName("email")
    private final String email;
    @SerializedName("password")
    private final String password;

    public CreateUserBody(String username, String email, String password) {
        this.username = username;
        this.email = email;
        this.password = password;
    }
}

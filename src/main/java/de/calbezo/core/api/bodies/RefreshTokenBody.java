/*
 * Session body that sends a refresh token beside the inherited jwt_id field.
 */
package de.calbezo.core.api.bodies;

import com.google.gson.annotations.SerializedName;

public class RefreshTokenBody extends SessionBody {
    @SerializedName("refresh_token")
    private final String refreshToken;

    public RefreshTokenBody(String jwtId, String refreshToken) {
        super(jwtId);
        this.refreshToken = refreshToken;
    }
}

/*
 * Abstract base that serializes a jwt_id; its package-private constructor limits subclasses to
 * this package.
 */
package de.calbezo.core.api.bodies;

import com.google.gson.annotations.SerializedName;

public abstract class SessionBody {
    @SerializedName("jwt_id")
    private final String jwtId;

    SessionBody(String jwtId) {
        this.jwtId = jwtId;
    }
}

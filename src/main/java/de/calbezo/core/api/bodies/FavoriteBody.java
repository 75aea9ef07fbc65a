/*
 * Authenticated body naming one favorite by id, sent beside the inherited session_id field.
 */
package de.calbezo.core.api.bodies;

import com.google.gson.annotations.SerializedName;

public class FavoriteBody extends AuthenticatedBody {
    @SerializedName("favorite_id")
    private final long favoriteId;

    public FavoriteBody(long favoriteId) {
        this.favoriteId = favoriteId;
    }
}

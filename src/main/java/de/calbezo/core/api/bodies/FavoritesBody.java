/*
 * Authenticated body carrying a list of favorite ids; the list is kept by reference, as passed in.
 */
package de.calbezo.core.api.bodies;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FavoritesBody extends AuthenticatedBody {
    @SerializedName("favorites")
    private final List<Long> favorites;

    public FavoritesBody(List<Long> favorites) {
        this.favorites = favorites;
    }
}

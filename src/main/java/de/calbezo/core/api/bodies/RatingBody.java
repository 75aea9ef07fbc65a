/*
 * Authenticated body sending a single integer rating under the "rating" field.
 */
package de.calbezo.core.api.bodies;

import com.google.gson.annotations.SerializedName;

public class RatingBody extends AuthenticatedBody {
    @SerializedName("rating")
    private final int rating;

    public RatingBody(int rating) {
        this.rating = rating;
    }
}

/*
 * Gson model holding one integer "rating"; an absent key leaves 0.
 */
package de.calbezo.core.api.response;

public class RatingResponse {

    @com.google.gson.annotations.SerializedName("rating")
    private int rating;

    public int getRating() {
        return rating;
    }
}

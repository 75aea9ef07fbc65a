/*
 * Declares synchronous Retrofit 1 endpoints for a publisher's bonus deals: one lists them, the
 * other fetches a share link for one deal and user. Both send the API key and a token as query
 * parameters, while publisher and deal id go in the path.
 */
package de.calbezo.core.api;

import de.calbezo.core.api.model.ShareLink;
import de.calbezo.core.api.types.BonusDealList;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface MyBonusDealsApiService {
    String API_KEY = "API_KEY_PLACEHOLDER";

    @GET("/users/{publisher}/publisherbonusdeals")
    BonusDealList getBonusDeals(@Path("publisher") String publisher, @Query("apikey") String apiKey, @Query("token") String token);

    @GET("/users/{publisher}/publisherbonusdeals/{dealId}/userlink")
    ShareLink getCtaUrl(@Query("duser") String dealUser, @Path("publisher") String publisher, @Path("dealId") String dealId, @Query("apikey") String apiKey, @Query("token") String token);
}

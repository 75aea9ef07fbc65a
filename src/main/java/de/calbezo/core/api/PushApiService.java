/*
 * Declares synchronous Retrofit 1 calls for the push server's device record: create it under an
 * application and variant id, then read it or PATCH it by the id the server assigned.
 */
package de.calbezo.core.api;

import de.calbezo.core.api.model.Device;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.Path;

public interface PushApiService {
    @POST("/applications/{application_id}/variants/{variant_id}/devices")
    Device createDevice(@Path("application_id") int applicationId, @Path("variant_id") int variantId, @Body Device device);

    @GET("/devices/{id}")
    Device getDevice(@Path("id") String id);

    @PATCH("/devices/{id}")
    Device updateDevice(@Path("id") String id, @Body Device device);
}

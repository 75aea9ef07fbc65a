/*
 * Posts a push event for a device id; as a Completable it signals only success or failure.
 */
package de.calbezo.core.api;

import de.calbezo.core.api.model.PushEvent;

import io.reactivex.Completable;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ReactivePushApiService {
    @POST("devices/{id}/events")
    Completable sendDeviceEvent(@Path("id") String id, @Body PushEvent pushEvent);
}

package de.calbezo.core.api;

import de.calbezo.core.api.model.PushEvent;

import e.b.b_2;

import retrofit2.v.a_2;
import retrofit2.v.m;
import retrofit2.v.q;

/**
 * Devices are addressed by string id, as in PushApiService.
 */
public interface ReactivePushApiService {
    /**
     * The path has no leading slash, unlike the paths in PushApiService.
     */
    @m("devices/{id}/events")
    b_2 sendDeviceEvent(@q("id") String id, @a_2 PushEvent pushEvent);
}

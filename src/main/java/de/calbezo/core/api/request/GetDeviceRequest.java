/*
 * Request that reads one Device from PushApiService by its id.
 */
package de.calbezo.core.api.request;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import de.calbezo.core.api.PushApiService;
import de.calbezo.core.api.model.Device;

public class GetDeviceRequest extends RetrofitSpiceRequest<Device, PushApiService> {

    private final String deviceId;

    public GetDeviceRequest(final String lDeviceId) {
        super(Device.class, PushApiService.class);
        deviceId = lDeviceId;
    }

    @Override
    public Device loadDataFromNetwork() {
        // A null id is sent as the literal "INVALID" instead of null, so the service call always
        // gets a non-null path value.
        return getService().getDevice(deviceId == null ? "INVALID" : deviceId);
    }
}

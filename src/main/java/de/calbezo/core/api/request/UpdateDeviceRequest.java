/*
 * Request that updates a Device on PushApiService, using the device's own id as the target.
 */
package de.calbezo.core.api.request;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import de.calbezo.core.api.PushApiService;
import de.calbezo.core.api.model.Device;

public class UpdateDeviceRequest extends RetrofitSpiceRequest<Device, PushApiService> {

    private final Device device;

    public UpdateDeviceRequest(final Device lDevice) {
        super(Device.class, PushApiService.class);
        device = lDevice;
    }

    @Override
    public Device loadDataFromNetwork() {
        // A device without an id is sent to the path value "INVALID", though the device itself is
        // still sent as the body.
        return getService().updateDevice(device.getDeviceId() != null ? device.getDeviceId() : "INVALID", device);
    }
}

/*
 * Request that registers a Device with PushApiService, scoped by the current country's application
 * and variant ids.
 */
package de.calbezo.core.api.request;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import de.calbezo.core.api.PushApiService;
import de.calbezo.core.api.dao.CountryManager;
import de.calbezo.core.api.model.Device;

public class CreateDeviceRequest extends RetrofitSpiceRequest<Device, PushApiService> {

    private final Device device;

    public CreateDeviceRequest(final Device lDevice) {
        super(Device.class, PushApiService.class);
        device = lDevice;
    }

    @Override
    public Device loadDataFromNetwork() {
        // The country is read when the request runs, not at construction, so a country switch in
        // between changes which ids are sent.
        return getService().createDevice(CountryManager.getCurrentCountry().getApplicationId(), CountryManager.getCurrentCountry().getVariantId(), device);
    }
}

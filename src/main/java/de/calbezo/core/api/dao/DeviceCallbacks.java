/*
 * Offers a static hook that takes a device callback and an exception, but its body does nothing.
 */
package de.calbezo.core.api.dao;

import com.octo.android.robospice.persistence.exception.SpiceException;

public final class DeviceCallbacks {
    public static void onDeviceCallback(FilterManager.DeviceCallback deviceCallback, SpiceException exception) {
    }
}

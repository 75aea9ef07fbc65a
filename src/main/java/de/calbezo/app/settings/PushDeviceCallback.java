/*
 * Takes the server's answer to a push setting change and brings the owning PushSettingsActivity up
 * to date. It clears the owner's pending flag and sets its device field, either to the returned
 * device or to FilterManager's current one. On success it tracks the change, tells active
 * activities the device changed and sets a user property for the push or sleep action. On error it
 * writes the fallback value back into local preferences, so the stored setting matches the old
 * state.
 */
package de.calbezo.app.settings;

import android.preference.Preference;
import android.preference.TwoStatePreference;

import com.octo.android.robospice.persistence.exception.SpiceException;

import de.calbezo.core.api.dao.FilterManager;
import de.calbezo.core.api.model.Device;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.base.AppEvent;

/**
 * Handles the server reply to a push setting change. Both paths clear pending on the owning
 * screen.
 */
class PushDeviceCallback implements FilterManager.DeviceCallback {
    final PushSettingsActivity owner;
    /**
     * The new value the user chose; it is passed to tracking only after the server accepts it.
     */
    final Object value;
    final Preference preference;
    final Action action;
    /**
     * Preference id given to Preferences.putBoolean or putString on error.
     */
    final int preferenceKey;
    /**
     * Written back on error. For a preference that is not two-state, its toString() is stored, so
     * it must be non-null there.
     */
    final Object fallbackValue;

    PushDeviceCallback(PushSettingsActivity owner,
                       Preference preference, final Object value,
                       Action action, final int preferenceKey, final Object fallbackValue) {
        this.owner = owner;
        this.preference = preference;
        this.value = value;
        this.action = action;
        this.preferenceKey = preferenceKey;
        this.fallbackValue = fallbackValue;
    }

    @Override
    public void onSuccess(Device data, boolean isUnregister) {
        owner.pending = false;
        owner.device = data;
        // The change is tracked only after success.
        owner.new TrackingChangeListener(action).onPreferenceChange(preference, value);
        AppEvent.UPDATE_DEVICE.postToActiveActivities(null, null);
        // Only the push and push-sleep actions set a user property; any other action only tracks
        // and posts the event.
        if (action == Action.SETTINGS_PUSH) {
            Action.setUserProperty("notifications_enabled", data.isPushEnabled());
        } else if (action == Action.SETTINGS_PUSH_SLEEP) {
            Action.setUserProperty("notifications_dnd", data.getNightSleepEnabled().booleanValue());
        }
    }

    @Override
    public void onError(SpiceException spiceException) {
        owner.pending = false;
        // Falls back to the device FilterManager already holds, so the owner drops the device
        // state from the failed request.
        owner.device = FilterManager.getDevice();
        // Write the fallback value back into the stored preference.
        if (preference instanceof TwoStatePreference) {
            Preferences.putBoolean(preferenceKey, fallbackValue == Boolean.TRUE);
        } else {
            Preferences.putString(preferenceKey, fallbackValue.toString());
        }
    }
}

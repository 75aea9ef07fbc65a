/*
 * Push notification settings screen. It starts from the cached device and replaces it when the
 * server refresh succeeds. Changes to push, sleep mode and sleep times are written into that
 * device and sent with `FilterManager.updateDevice` through `PushDeviceCallback`. While `pending`
 * is true, further changes to these preferences are rejected. On Android O and later, the
 * vibration, sound and LED entries give way to a link into the system channel settings. Below O
 * those three are only tracked, and the sound preference receives activity results and is stopped
 * on pause. The remaining entries open the category or tag filter screens, or close this screen
 * and then show the feed filter.
 */
package de.calbezo.app.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.preference.TwoStatePreference;
import android.provider.Settings;

import com.octo.android.robospice.persistence.exception.SpiceException;

import app.main.resources.DrawableRes;
import app.resources.StringResources;
import app.resources.StyleRes;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.App;
import de.calbezo.core.api.dao.DeviceCallbacks;
import de.calbezo.core.api.dao.FilterManager;
import de.calbezo.core.api.model.Device;
import de.calbezo.core.api.push.PushManager;
import de.calbezo.core.api.CategoryMapper;
import de.calbezo.core.base.Action;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.ToolbarPreferenceActivity;

public class PushSettingsActivity extends ToolbarPreferenceActivity {
	public static final int REQUEST_CODE_SETTINGS = 77;

	private PushSoundPreference soundPreference;

	/**
	 * Null until `FilterManager` has a device. While it is null, tracked preferences fall back to
	 * the superclass behaviour and nothing is synced.
	 */
	Device device;
	/**
	 * Set when a device update is scheduled; while it is true, tracked changes are refused.
	 */
	boolean pending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (App.is(App.HOLIDAY_GURU) && Build.VERSION.SDK_INT >= 21) {
			getWindow().setStatusBarColor(Color.BLACK);
		}

		// The cached device is used first, so changes can be synced before the refresh completes.
		device = FilterManager.getDevice();

		FilterManager.refreshDevice(this, true, new FilterManager.DeviceCallback() {
			@Override
			public void onSuccess(Device device, boolean addedNew) {
				PushSettingsActivity.this.device = device;
			}

			@Override
			public void onError(SpiceException error) {
				DeviceCallbacks.onDeviceCallback(this, error);
			}
		});

		bindTrackedPreference(StringResources.key_push, Action.SETTINGS_PUSH);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// When the default channel cannot be ensured, the system-settings entry is disabled
			// instead of linked.
			if (PushManager.ensureDefaultChannel(this)) {
				setPreferenceClickListener(StringResources.key_push_android_settings, preference -> {

					Action.OPEN_ANDROID_CHANNEL_SETTINGS.track();

					Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
					intent.putExtra(Settings.EXTRA_APP_PACKAGE, getApplication().getPackageName());
					// The channel id is the literal "TMX_default", so the system screen opens for
					// that channel.
					intent.putExtra(Settings.EXTRA_CHANNEL_ID, "TMX_default");

					startActivity(intent);

					return true;
				});
			} else {
				findPreferenceById(StringResources.key_push_android_settings).setEnabled(false);
			}
		} else {
			// Below O these preferences are tracked but not written into the device.
			trackPreference(StringResources.key_push_vibration, Action.SETTINGS_PUSH_VIBRATION);

			soundPreference = (PushSoundPreference) findPreferenceById(StringResources.key_push_sound);

			trackPreference(StringResources.key_push_sound, Action.SETTINGS_PUSH_SOUND);
			trackPreference(StringResources.key_push_led, Action.SETTINGS_PUSH_LED);
		}

		bindTrackedPreference(StringResources.key_push_sleep, Action.SETTINGS_PUSH_SLEEP);
		bindTrackedPreference(StringResources.key_push_sleep_from, Action.SETTINGS_PUSH_SLEEP_FROM);
		bindTrackedPreference(StringResources.key_push_sleep_till, Action.SETTINGS_PUSH_SLEEP_TILL);

		setPreferenceClickListener(StringResources.key_filter_categories, preference -> {
			startActivity(createIntent(CategoryFilterActivity.class));
			return true;
		});

		setPreferenceClickListener(StringResources.key_push_tags, preference -> {
			startActivity(createIntent(TagFilterActivity.class));
			return true;
		});

		setPreferenceClickListener(StringResources.key_push_filter, preference -> {
			// The activity sets its result and finishes first; 500 ms later the feed filter screen
			// is requested from whichever activities are active. `new Handler()` uses the looper
			// of the current (main) thread.
			new Handler().postDelayed(
					() -> AppEvent.SHOW_SCREEN.postToActiveActivities(null, Screen.PAGE_FEED_FILTER.toIntent()),
					500);

			setResult(Activity.RESULT_OK);
			finish();
			return true;
		});
	}

	/**
	 * Tracks changes of the given preference and syncs them to the device.
	 */
	private void bindTrackedPreference(final int preferenceKey, final Action action) {
		final Preference preference = findPreferenceById(preferenceKey);

		if (preference != null) {
			preference.setOnPreferenceChangeListener(new TrackingChangeListener(action) {

				@Override
				public boolean onPreferenceChange(Preference preference, Object changedValue) {

					if (device == null) {
						return super.onPreferenceChange(preference, changedValue);
					}

					// Returning false rejects the change, so the preference keeps its old value
					// while an update is in flight.
					if (pending) {
						return false;
					}

					Object guiValue;

					// The change listener runs before the new value is stored. So `guiValue`
					// captures the widget's previous state, which is passed to
					// `PushDeviceCallback`. Any other preference type is only tracked, not synced.
					if (preference instanceof TwoStatePreference) {
						guiValue = ((TwoStatePreference) preference).isChecked();
					} else if (preference instanceof TimePreference) {
						guiValue = ((TimePreference) preference).formatTime();
					} else {
						return super.onPreferenceChange(preference, changedValue);
					}

					// The push flag follows the new value; `Boolean.TRUE` is compared by identity.
					if (action == Action.SETTINGS_PUSH) {
						device.setPushEnabled(changedValue == Boolean.TRUE);
					}

					// Settings missing from the device default to
					// `CategoryMapper.isManualPushEnabled` for the same key.
					if (action == Action.SETTINGS_PUSH
							&& changedValue == Boolean.TRUE
							&& !device.getSetting("manual_push_enabled", CategoryMapper.isManualPushEnabled("manual_push_enabled"))
							&& !device.getSetting("term_filter_enabled", CategoryMapper.isManualPushEnabled("term_filter_enabled"))
							&& !device.getSetting("keyword_filter_enabled", CategoryMapper.isManualPushEnabled("keyword_filter_enabled"))) {
						// When push is enabled without any filter, manual push is enabled
						device.setSetting("manual_push_enabled", true);
					}

					// Set before the delayed post, so a second change within the 10 ms delay is
					// already rejected.
					pending = true;

					// The update is posted to the main looper 10 ms later, after this listener has
					// returned true and the preference has stored its new value.
					new Handler(Looper.getMainLooper()).postDelayed(() -> FilterManager.updateDevice(PushSettingsActivity.this, device,
							new PushDeviceCallback(PushSettingsActivity.this, preference, changedValue, action, preferenceKey, guiValue)), 10);

					return true;
				}
			});
		}
	}

	@Override
	protected int getPreferencesXmlRes() {
		return StyleRes.push_settings;
	}

	@Override
	protected int getTitleRes() {
		return StringResources.menu_push_settings;
	}

	@Override
	protected int getNavigationIconRes() {
		// HOLIDAY_GURU gets a white back arrow, matching the black status bar set in `onCreate`.
		return App.is(App.HOLIDAY_GURU) ? DrawableRes.ic_arrow_back_white_24dp : super.getNavigationIconRes();
	}

	@Override
	protected void onStart() {
		super.onStart();

		Action.OPEN_PUSH_SETTINGS.track();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Null on Android O and later, where the sound preference is never looked up; results are
		// then only handled by the superclass.
		if (soundPreference != null) {
			soundPreference.onRingtoneResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onPause() {
		// Stops any sound preview started from a picker result before the screen pauses.
		if (soundPreference != null) {
			soundPreference.stopPlayback();
		}

		super.onPause();
	}
}

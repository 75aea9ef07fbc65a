/*
 * Initialises the app and installs device apps through AppHost. It then writes the start
 * preferences in one synchronous commit, and only after that launches MainActivity, so the
 * activity reads them when it is created.
 */
package de.calbezo.flavours;

import android.content.Intent;

import de.calbezo.app.AppHost;
import de.calbezo.app.main.MainActivity;
import de.calbezo.core.base.Preferences;

/** Starts the flavour's app as a returning user: onboarding done, lists refreshed and rating clock started (no first-start prompts). */
final class FlavourHost {
	private FlavourHost() {
	}

	static MainActivity start(final Intent intent, final String country) {
		AppHost.app();
		AppHost.installDeviceApps();
		final long now = System.currentTimeMillis();
		// Both timestamps use the same now. The country may be null; some tests pass null.
		Preferences.getDefaultPreferences().edit().putBoolean("key_app_onboarding_done", true).putLong("key_app_last_lists_update", now)
				.putLong("key_app_rate_start_time", now).putString("key_basic_country", country).commit();
		return AppHost.launch(intent).get();
	}
}

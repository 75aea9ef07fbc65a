/*
 * Replaces DealApp as the Robolectric application so that each test starts like a new process: a
 * device ID is set and Preferences' static cache is emptied before DealApp's own startup.
 */
package de.calbezo.app.main;

import android.provider.Settings;

import java.lang.reflect.Field;
import java.util.Map;

import de.calbezo.core.base.Preferences;

/**
 * Test host (Robolectric uses "Test" + the manifest's application class when present), as a new app process on a
 * device: Android gives every device an ANDROID_ID (Robolectric gives none; the app keys the stored password with it),
 * and a new process has no preferences cached from the last one (Robolectric keeps the app's static state between
 * tests, and Preferences would go on using the first test's SharedPreferences).
 */
public class TestDealApp extends DealApp {
	@Override
	public void onCreate() {
		Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5f2a9c7e1b3d4a60");
		try {
			// The cache is a private static map, so it is reached by reflection and emptied in
			// place.
			final Field cache = Preferences.class.getDeclaredField("preferencesCache");
			cache.setAccessible(true);
			((Map<?, ?>) cache.get(null)).clear();
		} catch (final ReflectiveOperationException e) {
			// A reflective failure stops the app from starting rather than leaving a stale cache.
			throw new IllegalStateException(e);
		}
		// The parent's onCreate runs last, so it already sees the ID and the empty cache.
		super.onCreate();
	}
}

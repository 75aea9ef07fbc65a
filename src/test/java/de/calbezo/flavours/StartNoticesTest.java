/*
 * Clears the last-notification time and launches with the lists marked current. It then waits
 * until a NotificationDialogFragment is attached and checks that exactly one is shown and that a
 * time was stored. notices filters the support fragment manager's fragments by type, so each call
 * is a fresh snapshot.
 */
package de.calbezo.flavours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.calbezo.app.AppHost;
import de.calbezo.app.main.MainActivity;
import de.calbezo.app.main.NotificationDialogFragment;
import de.calbezo.core.base.Preferences;
import de.calbezo.app.WithApiServer;

/** HOLIDAY_GURU (-Dflavour=4; the app asks for in-app notices in this flavour only): GET /notifications on start. */
@RunWith(RobolectricTestRunner.class)
public class StartNoticesTest extends WithApiServer {
	@After
	public void forget() throws ReflectiveOperationException {
		AppHost.forgetPreferences();
	}

	@Test
	public void startShowsTheCurrentNoticesOnce() {
		AppHost.app();
		Preferences.getDefaultPreferences().edit().putBoolean("key_app_onboarding_done", true).remove("key_app_last_notification")
				.putLong("key_app_last_lists_update", System.currentTimeMillis()) // lists current: no refresh stopping the start requests
				.putLong("key_app_rate_start_time", System.currentTimeMillis()).commit();
		final MainActivity activity = AppHost.launch(null).get();
		AppHost.waitUntil("notice dialog", () -> !notices(activity).isEmpty());
		assertEquals(1, notices(activity).size()); // the expired notice is left out
		// A stored time above 0 shows that the start recorded when notices were shown. 0 is the
		// default when the key is absent.
		assertTrue(Preferences.getDefaultPreferences().getLong("key_app_last_notification", 0) > 0);
	}

	private static List<Fragment> notices(final MainActivity activity) {
		return activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof NotificationDialogFragment)
				.collect(Collectors.toList());
	}
}

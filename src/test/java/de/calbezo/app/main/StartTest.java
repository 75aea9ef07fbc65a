/*
 * Tests what happens when the app starts: the first deals screen and the background setup,
 * onboarding, the dialogs a start can raise, and the warning when push cannot register. Each test
 * writes its preferences through prefs() before calling AppHost.launch, because the start reads
 * them. prefs() creates the app first so that Preferences hands out the app's preferences. The
 * @After hook clears them again for the next test.
 */
package de.calbezo.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import de.calbezo.app.AppHost;
import de.calbezo.app.R;
import de.calbezo.app.settings.SettingsActivity;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.base.ScreenNavigator;
import de.calbezo.app.WithApiServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends WithApiServer {
	/**
	 * Runs after each test, so preferences this test changed are gone before the next one.
	 */
	@After
	public void forget() throws ReflectiveOperationException {
		AppHost.forgetPreferences();
	}

	/** The preferences the app holds (Preferences keeps the first opened ones for the process, i.e. the sandbox). */
	private static SharedPreferences prefs() {
		AppHost.app();
		return Preferences.getDefaultPreferences();
	}

	/** DealApp + MainActivity (drawer, toolbar, bottom bar), DEALS from the API; foreground: meta.json and device. */
	@Test
	public void startShowsTheDealsFeedFromTheServer() {
		// device not yet registered, Firebase delivered the token earlier; lists up to date (a lists refresh stops the requests running at that moment)
		prefs().edit().putString("key_push_token", "fcm-token-1").remove("key_app_meta_data").remove("key_device_id").remove("key_push_token_registered").putLong("key_app_last_lists_update", System.currentTimeMillis()).commit();
		// No onboarding flag is set here; the flag kept in the sandbox from the app's preparation
		// lets the deals screen come up.
		final MainActivity activity = AppHost.launch(null).get();
		AppHost.waitUntil("deals from the server", () -> AppHost.visibleTexts(activity).contains("Robot vacuum with mop"));
		assertTrue(AppHost.visibleTexts(activity).toString(), AppHost.visibleTexts(activity).contains("Deals"));
		assertNotNull(activity.findViewById(R.id.navigationView));
		assertNotNull(activity.getSupportActionBar());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomNavigation).getVisibility());
		// The start fetches meta.json in the background and stores it under key_app_meta_data.
		AppHost.waitUntil("meta.json", () -> prefs().getString("key_app_meta_data", null) != null);
		// Registering the device sends the stored push token to the test server's device list.
		AppHost.waitUntil("device on the push server", () -> api.devices.values().stream().anyMatch(d -> "fcm-token-1".equals(d.get("token").getAsString())));
		assertEquals("0", com.facebook.FacebookSdk.getApplicationId()); // tracking: the Facebook SDK is set up
	}

	/** First start shows the onboarding; next..done stores key_app_onboarding_done; Settings opens it again. */
	@Test
	public void onboardingOnFirstStartAndFromSettings() {
		// Without the flag, the launch hands control to OnboardingActivity, which is then built
		// from the intent that was started.
		prefs().edit().remove("key_app_onboarding_done").commit();
		final MainActivity main = AppHost.launch(null).get();
		final Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());
		final OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, next).setup().get();
		assertTrue(AppHost.visibleTexts(onboarding).contains("Skip"));
		// Four taps on Next go through every page; the last one finishes the activity and stores
		// the flag.
		for (int page = 0; page < 4; page++) {
			AppHost.waitUntil("page", () -> true);
			onboarding.findViewById(R.id.bNext).performClick();
		}
		assertTrue(onboarding.isFinishing());
		assertTrue(prefs().getBoolean("key_app_onboarding_done", false));

		final NavigationView drawer = main.findViewById(R.id.navigationView);
		drawer.getMenu().performIdentifierAction(R.id.menu_settings, 0);
		final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		final ListView list = settings.getListView();
		// The onboarding row is found by comparing each adapter item with that exact Preference
		// object, so rows are matched by identity and not by title.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == settings.findPreference("key_onboarding")) {
				list.performItemClick(null, i, i);
			}
		}
		final OnboardingActivity again = Robolectric.buildActivity(OnboardingActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		// Skip finishes the onboarding just as the last Next does.
		again.findViewById(R.id.bSkip).performClick();
		assertTrue(again.isFinishing());
	}

	/** Help on the third start, rating prompt after the days without rating, update from meta.json. */
	@Test
	public void startDialogs() {
		// Three start dialogs are set up. A stored count of 2 makes this the third start, which
		// shows the help. The rate timer begins 8 days back (8 × 86,400,000 ms = 691,200,000 ms),
		// and no rated flag is stored.
		prefs().edit().putBoolean("key_app_onboarding_done", true).putInt("key_app_start_count", 2).remove("key_app_is_rated")
				.putLong("key_app_rate_start_time", System.currentTimeMillis() - 8 * 86_400_000L).commit();
		// installed version older than the one meta.json names (android: 1)
		shadowOf(AppHost.app().getPackageManager()).getInternalMutablePackageInfo(AppHost.app().getPackageName()).versionCode = 0;
		// The update dialog comes last and is the latest dialog, so the help dialog is looked for
		// among all dialogs that were shown.
		final MainActivity activity = AppHost.launch(null).get();
		AppHost.waitUntil("update dialog", () -> AppHost.visibleTexts(ShadowDialog.getLatestDialog()).contains("Found new app version"));
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> AppHost.visibleTexts(d).contains("Swipe left and right to switch lists")));
		// The rating prompt is a fragment found by its tag rather than a plain dialog.
		final Fragment rating = activity.getSupportFragmentManager().findFragmentByTag("RatingDialogFragment");
		assertNotNull(rating);
	}

	/** A start without network cannot register the push token: the push-inoperable dialog. */
	@Test
	public void pushInoperableDialogWhenOffline() {
		// A token is present, is not registered yet and push is not disabled, so the start tries
		// to register it.
		prefs().edit().putString("key_push_token", "fcm-token-2").remove("key_push_token_registered").remove("key_push_disabled").commit();
		// The active network is reported as disconnected Wi-Fi, so the registration cannot reach
		// the server.
		shadowOf(AppHost.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		ScreenNavigator.setCurrentScreen(null); // a cold start: no screen of an earlier test's activity
		ScreenNavigator.setPreviousScreen(null);
		// The controller is not needed; the dialog is enough to show the outcome.
		AppHost.launch(null);
		AppHost.waitUntil("push inoperable", () -> AppHost.visibleTexts(ShadowDialog.getLatestDialog()).contains("App error no push"));
	}
}

/*
 * Robolectric tests of the settings screen, the push settings and the category and tag filters,
 * run against the fake API server of WithApiServer. Preference screens are driven by tap. tap
 * finds a preference by key in the screen's root adapter and calls the screen's onItemClick, as a
 * click on the list does. Activities that a tap starts are only recorded by Robolectric, so the
 * tests take the intent and build the activity themselves. registerDevice makes the app register
 * with the push server and returns the server's stored device JSON. The tests watch the app's
 * later updates arrive in that object, and wait for push.pending to clear before the next tap.
 */
package de.calbezo.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TimePicker;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;


import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.resources.ResourceIds;
import de.calbezo.app.AppHost;
import de.calbezo.app.main.MainActivity;
import de.calbezo.app.main.OnboardingActivity;
import de.calbezo.app.posts.PostsUi;
import de.calbezo.core.api.dao.CountryManager;
import de.calbezo.core.api.dao.FilterManager;
import de.calbezo.core.api.push.PushReceiverService;
import de.calbezo.core.base.Preferences;
import de.calbezo.app.WithApiServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends WithApiServer {
	@Before
	public void onboarded() {
		// commit writes the onboarding flag synchronously, so it is stored before the test body
		// runs.
		Preferences.getDefaultPreferences().edit().putBoolean("key_app_onboarding_done", true).commit();
	}

	/** Taps the preference with that key in the activity's list, as the list's item click does. */
	public static void tap(final PreferenceActivity activity, final String key) {
		final PreferenceScreen screen = activity.getPreferenceScreen();
		// getRootAdapter lists the screen's preferences with the children of categories flattened
		// in, so an index into it is a list position.
		final ListAdapter adapter = screen.getRootAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The instanceof check guards the cast for any item that is not a Preference.
			if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey())) {
				// Passing the activity's ListView lets the screen subtract the list's header count
				// from the position. The view argument is null and the id 0, because the
				// preference is found by position.
				screen.onItemClick(activity.getListView(), null, i, 0);
				return;
			}
		}
		// A key missing from the screen fails the test with that key in the message.
		fail("no preference " + key);
	}

	/** The drawer item's started activity, created as Android would. */
	static <T extends Activity> T openFromDrawer(final int menuId, final Class<T> type) {
		final MainActivity main = AppHost.launch(null).get();
		// The item is passed straight to onNavigationItemSelected, as the drawer's listener would
		// receive it.
		main.onNavigationItemSelected(((com.google.android.material.navigation.NavigationView) main.findViewById(app.res.ResourceIds2.navigationView)).getMenu().findItem(menuId));
		final Intent started = shadowOf(main).getNextStartedActivity();
		// The started intent must name the expected class before the activity is built from it.
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	private static String started(final Activity activity) {
		final Intent intent = shadowOf(activity).getNextStartedActivity();
		// Returns null when nothing has been started since the last read, because each read
		// removes the intent it returns.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void settingsScreenFromTheDrawer() {
		final SettingsActivity settings = openFromDrawer(ResourceIds.menu_settings, SettingsActivity.class);
		tap(settings, "key_onboarding");
		// Each tap is followed by reading the intent it started, so intents from earlier taps do
		// not leak into later checks.
		assertEquals(OnboardingActivity.class.getName(), started(settings));
		tap(settings, "key_basic_categories");
		assertEquals(CategoryFilterActivity.class.getName(), started(settings));
		tap(settings, "key_push");
		// The push settings screen is started for a result with request code 77.
		assertEquals(77, shadowOf(settings).getNextStartedActivityForResult().requestCode);
		assertEquals(PushSettingsActivity.class.getName(), started(settings));
		tap(settings, "key_oss_licenses");
		// The licences tap opens an AlertDialog, not an activity; it is identified by its title.
		assertEquals("Open source licences", String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));

		tap(settings, "key_tracking");
		// The value is read with true as the default, so only a stored false passes: the tap
		// switched tracking off.
		assertFalse(Preferences.getDefaultPreferences().getBoolean("key_tracking", true));
		tap(settings, "key_basic_shake");
		assertFalse(Preferences.getDefaultPreferences().getBoolean("key_basic_shake", true));
		settings.onBackPressed();
		// Leaving after changing only shake and tracking starts no activity.
		assertNull("shake and tracking need no restart", started(settings));

		// A controller is kept so that the same screen can later be recreated.
		final ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity again = controller.get();
		tap(again, "key_basic_grid");
		assertTrue(Preferences.isGridEnabled());
		tap(again, "key_basic_country");
		final AlertDialog countries = (AlertDialog) ShadowDialog.getLatestDialog();
		// clickOnItem(1) picks the second entry of the country list, and the country code read
		// back must then be "gb".
		shadowOf(countries).clickOnItem(1);
		countries.dismiss(); // the preference posts its dismissal to the dialog's view, which never runs here
		// Runs the main-looper tasks posted by the click and the dismissal, so the chosen country
		// is stored before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("gb", CountryManager.getCurrentCountryCode());
		// turning the device rebuilds the screen, which stays open until the user leaves it
		again = controller.recreate().get();
		assertNull(started(again));
		assertFalse(again.isFinishing());
		again.onBackPressed();
		// After grid and country changes, leaving restarts the main screen.
		final Intent restart = shadowOf(again).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		// The flags must be exactly CLEAR_TASK and NEW_TASK, with no others.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());
		assertTrue(again.isFinishing());
		// The restart intent must be able to launch the main activity.
		assertNotNull(AppHost.launch(restart).get());
	}

	/** Firebase hands the running app its token: the push server gets a device. */
	static JsonObject registerDevice(final String token) {
		// The app is launched before the service is created.
		AppHost.launch(null);
		// The service is created directly and handed the token, standing in for the messaging
		// library's callback.
		Robolectric.buildService(PushReceiverService.class).create().get().onNewToken(token);
		// Both must hold: the app marks its device registered, and the server holds a device under
		// the app's device id.
		AppHost.waitUntil("device on the push server", () -> FilterManager.isDeviceRegistered() && api.devices.containsKey(FilterManager.getDeviceId()));
		assertEquals(token, api.devices.get(FilterManager.getDeviceId()).get("token").getAsString());
		// Returns the server's stored object itself. The push tests read it again later to see
		// updates that the app sent.
		return api.devices.get(FilterManager.getDeviceId());
	}

	private static boolean setting(final JsonObject device, final String type) {
		// Looks through the device's settings array for the entry of that type and returns its
		// enabled flag. A missing type throws an AssertionError that includes the whole device
		// JSON.
		for (final JsonElement s : device.getAsJsonArray("settings")) {
			if (type.equals(s.getAsJsonObject().get("type").getAsString())) {
				return s.getAsJsonObject().get("enabled").getAsBoolean();
			}
		}
		throw new AssertionError("no setting " + type + " in " + device);
	}

	@Test
	public void pushSettingsSyncToThePushServer() {
		final JsonObject device = registerDevice("fcm-token-38");
		final SettingsActivity settings = openFromDrawer(ResourceIds.menu_settings, SettingsActivity.class);
		tap(settings, "key_push");
		// The push screen is built from the intent recorded by the tap.
		final PushSettingsActivity push = Robolectric.buildActivity(PushSettingsActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();

		// Sets the sleep start to 23:30 in the dialog; the caller chooses the button.
		final AlertDialog time = pickTime(push, "key_push_sleep_from", 23, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		time.dismiss(); // the preference posts its dismissal to the dialog's view, which never runs here
		// The server stores the time with seconds, as "23:30:00".
		AppHost.waitUntil("sleep time on the server", () -> "23:30:00".equals(device.get("night_sleep_from").getAsString()));
		AppHost.waitUntil("answer", () -> !push.pending); // the screen takes no change while one is on its way

		tap(push, "key_push_sleep");
		AppHost.waitUntil("sleep off on the server", () -> !device.get("night_sleep_enabled").getAsBoolean());
		AppHost.waitUntil("answer", () -> !push.pending);
		// Two taps on the push switch turn push off and then on again. A wait for the server and
		// for pending sits between them.
		tap(push, "key_push");
		AppHost.waitUntil("push off on the server", () -> !setting(device, "push_enabled"));
		AppHost.waitUntil("answer", () -> !push.pending);
		tap(push, "key_push");
		AppHost.waitUntil("push on again", () -> setting(device, "push_enabled"));
		// The sleep start stays stored locally as "23:30", in hours and minutes, while push is
		// switched off and on.
		assertEquals("23:30", Preferences.getDefaultPreferences().getString("key_push_sleep_from", null));

		// This tap opens the system's notification settings for one channel, not an app screen.
		tap(push, "key_push_android_settings");
		final Intent channel = shadowOf(push).getNextStartedActivity();
		assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, channel.getAction());
		// The channel opened is "TMX_default".
		assertEquals("TMX_default", channel.getStringExtra(Settings.EXTRA_CHANNEL_ID));
	}

	private static View withText(final View view, final String text) {
		// contentEquals compares characters, so a styled text also matches. Any TextView subclass,
		// such as a CheckBox, can be found.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		// Depth-first in child order; the first view found wins, and null means no view shows the
		// text.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			final View found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Waits for the list row showing the text and returns the row (the list's child). */
	private static View row(final Activity activity, final String text) {
		// Waits until some view in the window shows the text, then searches once more to get that
		// view.
		AppHost.waitUntil(text, () -> withText(activity.getWindow().getDecorView(), text) != null);
		View row = withText(activity.getWindow().getDecorView(), text);
		// Climbs parents until it reaches the list's direct child, which is the row that holds the
		// text.
		while (!(row.getParent() instanceof RecyclerView)) {
			row = (View) row.getParent();
		}
		return row;
	}

	private static boolean checked(final Activity activity, final String text) {
		// The text must be a CheckBox's own label, because the found view is cast to CheckBox.
		return ((CheckBox) withText(activity.getWindow().getDecorView(), text)).isChecked();
	}

	@Test
	public void categoryAndTagFiltersFromThePushSettings() {
		final SettingsActivity settings = openFromDrawer(ResourceIds.menu_settings, SettingsActivity.class);
		tap(settings, "key_push");
		final PushSettingsActivity push = Robolectric.buildActivity(PushSettingsActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();

		tap(push, "key_filter_categories");
		final CategoryFilterActivity categories = Robolectric.buildActivity(CategoryFilterActivity.class, shadowOf(push).getNextStartedActivity()).setup().get();
		// The toggle icon expands Electronics, so its child Phones gets a row that can be tapped.
		row(categories, "Electronics").findViewById(ResourceIds.ivToggle).performClick();
		PostsUi.tap(row(categories, "Phones"));
		AppHost.waitUntil("Phones unchecked", () -> !checked(categories, "Phones"));
		// Unticking the child leaves its parent Electronics and the sibling root Home ticked.
		assertTrue(checked(categories, "Electronics") && checked(categories, "Home"));
		// Category "11" now matches the filter while "12" does not.
		assertTrue(FilterManager.isMatchingFilter("11", "category", false));
		assertFalse(FilterManager.isMatchingFilter("12", "category", false));
		// OK closes the category screen.
		categories.findViewById(ResourceIds.bOk).performClick();
		assertTrue(categories.isFinishing());

		tap(push, "key_push_tags");
		final TagFilterActivity tags = Robolectric.buildActivity(TagFilterActivity.class, shadowOf(push).getNextStartedActivity()).setup().get();
		// Laptop and Headphones both start ticked.
		assertTrue(checked(tags, "Laptop") && checked(tags, "Headphones"));
		PostsUi.tap(row(tags, "Laptop"));
		AppHost.waitUntil("Laptop off", () -> !checked(tags, "Laptop"));
		assertTrue(checked(tags, "Headphones"));
		// After unticking Laptop, the stored tag set holds exactly one id, "40".
		assertEquals(Collections.singleton("40"), Preferences.getDefaultPreferences().getStringSet("key_push_tags", null));
	}

	private static AlertDialog pickTime(final PushSettingsActivity push, final String key, final int hour, final int minute) {
		// Opens the time dialog by tapping the preference, then sets hour and minute on the
		// dialog's TimePicker view.
		tap(push, key);
		final AlertDialog time = (AlertDialog) ShadowDialog.getLatestDialog();
		((TimePicker) shadowOf(time).getView()).setHour(hour);
		((TimePicker) shadowOf(time).getView()).setMinute(minute);
		// The dialog is returned still open, so the caller picks the positive or negative button.
		return time;
	}

	@Test
	public void sleepTimeKeepsItsValueOnCancelAndOnARejectedUpdate() {
		final JsonObject device = registerDevice("fcm-token-39");
		// The push screen is built without an intent.
		final PushSettingsActivity push = Robolectric.buildActivity(PushSettingsActivity.class).setup().get();
		// The dialog is used only once the screen has loaded its device.
		AppHost.waitUntil("device loaded", () -> push.device != null);
		final AlertDialog cancelled = pickTime(push, "key_push_sleep_till", 9, 45);
		cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		cancelled.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		// After cancelling, both the server ("07:00:00") and local storage ("07:00") keep the old
		// end time instead of 09:45.
		assertEquals("07:00:00", device.get("night_sleep_to").getAsString());
		assertEquals("07:00", Preferences.getDefaultPreferences().getString("key_push_sleep_till", null));

		api.devices.clear(); // the push server forgot the device: the update fails
		final AlertDialog rejected = pickTime(push, "key_push_sleep_till", 6, 15);
		rejected.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		rejected.dismiss();
		AppHost.waitUntil("answer", () -> !push.pending);
		// The rejected update to 06:15 leaves the locally stored end time at "07:00".
		assertEquals("07:00", Preferences.getDefaultPreferences().getString("key_push_sleep_till", null));
	}

	@Test
	public void categoryFilterRootTogglesItsChildrenAndTogglesBack() {
		// Calls AppHost.app before building the category screen on its own, without the main
		// activity.
		AppHost.app();
		final CategoryFilterActivity categories = Robolectric.buildActivity(CategoryFilterActivity.class).setup().get();
		row(categories, "Electronics").findViewById(ResourceIds.ivToggle).performClick();
		// Tapping the root unticks the root and its child together.
		PostsUi.tap(row(categories, "Electronics"));
		AppHost.waitUntil("Electronics and Phones off", () -> !checked(categories, "Electronics") && !checked(categories, "Phones"));
		// Category "10" matches the filter, and so does the post value "11,,", which has empty
		// entries after the id.
		assertTrue(FilterManager.isMatchingFilter("10", "category", false) && FilterManager.isMatchingFilter("11,,", "post", false));
		assertFalse(FilterManager.isMatchingFilter("13", "category", false));
		PostsUi.tap(row(categories, "Electronics"));
		AppHost.waitUntil("Electronics and Phones on", () -> checked(categories, "Electronics") && checked(categories, "Phones"));
		// Ticking the root again ticks both, and "10,11" no longer matches.
		assertFalse(FilterManager.isMatchingFilter("10,11", "category", false));
	}
}

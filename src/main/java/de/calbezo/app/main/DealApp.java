/*
 * Sets up the process-wide application: it records itself as a static context and installs
 * MultiDex. In onCreate it initialises app identity, shared info, countries, the image base URL,
 * tracking and the Meta layer, then fills the Config fields that drive screens, drawer, layouts
 * and fonts for each app. It also holds path and key constants and a helper that opens a contact
 * email with device details. Small listener and resolver classes let Meta build notification
 * intents and turn push and account events into AppEvents.
 */
package de.calbezo.app.main;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.multidex.MultiDex;

import app.resources.ColorRes;
import app.resources.StringResources;

import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.App;
import de.calbezo.core.api.Meta;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.CountryManager;
import de.calbezo.core.api.dao.FilterManager;
import de.calbezo.core.api.push.NotificationDismissedReceiver;
import de.calbezo.core.api.push.PushManager;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.DateFormatter;
import de.calbezo.core.base.ImageLoader;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.Config;
import de.calbezo.core.ui.base.ToolbarActivity;
import de.calbezo.core.ui.util.TypefaceHelper;

public class DealApp extends Application {
	private static DealApp instance;
	/**
	 * FREE_PATH is built from this constant, so changing it changes both.
	 */
	public static final String KOSTENLOSES_PATH = "kostenloses";

	public static final String SCHNAEPPCHEN_OVERVIEW_PATH = "/schnaeppchen-uebersicht";
	public static final String BONUS_DEALS_PATH = "/bonus-deals";
	/**
	 * Built from BONUS_DEALS_PATH, giving "/bonus-deals/?login".
	 */
	public static final String BONUS_DEALS_LOGIN_PATH = BONUS_DEALS_PATH + "/?login";
	public static final String USER_DEALS_PATH = "/user-deals";
	public static final String SUBMISSION_PATH = "/einsendung";
	public static final String FREE_PATH = "/" + KOSTENLOSES_PATH;
	public static final String ADVICE_PATH = "/beratung";
	public static final String MAGAZINE_PATH = "/magazin";
	public static final String NEWSLETTER_PATH = "/schnaeppchen-newsletter";
	public static final String LOGIN_PATH = "/login";
	public static final String REGISTER_PATH = "/register";
	public static final String USER_OVERVIEW_PATH = "/user-uebersicht/?";
	public static final String APP_USER_OVERVIEW_PATH = "/app-user-uebersicht/?";
	/**
	 * Gives "/app-user-uebersicht/?type".
	 */
	public static final String APP_USER_OVERVIEW_TYPE_PATH = APP_USER_OVERVIEW_PATH + "type";

	public static final String ADVICE_KEY = "beratung";
	public static final String MAGAZINE_KEY = "magazin";
	public static final String BOOKING_KEY = "booking";
	public static final String MYFEED_KEY = "myfeed";
	public static final String DEALS_KEY = "deals";
	public static final String TOP_DEALS_KEY = "topdeals";
	public static final String USER_DEALS_KEY = "userdeals";

	/**
	 * Android creates the Application object before the other components of the process, so
	 * instance is set before they can call getContext.
	 */
	public DealApp() {
		instance = this;
	}

	public static Context getContext() {
		return instance;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex.install runs in attachBaseContext so the secondary dex files are available
		// before onCreate loads other classes.
		MultiDex.install(this);
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public void onCreate() {
		super.onCreate();

		// App.setup runs before the App.is checks below.
		App.setup(this);

		AppInfo.init(this, Api.gsonBuilder.create(), null);
		// Countries are loaded before the image base URL is read from the current country's data
		// URL.
		CountryManager.loadCountries(this);
		ImageLoader.setBaseUrl(CountryManager.getCurrentCountry().getUrls().data);

		// show grid instead of list of categories
		if (App.is(App.HOLIDAY_GURU) && !Preferences.contains(StringResources.key_basic_grid)) {
			Preferences.putBoolean(StringResources.key_basic_grid, true);
		}

		// tracker
		Action.setupTracking(this, CountryManager.getCurrentCountryCode());
		Action.toggleUserProperties(App.useUserProperties());

		// Meta receives this file's callbacks, account and push listeners, and click and delete
		// resolvers.
		Meta.initialize(this, new AppCallbacks(), new AccountListener(), new PushListener(), new ClickResolver(), new DeleteResolver());

		// configure setting
		Config.listCacheResolver = new ListCacheResolverImpl();
		Config.drawerItemResolver = new MenuDrawerItemResolver();
		Config.drawerStrategy = new DrawerStrategy();
		// These static Config fields are set once here and read from there by the rest of the app.
		Config.screens = Screen.values();
		Config.drawerItems = DrawerItem.values();
		Config.activityClass = MainActivity.class;

		if (App.is(App.MY_TOP_DEALS)) {
			Config.toolbarTitleColor = ColorRes.title;
		}

		if (App.is(App.HOLIDAY_GURU)) {
			Config.USE_TABLET_LAYOUT = true;
			Config.useCustomFonts = true;
			// Ten font files are passed in a fixed order; some of them appear twice.
			TypefaceHelper.setFonts(this, "OpenSans-Regular.ttf", "Asap-Regular.ttf", "Asap-Italic.ttf", "Asap-Bold.ttf",
					"Asap-BoldItalic.ttf", "Asap-Italic.ttf", "Asap-Bold.ttf", "OpenSans-Regular.ttf", "OpenSans-Bold.ttf", "font.css"
			);
		}
		else {
			DateFormatter.enableTimeSuffix();
		}

		// This runs after the HOLIDAY_GURU block, so custom fonts end up off for MEIN_BABY_123
		// even if an earlier line turned them on.
		if (App.is(App.MEIN_BABY_123)) {
			Config.useCustomFonts = false;
		}
	}

	/**
	 * Does nothing unless the activity is in the foreground. Otherwise it tracks the action and
	 * opens a chooser for a mailto intent whose body holds the device info, the stored push token
	 * and the device id between dashed lines.
	 */
	public static void sendContactEmail(String toEmail, final ToolbarActivity context) {
		if (context.isInForeground()) {
			Action.APP_CONTACT.track();
			String deviceInfo = AppInfo.getDeviceInfo(context);
			String token = Preferences.getString(StringResources.key_push_token);
			String deviceId = FilterManager.getDeviceId();
			context.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
					toEmail, null
			)).putExtra(Intent.EXTRA_SUBJECT, context.getString(StringResources.contact_subject, context.getString(StringResources.app_name))).putExtra(Intent.EXTRA_TEXT,
					"\n\n------------------------------\n\nDevice info:\n" + deviceInfo + "\nFCM Token: " + token + "\nDevice ID: "
					+ deviceId + "\n\n------------------------------\n\n"
			), context.getString(StringResources.contact_title, context.getString(StringResources.app_name))));
		}
	}

	private static class ClickResolver implements PushManager.NotificationClickResolver {
		@Override
		public Intent createPostClickIntent(Context context, long postId, String showPostId, String pushId) {
			// SINGLE_TOP with CLEAR_TOP brings an existing MainActivity to the front and delivers
			// the extras to it instead of stacking a new one. postId goes under "item", showPostId
			// under "text" and the push id under "push_id".
			return new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("item", postId).putExtra("text", showPostId).putExtra(
					"push_id", pushId
			);
		}

		@Override
		public Intent createClickIntent(final Context context, final String id) {
			// Same flags without a post; only the id is passed, under "text".
			return new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					|
					Intent.FLAG_ACTIVITY_CLEAR_TOP
			).putExtra("text", id);
		}
	}

	private static class DeleteResolver implements PushManager.NotificationDeleteResolver {
		@Override
		public Intent createPostDeleteIntent(final Context context, long postId) {
			// Dismissing a post notification sends the post id under "item" to
			// NotificationDismissedReceiver; the general variant below carries no extras.
			return new Intent(context, NotificationDismissedReceiver.class).putExtra("item", postId);
		}

		@Override
		public Intent createDeleteIntent(final Context context) {
			return new Intent(context, NotificationDismissedReceiver.class);
		}
	}

	private static class PushListener implements PushManager.RegistrationListener {
		@Override
		public void onRegistered() {
			// Registration is reported to the current activity as PUSH_DISABLED.
			AppEvent.PUSH_DISABLED.postToCurrentActivity();
		}
	}

	private static class AccountListener implements AccountManager.Listener {
		@Override
		public void onLogout() {
			// Login and logout are broadcast to all active activities with a null context and a
			// null intent.
			AppEvent.LOGOUT.postToActiveActivities(null, null);
		}

		@Override
		public void onLogin() {
			AppEvent.LOGIN.postToActiveActivities(null, null);
		}
	}
}

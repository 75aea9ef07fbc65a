/*
 * Robolectric tests that drive MainActivity's navigation drawer, bottom tabs and the web pages
 * they open, against the API server that WithApiServer provides. Each test calls start() first. It
 * marks onboarding as done, starts the rating timer now, installs the device apps and deletes
 * every stored user key, so the activity opens on its plain first screen with a logged-out header.
 * After each tap, opened() turns what the tap produced into one string that can be compared. It
 * consumes the started intent or dismisses the dialog, so the next tap is read on its own.
 */
package de.calbezo.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.calbezo.app.AppHost;
import de.calbezo.app.R;
import de.calbezo.app.base.ContainerActivity;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.base.Screen;
import de.calbezo.core.ui.base.AppEvent;
import app.web.screens.BonusDealsHelpScreen;
import app.web.screens.LinkedSiteScreen;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.base.Preferences;
import de.calbezo.app.WithApiServer;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends WithApiServer {
	/**
	 * Runs after every test, so preferences written here do not reach the next test; a reflective
	 * failure surfaces as a test error.
	 */
	@After
	public void forget() throws ReflectiveOperationException {
		AppHost.forgetPreferences();
	}

	private static MainActivity start() {
		AppHost.app();
		// Without the onboarding flag the launch starts OnboardingActivity, and a rate start time
		// of now keeps the rating prompt from being due, so neither gets in the way of the drawer.
		Preferences.getDefaultPreferences().edit().putBoolean("key_app_onboarding_done", true).putLong("key_app_rate_start_time", System.currentTimeMillis()).commit();
		AppHost.installDeviceApps();
		// All removals go through one editor and take effect together on the single commit below.
		final SharedPreferences.Editor loggedOut = Preferences.getDefaultPreferences().edit(); // no session kept from an earlier login
		Preferences.getDefaultPreferences().getAll().keySet().stream().filter(key -> key.startsWith(AccountManager.getUserKeyPrefix())).forEach(loggedOut::remove);
		loggedOut.commit();
		// A null intent is a plain launcher start; the activity is also told it has window focus
		// before it is handed back.
		return AppHost.launch(null).windowFocusChanged(true).get();
	}

	/** What a tap opened: a started activity (its class, data or chooser target), a dialog, or the screen now shown. */
	private static String opened(final MainActivity activity) {
		// The condition is always true, so this wait only lets AppHost's waiting step run once
		// before the state is read.
		AppHost.waitUntil("idle", () -> true);
		// getNextStartedActivity takes the intent off Robolectric's queue, so an intent from an
		// earlier tap is never read again.
		final Intent started = shadowOf(activity).getNextStartedActivity();
		if (started != null) {
			// Share and contact are wrapped in a chooser, so the real intent is its EXTRA_INTENT.
			final Intent target = Intent.ACTION_CHOOSER.equals(started.getAction()) ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
			// An explicit intent reads as its short class name plus the "screen" extra, with -1
			// when the extra is absent (for example ".settings.SettingsActivity -1"); any other
			// intent reads as action and data, such as "android.intent.action.SEND null" for a
			// send without data.
			return target.getComponent() != null ? target.getComponent().getShortClassName() + " " + target.getIntExtra("screen", -1)
					: target.getAction() + " " + target.getDataString();
		}
		// Only reached when no activity was started; the first dialog fragment found is the result
		// of the tap.
		for (final Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof DialogFragment) {
				((DialogFragment) fragment).dismiss();
				// The dialog is dismissed before the name is returned, so it does not cover the
				// item that is tapped next.
				return fragment.getClass().getSimpleName();
			}
		}
		// When nothing was started and no dialog is open, the tap switched screens, for example
		// "DEALS DealsPosts".
		return activity.getCurrentDrawerItem() + " " + activity.getCurrentScreen().getClass().getSimpleName();
	}

	/** Every drawer item of the flavour opens its screen or action; the header shows the login state. */
	@Test
	public void everyDrawerItemOpensSomething() {
		final MainActivity activity = start();
		final NavigationView navigation = activity.findViewById(R.id.navigationView);
		final List<String> outcomes = new ArrayList<>();
		final Menu menu = navigation.getMenu();
		// Only the top-level items are walked here; collect() goes down into submenus.
		for (int i = 0; i < menu.size(); i++) {
			collect(activity, menu.getItem(i), outcomes);
		}
		// The items appear in menu order, depth first. Account gives LoginDialog because start()
		// left no user logged in.
		assertEquals("[Deals -> DEALS DealsPosts, Bonus deals -> DEALS DealsPosts, Consulting -> COMMUNITY CommunityFragment,"
				+ " Community -> COMMUNITY CommunityFragment, Account -> LoginDialog, Settings -> .settings.SettingsActivity -1,"
				+ " Notifications -> FEED FeedPosts, Facebook -> .base.ContainerActivity 13,"
				+ " Rate Deals -> android.intent.action.VIEW market://details?id=de.calbezo.app, Share Deals -> android.intent.action.SEND null,"
				+ " Contact -> android.intent.action.SENDTO mailto:contact%40example.com, About -> .base.ContainerActivity 14,"
				+ " Privacy policy -> .base.ContainerActivity 16, Imprint -> .base.ContainerActivity 15]", outcomes.toString());
		final TextView name = activity.getHeaderView().findViewById(R.id.tvName);
		// The header shows the login action for as long as no account is stored.
		assertEquals(activity.getString(R.string.menu_action_login), name.getText().toString());
		// Tapping the header of a guest opens the same LoginDialog as the Account item.
		activity.getHeaderView().findViewById(R.id.llDrawerHeader).performClick();
		AppHost.waitUntil("login dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("LoginDialog") != null);
		final android.app.Dialog login = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("LoginDialog")).getDialog();
		((TextView) login.findViewById(R.id.etUsername)).setText("tester");
		((TextView) login.findViewById(R.id.etPassword)).setText("secret123");
		// The credentials are checked by the test API server. The wait below ends only once the
		// header has taken the account's display name.
		login.findViewById(R.id.bLogin).performClick();
		AppHost.waitUntil("account name in the header", () -> "Tester".contentEquals(name.getText())); // tester's display name
	}

	/**
	 * Walks a menu item recursively: submenus are opened, and hidden or disabled items are
	 * skipped, so they add no outcome. Each leaf is fired by its id through the drawer's own menu,
	 * and the result is appended as "title -> outcome".
	 */
	private static void collect(final MainActivity activity, final MenuItem item, final List<String> outcomes) {
		if (item.hasSubMenu()) {
			for (int i = 0; i < item.getSubMenu().size(); i++) {
				collect(activity, item.getSubMenu().getItem(i), outcomes);
			}
		} else if (item.isVisible() && item.isEnabled()) {
			final NavigationView navigation = activity.findViewById(R.id.navigationView);
			navigation.getMenu().performIdentifierAction(item.getItemId(), 0);
			outcomes.add(item.getTitle() + " -> " + opened(activity));
		}
	}

	/** Bottom tabs switch the drawer item; the feed tab shows the count of new pushed posts. */
	@Test
	public void bottomTabsAndFeedBadge() {
		// The app must exist before ContentDao is used, and the two posts are added before start()
		// so the feed tab already counts them at launch.
		AppHost.app();
		ContentDao.addNewPost(101, "Pushed one");
		ContentDao.addNewPost(102, "Pushed two");
		final MainActivity activity = start();
		final com.aurelhubert.ahbottomnavigation.AHBottomNavigation bar = activity.findViewById(R.id.bottomNavigation);
		final List<String> tabs = new ArrayList<>();
		for (int i = 0; i < bar.getChildCount(); i++) {
			tabs.add(((TextView) bar.getChildAt(i)).getText().toString());
		}
		assertEquals("[Deals, Magazine, Chat, My feed 2 ]", tabs.toString()); // feed badge: two new pushed posts
		final List<String> outcomes = new ArrayList<>();
		// The bar is clicked from the last tab back to the first. The activity starts on the deals
		// tab, which is clicked last, so every click is a change of tab.
		for (int i = bar.getChildCount() - 1; i >= 0; i--) {
			bar.getViewAtPosition(i).performClick();
			outcomes.add(opened(activity));
		}
		assertEquals("[FEED FeedPosts, COMMUNITY CommunityFragment, MAGAZINE MagazinePager, DEALS DealsPosts]", outcomes.toString());
	}

	/** About, Imprint, Privacy, Facebook open their pages; Bonus-deals help and Linked site in the main screen; in-page links are routed. */
	@Test
	public void staticWebPagesAndTheirLinks() {
		final MainActivity main = start();
		final NavigationView navigation = main.findViewById(R.id.navigationView);
		final List<String> urls = new ArrayList<>();
		ContainerActivity about = null;
		// Each item starts a ContainerActivity, which is built here from the intent the main
		// activity started. When the loop ends, "about" holds the About page, and the link checks
		// below use it.
		for (final int id : new int[] {R.id.menu_imprint, R.id.menu_privacy, R.id.menu_facebook, R.id.menu_about}) {
			navigation.getMenu().performIdentifierAction(id, 0);
			about = Robolectric.buildActivity(ContainerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
			AppHost.waitUntil("page", () -> true);
			// The URL the page's web view loaded last is the page that the item opened.
			urls.add(shadowOf(AppHost.webView(about.getWindow().getDecorView())).getLastLoadedUrl());
		}
		assertEquals("[http://127.0.0.1:8480/site/imprint, http://127.0.0.1:8480/site/privacy, https://m.facebook.com/deals.local,"
				+ " http://127.0.0.1:8480/site/about]", urls.toString());

		final WebView web = AppHost.webView(about.getWindow().getDecorView());
		final WebViewClient client = shadowOf(web).getWebViewClient();
		// The WebViewClient decides for each link. A link under the linked site loads in the page
		// (false), while the URL already shown is consumed (true) and starts nothing.
		assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:8480/site/special/offer")); // linked site stays in the page
		assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:8480/site/about")); // the page shown: swallowed
		assertNull(shadowOf(about).getNextStartedActivity());
		// A profile path opens an activity whose "item" extra is the id taken from the path, here
		// 7.
		client.shouldOverrideUrlLoading(web, "http://127.0.0.1:8480/site/profile/7/");
		assertEquals(7, shadowOf(about).getNextStartedActivity().getLongExtra("item", 0));
		// A mailto link opens a chooser for a mail to the app's own contact address, not to the
		// address in the link.
		client.shouldOverrideUrlLoading(web, "mailto:someone@example.org");
		assertEquals("mailto:contact%40example.com", ((Intent) shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
		// Any other outside URL is handed on as a VIEW intent with that URL.
		client.shouldOverrideUrlLoading(web, "https://example.org/");
		assertEquals("https://example.org/", shadowOf(about).getNextStartedActivity().getDataString());
		// Login and image paths open dialogs in the page itself rather than starting an activity;
		// the wait below checks for both.
		client.shouldOverrideUrlLoading(web, "http://127.0.0.1:8480/site/login");
		client.shouldOverrideUrlLoading(web, "http://127.0.0.1:8480/files/photo.png");
		// A final copy is needed because the lambda cannot capture "about", which the loop
		// reassigns.
		final ContainerActivity page = about;
		AppHost.waitUntil("dialogs", () -> page.getSupportFragmentManager().findFragmentByTag("LoginDialog") != null
				&& page.getSupportFragmentManager().findFragmentByTag("ImageDialog") != null);

		// The help screen is shown through the same SHOW_SCREEN event path that the bonus deals
		// list uses, and its web view loads the bonus help page.
		main.dispatchEventWithIntent(AppEvent.SHOW_SCREEN, Screen.BONUS_DEALS_HELP.toIntent()); // the bonus deals list's help row
		AppHost.waitUntil("bonus deals help", () -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof BonusDealsHelpScreen && f.isResumed()));
		assertEquals("http://127.0.0.1:8480/site/bonus-help", shadowOf(AppHost.webView(main.getWindow().getDecorView())).getLastLoadedUrl());
		// A fresh MainActivity launched with the LINKED_SITE drawer intent opens LinkedSiteScreen
		// on the linked site's URL.
		final MainActivity linked = AppHost.launch(DrawerItem.LINKED_SITE.toIntent()).get();
		AppHost.waitUntil("linked site", () -> linked.getCurrentScreen() instanceof LinkedSiteScreen);
		assertEquals("http://127.0.0.1:8480/site/special", shadowOf(AppHost.webView(linked.getCurrentScreen().getView())).getLastLoadedUrl());
	}

	/** Share app (store link with referrer), contact mail (device info, push token), rate app, linked app. */
	@Test
	public void shareContactRateAndLinkedApp() {
		final MainActivity main = start();
		// The token is stored after the launch and is read only when the contact mail is built.
		Preferences.getDefaultPreferences().edit().putString("key_push_token", "fcm-token-9").commit();
		final NavigationView navigation = main.findViewById(R.id.navigationView);
		navigation.getMenu().performIdentifierAction(R.id.menu_share, 0);
		final Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The failure message is the whole share text; only its ending, the store link with its
		// URL-encoded referrer, is fixed.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
				" https://play.google.com/store/apps/details?id=de.calbezo.app&referrer=utm_source%3Dddandroid%26utm_medium%3Dmenu%26utm_campaign%3Dappinstalls"));
		navigation.getMenu().performIdentifierAction(R.id.menu_contact, 0);
		final String mail = ((Intent) shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// The mail body carries device details, and the push token line is followed directly by
		// the device ID line.
		assertTrue(mail, mail.contains("App: de.calbezo.app") && mail.contains("FCM Token: fcm-token-9\nDevice ID: "));
		navigation.getMenu().performIdentifierAction(R.id.menu_rate, 0);
		assertEquals("market://details?id=de.calbezo.app", shadowOf(main).getNextStartedActivity().getDataString());
		// Tapping rate also stores the rated flag.
		assertTrue(Preferences.getDefaultPreferences().getBoolean("key_app_is_rated", false));

		// The linked app is not installed yet, so the LINKED_APP item falls back to opening its
		// web page.
		final MainActivity linked = AppHost.launch(DrawerItem.LINKED_APP.toIntent()).get();
		assertEquals("http://127.0.0.1:8480/site/app", shadowOf(linked).getNextStartedActivity().getDataString());
		// The activity is registered with a MAIN/LAUNCHER filter so the package manager can find a
		// launch intent for the package. After that, the same drawer intent starts that component.
		final ComponentName app = new ComponentName("de.calbezo.linked", "de.calbezo.linked.Main");
		shadowOf(AppHost.app().getPackageManager()).addActivityIfNotPresent(app);
		final IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(AppHost.app().getPackageManager()).addIntentFilterForActivity(app, launcher);
		final MainActivity installed = AppHost.launch(DrawerItem.LINKED_APP.toIntent()).get();
		assertEquals(app, shadowOf(installed).getNextStartedActivity().getComponent());
	}
}

/*
 * Account flows driven through the UI against the API server: login from the drawer header,
 * automatic login, session renewal on the account page, logout, password reset, registration and
 * form validation. The helpers find the newest dialog with ShadowDialog and wait for server
 * records, AccountManager state or toasts. They do not assume any fixed timing. The server's
 * session count is read before and after each login, so each test checks only the change it
 * caused.
 */
package de.calbezo.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.res.ResourceIds2;
import app.resources.ResourceIds;
import de.calbezo.app.AppHost;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.main.MainActivity;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.base.Preferences;
import de.calbezo.app.WithApiServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends WithApiServer {
	/**
	 * Runs before each test, so every launch starts with onboarding already marked done.
	 */
	@Before
	public void onboarded() {
		Preferences.getDefaultPreferences().edit().putBoolean("key_app_onboarding_done", true).commit();
	}

	/**
	 * Works on the newest dialog at call time, so call it only after that dialog has opened.
	 * Returning the dialog lets a test chain a button click.
	 */
	private static Dialog type(final int field, final String text) {
		final Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(field)).setText(text);
		return dialog;
	}

	/** Taps the drawer header (logged out: login dialog) and returns the dialog. */
	private static Dialog loginDialog(final MainActivity activity) {
		activity.getHeaderView().findViewById(ResourceIds2.llDrawerHeader).performClick();
		AppHost.waitUntil("login dialog", () -> ShadowDialog.getLatestDialog() != null);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Uses the tester account the server knows, with password secret123. It returns once
	 * AccountManager reports a login, which the server records as one new session.
	 */
	private static MainActivity login() {
		final MainActivity activity = AppHost.launch(null).get();
		loginDialog(activity);
		type(ResourceIds2.etUsername, "tester");
		type(ResourceIds2.etPassword, "secret123").findViewById(ResourceIds2.bLogin).performClick();
		AppHost.waitUntil("login", AccountManager::isLoggedIn);
		return activity;
	}

	@Test
	public void loginFromTheDrawerHeader() {
		final int before = api.sessions.size();
		final MainActivity activity = login();
		assertEquals(before + 1, api.sessions.size());
		final TextView name = activity.getHeaderView().findViewById(ResourceIds2.tvName);
		// The name is typed in lowercase but shown as "Tester", so the header shows the server's
		// display name, not the typed text.
		AppHost.waitUntil("header name", () -> "Tester".contentEquals(name.getText()));
		assertEquals("Success login", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void autoLoginWithStoredCredentials() {
		login();
		// the stored session and avatar are gone, the login name and encrypted password stay
		final String prefix = AccountManager.getUserKeyPrefix();
		// A null session leaves the user logged out in AccountManager, while the stored login name
		// and password stay for the next start.
		AccountManager.saveSession(null);
		Preferences.getDefaultPreferences().edit().remove(prefix + "key_avatar").commit();
		final int before = api.sessions.size();
		// the drawer refreshes its header (and logs in) when the window gets focus
		AppHost.launch(null).windowFocusChanged(true);
		AppHost.waitUntil("auto-login", AccountManager::isLoggedIn);
		assertEquals(before + 1, api.sessions.size());
		// 7 is the tester's id on the server, the same id the profile URL below ends with.
		assertEquals(7L, AccountManager.getUserId());
	}

	@Test
	public void accountPageAfterTheServerSessionExpiredThenLogout() {
		final MainActivity activity = login();
		final String first = AccountManager.getSession().getId();
		// An expiry of 0 makes the server treat the current session as expired, so opening the
		// account page must log in again and get a new id.
		api.sessions.get(first).expiresOn = 0;
		activity.onNavigationItemSelected(((NavigationView) activity.findViewById(ResourceIds2.navigationView)).getMenu().findItem(ResourceIds.menu_account));
		// String.valueOf turns a null last URL into "null", so the check fails rather than
		// throwing until the profile page has loaded.
		AppHost.waitUntil("profile page", () -> AppHost.webView(activity.getWindow().getDecorView()) != null
				&& String.valueOf(shadowOf(AppHost.webView(activity.getWindow().getDecorView())).getLastLoadedUrl()).endsWith("/site/profile/7/"));
		assertNotEquals(first, AccountManager.getSession().getId());
		assertTrue(api.sessions.containsKey(AccountManager.getSession().getId()));
		assertEquals("Logged in as Tester", activity.getToolbar().getTitle().toString());
		// After logout the app returns to the deals list, checked below.
		shadowOf(activity).clickMenuItem(ResourceIds.action_logout);
		AppHost.waitUntil("logout", () -> !AccountManager.isLoggedIn());
		assertEquals("Success logout", ShadowToast.getTextOfLatestToast());
		assertEquals(DrawerItem.DEALS, activity.getCurrentDrawerItem());
	}

	@Test
	public void passwordResetFromTheLoginDialog() {
		// The login dialog's neutral button opens a confirmation dialog, and its positive button
		// sends the reset for the typed name, which the server records.
		final Dialog login = loginDialog(AppHost.launch(null).get());
		type(ResourceIds2.etUsername, "anna");
		((AlertDialog) login).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitUntil("reset", () -> api.passwordResets.contains("anna"));
		AppHost.waitUntil("toast", () -> "Success reset password".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void registerFromTheLoginDialog() {
		// In the login dialog the positive button switches to registration. The wait checks for
		// the email field, because only the register dialog has one.
		final Dialog login = loginDialog(AppHost.launch(null).get());
		((AlertDialog) login).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitUntil("register dialog", () -> ShadowDialog.getLatestDialog().findViewById(ResourceIds2.etEmail) != null);
		type(ResourceIds2.etUsername, "newbie");
		type(ResourceIds2.etEmail, "newbie@example.com");
		type(ResourceIds2.etPassword, "newbie-pass").findViewById(ResourceIds2.bRegister).performClick();
		AppHost.waitUntil("user on the server", () -> api.users.values().stream().anyMatch(u -> "newbie@example.com".equals(u.email)));
		AppHost.waitUntil("toast", () -> "Success register".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void waitForToast(final String text) {
		AppHost.waitUntil(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void loginAndRegisterRejectEmptyFieldsAndShowTheServersErrors() {
		final Dialog login = loginDialog(AppHost.launch(null).get());
		final EditText user = login.findViewById(ResourceIds2.etUsername), password = login.findViewById(ResourceIds2.etPassword);
		login.findViewById(ResourceIds2.bLogin).performClick();
		assertEquals("App error empty username", String.valueOf(user.getError()));
		type(ResourceIds2.etUsername, "tester").findViewById(ResourceIds2.bLogin).performClick();
		assertEquals(null, user.getError());
		assertEquals("App error empty password", String.valueOf(password.getError()));
		type(ResourceIds2.etPassword, "wrong").findViewById(ResourceIds2.bLogin).performClick();
		// A wrong password shows the server's error as a toast and leaves the dialog open, with
		// the user still logged out.
		waitForToast("Error session password invalid");
		assertTrue(!AccountManager.isLoggedIn() && login.isShowing());

		((AlertDialog) login).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitUntil("register dialog", () -> ShadowDialog.getLatestDialog().findViewById(ResourceIds2.etEmail) != null);
		// type returns the newest dialog, which is now the register dialog, not the login dialog.
		final Dialog register = type(ResourceIds2.etUsername, "anna");
		register.findViewById(ResourceIds2.bRegister).performClick();
		// In registration the email is checked before the password, so only the email error shows
		// at this point.
		assertEquals("App error invalid email", String.valueOf(((EditText) register.findViewById(ResourceIds2.etEmail)).getError()));
		type(ResourceIds2.etEmail, "anna2@example.com").findViewById(ResourceIds2.bRegister).performClick();
		assertEquals("App error empty password", String.valueOf(((EditText) register.findViewById(ResourceIds2.etPassword)).getError()));
		type(ResourceIds2.etPassword, "anna-pass").findViewById(ResourceIds2.bRegister).performClick();
		// The name "anna" is already taken on the server, so registration fails and no user with
		// the new email is created.
		waitForToast("Error user username already exists");
		assertTrue(api.users.values().stream().noneMatch(u -> "anna2@example.com".equals(u.email)));
	}
}

/*
 * Drives Callback.onRequestFailure with fake HTTP error responses and reads back the toast it
 * posts. Each body carries one error with resource, field and code. The cases are a mapped key, a
 * rejected session that also logs the user out, and unmapped keys. An unmapped key falls back to
 * the callback's own message or, with DETAILED_ERRORS, to status and reason. Api is initialised
 * and a connected Wi-Fi network set before any failure is fed in.
 */
package de.calbezo.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import de.calbezo.app.AppHost;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.api.model.AccessToken;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedString;

/** Callback: how a failed request's server error becomes the toast the user sees. */
@RunWith(RobolectricTestRunner.class)
public class CallbackTest {
	private final Application app = ApplicationProvider.getApplicationContext();

	private String toastFor(final Callback<?> callback, final int status, final String reason, final String resource,
			final String field, final String code) {
		// Builds a body with a single error; its message is fixed to "m", so none of the asserted
		// toasts is the server's message text.
		final String body = "{\"errors\":[{\"resource\":\"" + resource + "\",\"field\":\"" + field + "\",\"code\":\"" + code
				+ "\",\"message\":\"m\"}]}";
		// The URL only labels the fake response; nothing is sent to it.
		final Response response = new Response("http://127.0.0.1:8480/api/x", status, reason, Collections.emptyList(),
				new TypedString(body));
		// Cleared so the latest toast read afterwards can only come from this failure.
		ShadowToast.reset();
		// Wraps the response the way Retrofit reports an HTTP failure, converts the body with the
		// app's tolerant Gson converter, and hands it to the callback inside a SpiceException.
		callback.onRequestFailure(new SpiceException(RetrofitError.httpError(response.getUrl(), response, new TolerantGsonConverter(Api.gsonBuilder.create()), String.class)));
		// Runs the main looper so a toast posted while handling the failure is shown before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * The second constructor argument is the fallback: a string resource id, or
	 * Callback.DETAILED_ERRORS for status-and-reason text when the key is unmapped.
	 */
	private Callback<Object> callback(final int fallback) {
		return new Callback<Object>(app, fallback) {
			@Override
			public void onSuccess(final Object result) {
			}
		};
	}

	@Test
	public void serverErrorsBecomeMappedMessagesAndAnInvalidLoginLogsOut() {
		Api.init(AppHost.app()); // started, as in the foreground (logout stops its requests)
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// a mapped error key shows its message
		assertEquals(app.getString(StringResources.error_user_email_already_exists),
				toastFor(callback(Callback.DETAILED_ERRORS), 409, "Conflict", "user", "email", "already_exists"));
		// a stale login while logged in: logged out, told the password was reset
		AccountManager.saveSession(staleSession());
		// Precondition for the logout check: the stored session counts as logged in.
		assertTrue(AccountManager.isLoggedIn());
		assertEquals(app.getString(StringResources.app_error_password_was_reset),
				toastFor(callback(Callback.DETAILED_ERRORS), 400, "Bad Request", "session", "password", "invalid"));
		// The session/password/invalid error has cleared the stored session.
		assertFalse(AccountManager.isLoggedIn());
		// unmapped key: the fallback message, or the HTTP status in detailed mode
		assertEquals(app.getString(StringResources.app_error_api),
				toastFor(callback(StringResources.app_error_api), 404, "Not Found", "request", "path", "missing"));
		// With DETAILED_ERRORS an unmapped key shows status and reason joined by " - ", here 500
		// and Server Error.
		assertEquals("500 - Server Error",
				toastFor(callback(Callback.DETAILED_ERRORS), 500, "Server Error", "server", "unknown", "unknown"));
	}

	/**
	 * A session with id, refresh token and a far-future expiry, parsed with the app's Gson from
	 * its JSON field names.
	 */
	private static AccessToken staleSession() {
		return AppInfo.getGson().fromJson(
				"{\"id\":\"s1\",\"refresh_token\":\"r1\",\"expires_on\":\"2099-01-01T00:00:00+0000\"}", AccessToken.class);
	}
}

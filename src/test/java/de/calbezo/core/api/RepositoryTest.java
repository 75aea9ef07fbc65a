/*
 * Runs Repository.getChatToken against the stub API server through three session states. A locally
 * expired session is refreshed with its refresh token before the call. A session the server
 * rejects is refreshed and the call sent again. With no stored session, the server's error
 * surfaces as an InvalidError on session_id. The server's session table is shared with the test
 * and only changed under the api lock.
 */
package de.calbezo.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.calbezo.app.AppHost;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.error.InvalidError;
import de.calbezo.core.api.model.AccessToken;
import de.calbezo.core.base.AppInfo;
import de.calbezo.app.WithApiServer;
import stubs.api.ApiServer;

/** Session handling of the reactive client: an expired or rejected session is renewed before the call goes on. */
@RunWith(RobolectricTestRunner.class)
public class RepositoryTest extends WithApiServer {
	private static String chatTokenUser(final Repository repository, final String sessionId) {
		// blockingGet waits for the single result, and the stub maps the returned chat token back
		// to its user's name.
		return ApiServer.userForChatToken(repository.getChatToken(sessionId).blockingGet());
	}

	@Test
	public void expiredOrUnknownSessionIsRefreshedElseTheErrorIsMapped() {
		final Application app = AppHost.app();
		Api.init(app);
		final ApiServer.Session server = new ApiServer.Session();
		server.id = "s-old";
		server.refreshToken = "r-old";
		server.userId = 7;
		// Valid on the server for an hour, so only the local copy saved below is expired.
		server.expiresOn = System.currentTimeMillis() + 3_600_000L;
		synchronized (api) {
			api.sessions.put(server.id, server);
		}
		// stored locally as expired: refreshed with the refresh token first
		AccountManager.saveSession(AppInfo.getGson().fromJson(
				"{\"id\":\"s-old\",\"refresh_token\":\"r-old\",\"expires_on\":\"2020-01-01T00:00:00+0000\"}", AccessToken.class));
		final Repository repository = Repository.getInstance(app);
		assertEquals("Tester", chatTokenUser(repository, "s-old"));
		final AccessToken renewed = AccountManager.getSession();
		// The refresh issued a new session id, and that renewed session is the one stored.
		assertNotEquals("s-old", renewed.getId());
		assertTrue(renewed.isValid());

		// valid here but expired on the server (401): refreshed and sent again
		synchronized (api) {
			// Expiry 0 makes the server reject this session while the local copy still reads as
			// valid.
			api.sessions.get(renewed.getId()).expiresOn = 0;
		}
		assertEquals("Tester", chatTokenUser(repository, renewed.getId()));
		// After the retry, the stored session is one the server knows.
		assertTrue(api.sessions.containsKey(AccountManager.getSession().getId()));

		// nothing to refresh with: the server's error arrives as an InvalidError on session_id
		AccountManager.saveSession(null);
		try {
			repository.getChatToken("s-unknown").blockingGet();
			fail("unknown session accepted");
		} catch (final InvalidError e) {
			assertEquals("session_id", e.getField());
		}
	}
}

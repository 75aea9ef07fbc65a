/*
 * Checks that the generated API token is 64 uppercase hex digits and equals the token the stub
 * server recomputes for the current minute, also when the default locale is Arabic.
 */
package de.calbezo.core.api;

import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.api.ApiServer;

/** The bonus-deals token: what the bonus host accepts (uppercase hex SHA-256 of GMT minute + secret + suffix). */
@RunWith(RobolectricTestRunner.class)
public class ApiTokenGeneratorTest {
	@Test
	public void tokenIsTheOneTheBonusHostRecomputesForThisMinute() {
		// Taken before generating, so a minute that turns during the call still matches one of the
		// two recomputed tokens.
		final long before = System.currentTimeMillis();
		final String token = ApiTokenGenerator.generateToken();
		assertTrue(token, token.matches("[0-9A-F]{64}"));
		assertTrue(token, token.equals(ApiServer.bonusToken(before)) || token.equals(ApiServer.bonusToken(System.currentTimeMillis())));
	}

	@Test
	public void aDeviceInArabicSendsTheSameToken() {
		final Locale device = Locale.getDefault();
		// The token must not depend on the default locale; the finally restores the device locale
		// so later tests keep theirs.
		Locale.setDefault(new Locale("ar", "EG"));
		try {
			tokenIsTheOneTheBonusHostRecomputesForThisMinute();
		} finally {
			Locale.setDefault(device);
		}
	}
}

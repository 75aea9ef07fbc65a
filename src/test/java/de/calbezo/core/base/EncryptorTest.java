/*
 * Encrypts a password under one ANDROID_ID and decrypts it there, then switches the id and shows
 * the same stored text no longer decrypts to the original.
 */
package de.calbezo.core.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.provider.Settings;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stored login password: encrypted with a key from the device's ANDROID_ID, readable only there. */
@RunWith(RobolectricTestRunner.class)
public class EncryptorTest {
	private static void device(final String androidId) {
		final Application app = ApplicationProvider.getApplicationContext();
		// Writes the id into the secure settings Robolectric provides.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
		// AppInfo is initialised again after each change, so later Encryptor calls see the new id.
		AppInfo.init(app, AppInfo.getGson(), null);
	}

	@Test
	public void passwordRoundTripsOnTheDeviceOnly() {
		device("9774d56d682e549c");
		final String stored = Encryptor.encrypt("pässwört-123", "plain_len", "cipher_len");
		assertNotEquals("pässwört-123", stored);
		// Non-ASCII characters survive the round trip on the same device.
		assertEquals("pässwört-123", Encryptor.decrypt(stored, "plain_len", "cipher_len"));

		device("0123456789abcdef"); // another device: its key does not open what the first stored
		assertNotEquals("secret123", Encryptor.decrypt(stored, "plain_len", "cipher_len"));
		assertNotEquals("pässwört-123", Encryptor.decrypt(stored, "plain_len", "cipher_len"));
	}
}

/*
 * Builds a token that changes each minute: the GMT time as ddMMyyyyHHmm is joined with a secret
 * and a fixed suffix, hashed with SHA-256 and turned into hex.
 */
package de.calbezo.core.api;

import android.os.Build;

import de.calbezo.core.base.AppLogger;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ApiTokenGenerator
{
	private static final String secretSuffix = "YOUR_SECRET_SUFFIX";

	public static final String appId = "YOUR_APP_ID";

	public static String generateToken()
	{
		return buildToken("YOUR_API_SECRET", System.currentTimeMillis());
	}

	static String buildToken(final String secret, final long timeMillis)
	{
		// Locale.US and GMT make the text independent of device settings; epoch 0 gives
		// 010119700000, and calls within one minute give the same token.
		final SimpleDateFormat secretFormat = new SimpleDateFormat("ddMMyyyyHHmm", Locale.US);
		secretFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sha256Hex(secretFormat.format(new Date(timeMillis)) + secret + secretSuffix);
	}

	static String sha256Hex(final String data)
	{
		final MessageDigest md;
		try
		{
			md = MessageDigest.getInstance("SHA-256");
			if (Build.VERSION.SDK_INT >= 19)
			{
				md.update(data.getBytes(StandardCharsets.UTF_8));
			}
			else
			{
				md.update(data.getBytes("UTF-8"));
			}
		}
		catch (UnsupportedEncodingException | NoSuchAlgorithmException exception)
		{
			AppLogger.logErrorThrowable(exception);
			// A hashing failure is logged and yields null instead of an exception.
			return null;
		}
		return HexEncoder.toHex(md.digest());
	}
}

/*
 * Reports whether the system autofill service is supported and enabled on this device.
 * isAutofillEnabled builds on isAutofillSupported, and both get the AutofillManager through
 * getAutofillManager, which turns any lookup exception into a logged null.
 */
package de.calbezo.core.ui.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.autofill.AutofillManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.calbezo.core.base.AppLogger;

/**
 * A small helper class to determine various states of autofill, depending on hardware and an Android API version.
 */
public final class AutofillUtil {

	/**
	 * A null result means the lookup failed or no manager exists, and callers treat it as no
	 * autofill.
	 */
	@SuppressLint("NewApi") public static AutofillManager getAutofillManager(@NonNull Context context) {
		try {
			return context.getSystemService(AutofillManager.class);
		} catch (Exception e) {
			AppLogger.logDebugWithMessage("Call to getAutofillManager resulted in exception", e);
			return null;
		}
	}

	public static boolean isAutofillSupported(@Nullable Context context) {
		boolean result = false;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return false;
		}
		// Below Android O the method has already returned false, so a null context only throws on
		// O and newer.
		if (context == null) {
			throw new NullPointerException("No context supplied when checking for autofill manager");
		}
		AutofillManager autofillManager = getAutofillManager(context);
		if (autofillManager != null && autofillManager.isAutofillSupported()) {
			result = true;
		}
		return result;
	}

	@SuppressLint("NewApi") public static boolean isAutofillEnabled(@Nullable Context context) {
		boolean result = false;
		// The short-circuit order keeps isEnabled from running on a null manager or below Android
		// O.
		if (isAutofillSupported(context) && getAutofillManager(context) != null && getAutofillManager(context).isEnabled()) {
			result = true;
		}
		return result;
	}
}

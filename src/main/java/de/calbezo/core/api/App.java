/*
 * Identifies the running app variant from an ordinal in integer resources and answers feature
 * questions by checking it against fixed sets of variants.
 */
package de.calbezo.core.api;

import android.content.Context;

public enum App {
	DEAL_DOCTOR,
	CHINA_GADGETS,
	MY_TOP_DEALS,
	MONSTER_DEALZ,
	HOLIDAY_GURU,
	MEIN_BABY_123;
	
	private static App instance;
	
	public static void setup(final Context context) {
		// setup must run first: until then instance is null, is returns false for every argument
		// and isNot true. An ordinal outside the constants throws ArrayIndexOutOfBoundsException.
		instance = App.values()[context.getResources().getInteger(R.integer.app_ordinal)];
	}
	
	public static App which() {
		return instance;
	}
	
	/**
	 * An empty argument list returns false.
	 */
	public static boolean is(final App... types) {
		for (final App type : types) {
			if (type == instance) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isNot(final App... types) {
		return !is(types);
	}
	
	public static boolean hasUserProfiles() {
		return is(DEAL_DOCTOR, MY_TOP_DEALS, MONSTER_DEALZ, CHINA_GADGETS, MEIN_BABY_123);
	}
	
	public static boolean useUserProperties() {
		return is(DEAL_DOCTOR, MY_TOP_DEALS, MONSTER_DEALZ);
	}
	
	public static boolean isFeedEnabled() {
		return is(DEAL_DOCTOR, MY_TOP_DEALS);
	}
	
	public static boolean isChatEnabled() {
		return is(DEAL_DOCTOR, MONSTER_DEALZ);
	}
	
	public static boolean isCommentingDisallowedAsGuest() {
		return is(DEAL_DOCTOR);
	}
}

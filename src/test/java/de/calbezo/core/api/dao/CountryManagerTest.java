/*
 * Checks how CountryManager picks the country code. With no saved choice, a German or UK locale
 * gives de or gb, and any other locale gives the flavour's default. The first result is saved and
 * wins over a later locale, and an unknown saved code falls back to the default. A second test
 * switches countries and shows that each country keeps its own posts.
 */
package de.calbezo.core.api.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.calbezo.app.AppHost;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.App;
import de.calbezo.core.api.PreferenceKeys;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.Preferences;

/** Which country (server set) the app uses: saved choice, device locale, flavour default, and a switch. */
@RunWith(RobolectricTestRunner.class)
public class CountryManagerTest {
	private static String countryFor(final Locale locale) {
		// Clearing the saved choice makes the result depend on the locale alone.
		Preferences.removeValue(PreferenceKeys.key_basic_country);
		Locale.setDefault(locale);
		return CountryManager.getCurrentCountryCode();
	}

	@Test
	public void countryFollowsLocaleThenFlavourDefaultAndIsKept() {
		final Locale device = Locale.getDefault();
		try {
			// A German-language locale outside Germany still gives de.
			assertEquals("de", countryFor(new Locale("de", "AT")));
			assertEquals("gb", countryFor(Locale.UK));
			// The default for an unmatched locale depends on the built flavour.
			final String fallback = App.is(App.HOLIDAY_GURU) ? "gb" : "en";
			assertEquals(fallback, countryFor(Locale.FRANCE));
			Locale.setDefault(Locale.GERMANY);
			// The locale is now German, yet the code saved by the previous call is returned.
			assertEquals("the first choice is saved", fallback, CountryManager.getCurrentCountryCode());
			Preferences.putString(PreferenceKeys.key_basic_country, "xx");
			// An unknown saved code such as xx is answered with the fallback.
			assertEquals(fallback, CountryManager.getCurrentCountryCode());
		} finally {
			Locale.setDefault(device);
		}
	}

	@Test
	public void switchingCountryKeepsEachCountrysItems() {
		Api.init(AppHost.app());
		CountryManager.setCountryCode("de");
		ContentDao.storePosts("deals", new ArrayList<>(List.of(AppInfo.getGson().fromJson("{\"id\":7,\"title\":\"German deal\"}", Post.class))));
		// Switching to gb shows that country's store, which has no deals yet.
		CountryManager.setCountryCode("gb");
		assertEquals("gb", CountryManager.getCurrentCountry().getCode());
		assertTrue(ContentDao.getPosts("deals").isEmpty());
		CountryManager.setCountryCode("de");
		// Switching back restores the de deals stored before the switch.
		assertEquals("German deal", ContentDao.getPosts("deals").get(0).getTitle());
	}
}

/*
 * Loads the bundled country list from the countries.json asset into a static list and a code-keyed
 * map, and resolves the current country from Preferences or, failing that, the device locale.
 * loadCountries must run first, because every lookup reads only that map. Changing the country
 * stops requests, saves item data, stores the new code, points the image base URL at the new
 * country and resets the content store.
 */
package de.calbezo.core.api.dao;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import de.calbezo.core.api.Api;
import de.calbezo.core.api.App;
import de.calbezo.core.api.Meta;
import de.calbezo.core.api.PreferenceKeys;
import de.calbezo.core.api.model.Country;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLogger;
import de.calbezo.core.base.ImageLoader;
import de.calbezo.core.base.Preferences;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class CountryManager {
    private static List<Country> countries = new ArrayList<>();
    private static Map<String, Country> countriesByCode = new HashMap<>();

    public static void loadCountries(Context context) {
        InputStreamReader is = null;

        try {
            is = new InputStreamReader(context.getAssets().open("countries.json"), "utf-8");

            // Parse file contents.
            Type collectionType = new TypeToken<List<Country>>() {
            }.getType();
            // If reading or parsing throws, the catch only logs it, so the list and map keep their
            // previous contents.
            countries = AppInfo.getGson().fromJson(is, collectionType);

            for (Country country : countries) {
                // When two entries share a code, the later one replaces the earlier one in the
                // map.
                countriesByCode.put(country.getCode(), country);
            }
        } catch (Exception e) {
            AppLogger.logErrorThrowable(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    AppLogger.logErrorThrowable(e);
                }
            }
        }
    }

    public static String getCurrentCountryCode() {
        return getCurrentCountry().getCode();
    }

    private static String getDefaultCountryCode() {
        return App.is(App.HOLIDAY_GURU) ? "gb" : "en";
    }

    public static void setCountryCode(String countryCode) {
        // These run while the old code is still stored, so they act on the outgoing country before
        // the preference changes.
        Api.stop();
        Meta.saveItemManagerData();

        Preferences.putString(PreferenceKeys.key_basic_country, countryCode);
        // This reads the preference written just above, so the URL comes from the new country.
        ImageLoader.setBaseUrl(getCurrentCountry().getUrls().data);

        ContentDao.reset();
    }

    public static Country getCountry(String countryCode) {
        if (countryCode == null || countriesByCode == null) {
            throw new NullPointerException("Country code and/or map of country codes were null");
        }

        Country country = countriesByCode.get(countryCode);
        if (country != null) {
            return country;
        }

        // An unknown code falls back to es when it was pt, otherwise to the app default (gb or
        // en); if that is missing too, de is used, and the result is null if de is absent as well.
        country = countriesByCode.get("pt".equals(countryCode) ? "es" : getDefaultCountryCode());
        if (country != null) {
            return country;
        }

        return countriesByCode.get("de");
    }

    public static Country getCurrentCountry() {
        if (Preferences.contains(PreferenceKeys.key_basic_country)) {
            return getCountry(Preferences.getString(PreferenceKeys.key_basic_country, getDefaultCountryCode()));
        }

        // Example: a de_AT locale gives at; if at is not in the map, the language de is tried, and
        // getCountry applies its fallbacks to that.
        String countryCode = Locale.getDefault().getCountry().toLowerCase();

        if (!countriesByCode.containsKey(countryCode)) {
            countryCode = Locale.getDefault().getLanguage().toLowerCase();
        }

        // Save country by locale always.
        Country country = getCountry(countryCode);
        // This stores the resolved code rather than the locale value, so the next call takes the
        // preference branch and returns the same country.
        Preferences.putString(PreferenceKeys.key_basic_country, country.getCode());

        return country;
    }
}

/*
 * Opens a booking page only for HOLIDAY_GURU, and other apps get no initial URL and no tracking.
 * The text argument is used only if it is non-empty and contains the country's booking URL;
 * otherwise the base booking URL is used. A BOOKING_VIEW action records the URL before noheader=1
 * is appended.
 */
package app.web.screens;

import android.text.TextUtils;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.App;
import de.calbezo.core.api.dao.CountryManager;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.UrlBuilder;

public class BookingScreen extends BaseWebScreen {
    @Override
    protected String getInitialUrl() {
        if (App.isNot(App.HOLIDAY_GURU)) {
            return null;
        }
        String url = getTextArg();
        if (!TextUtils.isEmpty(url) && url.contains(CountryManager.getCurrentCountry().getUrls().booking)) {
            Action.BOOKING_VIEW.track(url);
            return UrlBuilder.buildUrlWithParam(url, "noheader", "1").toString();
        } else {
            Action.BOOKING_VIEW.track(CountryManager.getCurrentCountry().getUrls().booking);
            return UrlBuilder.buildUrlWithParam(CountryManager.getCurrentCountry().getUrls().booking, "noheader", "1").toString();
        }
    }

    @Override
    public Screen getScreen() {
        return Screen.BOOKING;
    }
}

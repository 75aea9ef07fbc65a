/*
 * Builds the mobile Facebook page URL by appending the country's page name directly, so the name
 * must be a bare path segment.
 */
package app.web.screens;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.dao.CountryManager;

public class FacebookScreen extends BaseWebScreen {
    @Override
    protected String getInitialUrl() {
        return "https://m.facebook.com/" + CountryManager.getCurrentCountry().getFacebookPageName();
    }

    @Override
    public Screen getScreen() {
        return Screen.FACEBOOK;
    }
}

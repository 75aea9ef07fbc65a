/*
 * Shows the current country's linked site and retitles the toolbar from a string resource after
 * the base update. BaseWebScreen returns false for URLs containing linkedSiteUrl, so links within
 * the site stay in this view.
 */
package app.web.screens;

import app.resources.StringResources;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.dao.CountryManager;
import de.calbezo.core.base.AppInfo;

public class LinkedSiteScreen extends BaseWebScreen {
    @Override
    public void updateTitle() {
        super.updateTitle();
        getToolbar().setTitle(AppInfo.getResources().getString(StringResources.menu_linked_site));
    }

    @Override
    protected String getInitialUrl() {
        return CountryManager.getCurrentCountry().getUrls().linkedSiteUrl;
    }

    @Override
    public Screen getScreen() {
        return Screen.LINKED_SITE;
    }
}

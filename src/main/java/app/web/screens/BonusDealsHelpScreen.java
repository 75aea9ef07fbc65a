/*
 * Shows the current country's bonus-deals help URL, and sets the toolbar title after the base
 * updateTitle runs so that this title replaces the base one.
 */
package app.web.screens;

import app.resources.StringResources;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.dao.CountryManager;

public class BonusDealsHelpScreen extends BaseWebScreen {
    @Override
    public void updateTitle() {
        super.updateTitle();
        getToolbar().setTitle(StringResources.menu_action_bonus_deals_help);
    }

    @Override
    protected String getInitialUrl() {
        return CountryManager.getCurrentCountry().getUrls().bonusDealsHelp;
    }

    @Override
    public Screen getScreen() {
        return Screen.BONUS_DEALS_HELP;
    }
}

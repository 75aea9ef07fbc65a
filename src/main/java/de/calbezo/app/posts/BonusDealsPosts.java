/*
 * Pager screen holding a single bonus-deals page, tracked as "Bonus Deals" and shown without a tab
 * strip.
 */
package de.calbezo.app.posts;

import de.calbezo.app.base.Screen;
import de.calbezo.core.base.Action;

/**
 * Bonus Deals Posts
 */
public class BonusDealsPosts extends BasePostsMenu {

	@Override
	protected void loadPages() {
		addPage(Screen.PAGE_BONUS_DEALS, "bonus_deals", Action.LIST_BONUS_DEALS);
	}

	@Override
	public Screen getScreen() {
		return Screen.BONUS_DEALS;
	}

	@Override
	public String getTrackingName() {
		return "Bonus Deals";
	}
	
	@Override
	public boolean showsTabs() {
		return false;
	}
}

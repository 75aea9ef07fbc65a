/*
 * Builds the shops section menu with two pages, shops and coupons, each with its own key and
 * action, and loads details alongside only in landscape.
 */
package de.calbezo.app.shops;

import de.calbezo.app.base.Screen;
import de.calbezo.app.posts.BasePostsMenu;
import de.calbezo.core.base.Action;

public class ShopsNavigation extends BasePostsMenu {

	@Override
	protected void loadPages() {
		addPage(Screen.PAGE_SHOPS, "shops", Action.LIST_SHOPS);
		addPage(Screen.PAGE_COUPONS, "coupons", Action.LIST_COUPONS);
	}

	@Override
	protected boolean shouldLoadDetails() {
		return isLandscape();
	}

	@Override
	public Screen getDetailScreen() {
		return Screen.SHOP_DETAILS;
	}

	@Override
	public Screen getScreen() {
		return Screen.SHOPS;
	}

	@Override
	public String getTrackingName() {
		return "Shops";
	}
}

/*
 * Shows coupon posts through the inherited post list, with no section headers and shop details
 * opened for a selected entry.
 */
package de.calbezo.app.shops;

import de.calbezo.app.base.Screen;
import de.calbezo.app.posts.PostsList;

public class CouponsList extends PostsList {

	@Override
	protected boolean isSectionHeader(int position) {
		return false;
	}

	@Override
	public Screen getScreen() {
		return Screen.PAGE_COUPONS;
	}

	@Override
	public Screen getDetailScreen() {
		return Screen.SHOP_DETAILS;
	}
}

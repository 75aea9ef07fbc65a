/*
 * Standalone favorites screen: a pager with only the favorites page, reporting the FAVORITES
 * screen and tracked as "Favorites".
 */
package de.calbezo.app.posts;

import de.calbezo.app.base.Screen;
import de.calbezo.core.base.Action;

/**
 * FavoritesMenuPosts Screen
 */
public class FavoritesMenuPosts extends BasePostsMenu {

	@Override
	protected void loadPages() {
		addPage(Screen.PAGE_FAVORITES, "favorites", Action.LIST_FAVORITES);
	}

	@Override
	public Screen getScreen() {
		return Screen.FAVORITES;
	}

	@Override
	public String getTrackingName() {
		return "Favorites";
	}
}

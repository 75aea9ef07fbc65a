/*
 * Main deals pager whose tabs depend on the app variant: favorites first, then the deals list,
 * then user, free, bonus or top deals. Selecting a tab tracks it and highlights the matching
 * drawer item. For MONSTER_DEALZ, when the host activity implements ActionButton, selecting a tab
 * also rebinds that button's icon and click target. The filter menu item opens a category dialog
 * whose key matches the tab, and favorite refresh events are routed to tab 0.
 */
package de.calbezo.app.posts;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import de.calbezo.app.R;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.base.Screen;
import de.calbezo.app.main.CategoryFilterDialog;
import de.calbezo.core.api.App;
import de.calbezo.core.base.Action;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.view.ActionButton;

/**
 * Deals Screen
 */
public class DealsPosts extends BasePostsMenu {

	private ActionButton actionButton;

	@Override
	public boolean usesTabletLayout() {

		// MEIN_BABY_123 never uses the tablet layout.
		if (App.is(App.MEIN_BABY_123)) {
			return false;
		}

		// Only the favorites, bonus and top-deal tabs defer to the base decision; all other tabs,
		// and a null tab, use the tablet layout.
		boolean tablet = true;
		final Screen screen = (Screen) getScreenAt(getIndex());

		if (screen != null) {
			switch (screen) {
				case PAGE_FAVORITES:
				case PAGE_BONUS_DEALS:
				case PAGE_TOP_DEALS:
					tablet = super.usesTabletLayout();
					break;
				default:
					break;
			}
		}

		return tablet;
	}

	@Override
	protected void loadPages() {
		// Favorites must stay first: handleEvent sends REFRESH_FAVORITES to index 0, and
		// getDefaultPosition opens index 1, the deals tab.
		addPage(Screen.PAGE_FAVORITES, "favorites", Action.LIST_FAVORITES);
		addPage(App.is(App.DEAL_DOCTOR, App.CHINA_GADGETS, App.MONSTER_DEALZ) ? Screen.PAGE_CATEGORIZED_DEALS : Screen.PAGE_DEALS, "deals", Action.LIST_DEALS);
		if (App.is(App.DEAL_DOCTOR, App.CHINA_GADGETS, App.MONSTER_DEALZ, App.MY_TOP_DEALS)) {
			addPage(Screen.PAGE_USER_DEALS, "user_deals", Action.LIST_USER_DEALS);
		}
		if (App.is(App.DEAL_DOCTOR)) {
			addPage(Screen.PAGE_FREE_DEALS, "free_deals", Action.LIST_FREE_DEALS);
			addPage(Screen.PAGE_BONUS_DEALS, "bonus_deals", Action.LIST_BONUS_DEALS);
		} else if (App.is(App.CHINA_GADGETS)) {
			addPage(Screen.PAGE_TOP_DEALS, "top_deals", Action.LIST_TOP_DEALS);
		} else if (App.is(App.MONSTER_DEALZ)) {
			addPage(Screen.PAGE_MY_BONUS_DEALS, "my_bonus_deals", Action.LIST_BONUS_DEALS);
		} else if (App.is(App.MEIN_BABY_123)) {
			// MEIN_BABY_123 gets a second PAGE_DEALS tab backed by the "free_deals" key.
			addPage(Screen.PAGE_DEALS, "free_deals", Action.LIST_FREE_DEALS);
		}
	}

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		// The button exists only when the host activity itself implements ActionButton; otherwise
		// it stays null and onPageSelected skips it.
		if (context instanceof ActionButton) {
			actionButton = (ActionButton) context;
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int itemId = item.getItemId();
		if (itemId == R.id.action_filter_categories) {
			final Screen page = (Screen) getScreenAt(getIndex());
			if (page == Screen.PAGE_USER_DEALS) {
				// The dialog keys match the isPreferenceFiltered values of the user-deal and
				// category lists, the same keys those lists use to load their categories.
				getToolbarActivity().showFragmentOnce(CategoryFilterDialog.newInstance("userdealcat"));
				return true;
			} else if (page == Screen.PAGE_CATEGORIZED_DEALS) {
				getToolbarActivity().showFragmentOnce(CategoryFilterDialog.newInstance("category"));
				return true;
			}
		}
		// On other tabs, and for other items, handling falls through to the base class.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		Screen screen = (Screen) getScreenAt(position);
		if (screen == null) {
			// An unknown tab is handled as the plain deals tab.
			screen = Screen.PAGE_DEALS;
		}
		final boolean hasActionButton = App.is(App.MONSTER_DEALZ) && actionButton != null;
		if (hasActionButton) {
			// Default binding for MONSTER_DEALZ: the button opens the community screen, and the
			// cases below override it for the bonus and user-deal tabs.
			actionButton.setOnClickListener(v -> AppEvent.SHOW_SCREEN.postToActiveActivities(getToolbarActivity(), Screen.COMMUNITY.toIntent()));
			actionButton.setTitleResource(R.drawable.ic_chat_bubble_outline_30dp);
		}
		switch (screen) {
			case PAGE_MY_BONUS_DEALS: 
				Action.NAVIGATETO_BONUSDEALS_VIA_TAB.track();
				if (hasActionButton) {
					actionButton.setOnClickListener((view) -> {
						dispatchEvent(AppEvent.SHOW_SCREEN, Screen.BONUS_DEALS_HELP.toIntent());
					});
					actionButton.setTitleResource(R.drawable.ic_question_mark_24dp);
				}
				dispatchEvent(AppEvent.CHECK_DRAWER_ITEM, DrawerItem.MY_BONUS_DEALS.toIntent());
				break;
			case PAGE_BONUS_DEALS: 
				Action.NAVIGATETO_BONUSDEALS_VIA_TAB.track();
				dispatchEvent(AppEvent.CHECK_DRAWER_ITEM, DrawerItem.BONUS_DEALS.toIntent());
				break;
			case PAGE_TOP_DEALS:
				dispatchEvent(AppEvent.CHECK_DRAWER_ITEM, DrawerItem.TOP_DEALS.toIntent());
				break;
			case PAGE_USER_DEALS:
				if (hasActionButton) {
					actionButton.setOnClickListener((view) -> {
						dispatchEvent(AppEvent.SHOW_SCREEN, Screen.SUBMIT_DEAL.toIntent());
					});
					actionButton.setTitleResource(R.drawable.ic_add_24dp);
				}
				// When the user-deals drawer entry is hidden there is no break, so control falls
				// into default and checks the deals entry instead.
				if (DrawerItem.USER_DEALS.isDisplayed()) {
					dispatchEvent(AppEvent.CHECK_DRAWER_ITEM, DrawerItem.USER_DEALS.toIntent());
					break;
				}
			default:
				dispatchEvent(AppEvent.CHECK_DRAWER_ITEM, DrawerItem.DEALS.toIntent());
				break;
		}
	}

	@Override
	public Screen getDetailScreen() {
		return (getScreenAt(getIndex()) == Screen.PAGE_MY_BONUS_DEALS) ? Screen.MY_BONUS_DEAL_DETAILS : Screen.POST_DETAILS;
	}

	@Override
	public Screen getScreen() {
		return Screen.DEALS;
	}

	@Override
	protected int getDefaultPosition() {
		// Opens on index 1, the deals tab, since favorites occupy index 0.
		return 1;
	}

	@Override
	protected synchronized void handleEvent(final AppEvent event, final Intent data) {
		switch (event) {
			case REFRESH_FAVORITES:
				sendEventToPage(0, event, data);
				break;
			default:
				super.handleEvent(event, data);
				break;
		}
	}

	@Override
	public String getTrackingName() {
		return "Deals";
	}
}

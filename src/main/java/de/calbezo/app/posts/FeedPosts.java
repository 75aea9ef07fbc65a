/*
 * Feed pager with a feed page and a feed-filter page. Building the views, and selecting the
 * default tab, both cancel the app's push notifications. The grid/list toggle is hidden on the
 * filter tab, and UPDATE_DEVICE events are forwarded to the filter tab after the base class has
 * handled them.
 */
package de.calbezo.app.posts;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import de.calbezo.app.R;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.push.PushManager;
import de.calbezo.core.base.Action;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.IScreen;

/**
 * Feed Screen
 */
public class FeedPosts extends BasePostsMenu {

	@Override
	protected void loadPages() {
		addPage(Screen.PAGE_FEED, "feed", Action.LIST_FEED);
		addPage(Screen.PAGE_FEED_FILTER, "feed_filter", Action.LIST_FEED_FILTER);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		final MenuItem menuItem = menu.findItem(R.id.action_toggle_view);
		final IScreen screen = getScreenAt(getIndex());
		// The toggle inherited from BasePostsMenu is hidden only while the filter tab is current.
		if (menuItem != null && screen == Screen.PAGE_FEED_FILTER) {
			menuItem.setVisible(false);
		}
	}

	@Override
	protected void initViews(View contentView) {
		super.initViews(contentView);
		PushManager.cancelNotifications(getActivity(), true);
	}

	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		// Only returning to the default tab cancels notifications again; other tabs leave them.
		if (position == getDefaultPosition()) {
			PushManager.cancelNotifications(getActivity(), true);
		}
	}

	@Override
	public Screen getScreen() {
		return Screen.FEED;
	}

	@Override
	protected synchronized void handleEvent(AppEvent event, Intent data) {
		// Base handling runs first for every event, including UPDATE_DEVICE.
		super.handleEvent(event, data);
		switch (event) {
			case UPDATE_DEVICE:
				sendEventToPage(indexOfScreen(Screen.PAGE_FEED_FILTER), event, data);
				break;
			default:
				break;
		}
	}

	@Override
	public String getTrackingName() {
		return "Feed";
	}
}

/*
 * Shows the post feed, filtered by the device's stored filter settings, with one gate in front of
 * it. Until the user has tapped the empty-state action, `requestPage` shows an empty list and
 * sends no request. That action opens the feed filter screen and records that the user has learned
 * the feed. After that, `createPostRequest` builds each page request from the current device. Its
 * category, top-only and keyword filters are each switched on by a preference whose default comes
 * from `CategoryMapper`.
 */
package de.calbezo.app.posts;

import app.main.resources.LayoutRes;
import app.resources.StringResources;
import com.octo.android.robospice.request.SpiceRequest;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.CategoryMapper;
import de.calbezo.core.api.dao.FilterManager;
import de.calbezo.core.api.model.Device;
import de.calbezo.core.api.model.Keyword;
import de.calbezo.core.api.model.Term;
import de.calbezo.core.api.request.FeedRequest;
import de.calbezo.core.api.types.PostList;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.base.AppEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The feed shows all posts matching the {@link FilterManager#getDevice() filter settings} of the device.
 */
public class PostsFeed extends PostsList {

	@Override
	protected void onEmptyActionClick() {
		// Opening the filter screen and then setting the learned flag lets every later
		// `requestPage` call reach `super.requestPage`.
		AppEvent.SHOW_SCREEN.postToActiveActivities(null, Screen.PAGE_FEED_FILTER.toIntent());

		Preferences.putBoolean(StringResources.key_app_learned_feed, true);
	}

	@Override
	public Screen getScreen() {
		return Screen.PAGE_FEED;
	}

	@Override
	protected int getNoEntriesTextId() {
		return StringResources.empty_feed;
	}

	@Override
	protected int getEmptyLayoutId() {
		return LayoutRes.item_empty_feed;
	}

	@Override
	protected int getNoEntriesSubTextId() {
		return StringResources.empty_feed_sub;
	}

	@Override
	public void requestPage(boolean reset) {
		// Until the flag is set, no request goes out. Clearing the items, redrawing and ending
		// refresh keeps the empty layout showing and stops the refresh indicator.
		if (Preferences.getBoolean(StringResources.key_app_learned_feed, false)) {
			super.requestPage(reset);
		} else {
			setItems(new ArrayList<>());
			refreshAdapter();
			setRefreshing(false);
		}
	}

	@Override
	protected SpiceRequest<PostList> createPostRequest(int index) {
		Device device = FilterManager.getDevice();

		List<String> categoryFilter = null;
		// Stays null unless there is a device, it has terms and the categories preference is on.
		// The preference default comes from `CategoryMapper` for the same key.
		if (device != null && device.getTerms() != null && Preferences.getBoolean(StringResources.key_feed_categories_enabled, CategoryMapper.isEditorsChoiceEnabled(StringResources.key_feed_categories_enabled))) {
			categoryFilter = new ArrayList<>();

			for (Term term : device.getTerms()) {
				// Term ids are sent as strings: term id 12 becomes "12".
				categoryFilter.add(String.valueOf(term.getTermId()));
			}
		}

		boolean onlyTop = false;
		// Even though the top-only flag reads nothing from the device, it still needs one.
		if (device != null && Preferences.getBoolean(StringResources.key_feed_editors_choice_enabled, CategoryMapper.isEditorsChoiceEnabled(StringResources.key_feed_editors_choice_enabled))) {
			onlyTop = true;
		}

		List<String> keywordFilter = null;
		if (device != null && device.getKeywords() != null && Preferences.getBoolean(StringResources.key_feed_keywords_enabled, CategoryMapper.isEditorsChoiceEnabled(StringResources.key_feed_keywords_enabled))) {
			keywordFilter = new ArrayList<>();

			for (Keyword keyword : device.getKeywords()) {
				keywordFilter.add(keyword.getKeyword());
			}
		}

		// Pages hold 15 posts; `index` selects the page.
		return new FeedRequest(index, 15, false, onlyTop, categoryFilter, keywordFilter);
	}
}

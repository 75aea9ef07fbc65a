/*
 * Lists search results for a query taken from the text argument and trimmed. The query forms the
 * cache key and the request, and drives the toolbar title. It is replaced when a different
 * SEARCH_SUBMIT arrives, which retitles and refreshes the list.
 */
package de.calbezo.app.posts;

import android.content.Intent;
import android.os.Bundle;

import com.octo.android.robospice.request.SpiceRequest;

import de.calbezo.app.R;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.request.SearchPostsRequest;
import de.calbezo.core.api.types.PostList;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.ui.base.AppEvent;

import java.util.List;

/**
 * Screen to display search results
 */
public class SearchPosts extends PostsList {

	private String query;
	
	@Override
	public void updateTitle() {
		getToolbar().setTitle(AppInfo.getResources().getString(R.string.results_for, query));
	}

	@Override
	protected void requestData() {
		// Clears the old results before each load so they are not shown for the new query.
		setItems((List<Post>) null);
		super.requestData();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so any use of getCacheKey or the request during base setup
		// already sees the trimmed query.
		query = getTextArg();
		if (query != null) {
			query = query.trim();
		}
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		updateTitle();
	}
	
	@Override
	public String getCacheKey() {
		// A null query gives "search_null", since string concatenation prints null.
		return "search_" + query;
	}

	@Override
	protected int getNoEntriesTextId() {
		return R.string.no_results;
	}

	@Override
	protected SpiceRequest<PostList> createPostRequest(final int page) {
		// Fifteen results per page.
		return new SearchPostsRequest(page, 15, false, query);
	}

	@Override
	public Screen getDetailScreen() {
		// With no results there is no detail screen to open.
		return getItems().isEmpty() ? null : super.getDetailScreen();
	}

	@Override
	public Screen getScreen() {
		return Screen.SEARCH_RESULTS;
	}

	@Override
	protected synchronized void handleEvent(final AppEvent event, final Intent data) {
		if (event == AppEvent.SEARCH_SUBMIT) {
			final String search = data.getStringExtra("text").trim();
			// The comparison ignores case, so submitting "TV" after "tv" keeps the current results
			// without a refresh.
			if (!search.equalsIgnoreCase(query)) {
				query = search;
				updateTitle();
				refresh();
			}
		} else {
			super.handleEvent(event, data);
		}
	}

	@Override
	public String getTrackingName() {
		return "Search Results";
	}
}

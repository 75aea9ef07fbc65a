/*
 * Lists the posts whose ids ContentDao reports as new from a push, with a toolbar title that
 * counts them. onCreate captures those ids in dealIds before it removes the cached posts and
 * clears the push state. Each page request asks only for posts with those ids. The list has one
 * header row and one footer row, and its special row types use a button that opens the deals
 * screen. When there are no ids, onResume goes straight to that screen.
 */
package de.calbezo.app.posts;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;
import app.resources.StringResources;

import com.octo.android.robospice.request.SpiceRequest;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.request.PostsByIdsRequest;
import de.calbezo.core.api.types.PostList;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.ui.base.AppEvent;

import java.util.List;

public class PushResultsList extends PostsList
{
	/**
	 * A button row that leaves this list by sending a SHOW_SCREEN event for the deals screen.
	 */
	private class BackToDealsHolder extends BlankViewHolder
	{
		@Override
		public void onClick(View v)
		{
			dispatchEvent(AppEvent.SHOW_SCREEN, Screen.DEALS.toIntent());
		}

		private BackToDealsHolder(View itemView)
		{
			super(itemView);
			TextView action = itemView.findViewById(ResourceIds.bAction);
			action.setText(StringResources.back_to_deals);
			action.setOnClickListener(this);
		}
	}

	private List<Long> dealIds;

	@Override
	protected void requestData()
	{
		super.requestData();
		// Besides the base data load, the detail pane is requested on each data request, using the
		// current orientation.
		requestDetails(isLandscape());
	}

	@Override
	protected ItemViewHolder createViewHolder(View view, int viewType)
	{
		switch (viewType)
		{
			// Both special view types get the same back-to-deals button holder. getLayoutId gives
			// them the matching action-button layout.
			case -3:
			case -2:
				return new BackToDealsHolder(view);
			default:
				return super.createViewHolder(view, viewType);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The ids are read here once, before the cached posts and the push state are cleared. All
		// later requests and the title use this list.
		dealIds = ContentDao.getNewPostIds();
		ContentDao.removePosts(getCacheKey());
		ContentDao.clearPushState();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The title uses a quantity string, so the count chooses the plural form and also fills in
		// the number.
		getToolbar().setTitle(AppInfo.getResources().getQuantityString(StringRes.new_deals, dealIds.size(), dealIds.size()));
		// An empty id list has nothing to show, so the user is sent to the deals screen.
		if (dealIds.isEmpty())
			dispatchEvent(AppEvent.SHOW_SCREEN, Screen.DEALS.toIntent());
	}

	@Override
	public Screen getScreen()
	{
		return Screen.PUSH_RESULTS;
	}

	@Override
	protected int getLayoutId(int viewType)
	{
		switch (viewType)
		{
			case -3:
			case -2:
				return LayoutRes.item_action_button;
			default:
				return super.getLayoutId(viewType);
		}
	}

	@Override
	protected int getFooterCount()
	{
		return 1;
	}

	@Override
	protected int getHeaderCount()
	{
		return 1;
	}

	@Override
	protected SpiceRequest<PostList> createPostRequest(int page)
	{
		// Fetches the posts with the given ids in pages of 15.
		return new PostsByIdsRequest(page, 15, dealIds, null);
	}

	@Override
	public String getDefaultListKey()
	{
		return "push";
	}

	@Override
	public String getTrackingName()
	{
		return "Push Results";
	}
}

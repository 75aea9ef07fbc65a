/*
 * Shows promotion posts in a swipeable pager with one indicator dot per post, plus
 * pull-to-refresh. onResume chooses between reloading from the API and using the posts cached
 * under "promotions", based on the time of the last update. onRefresh stores the fresh posts and
 * that time in ContentDao. After a load finishes, or fails, populateIndicators makes the dot count
 * match the posts list and marks and tracks the current page. onPageSelected records the selected
 * index, which both the dots and view tracking read.
 */
package de.calbezo.app.posts;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.resources.ColorRes;
import app.resources.IntegerRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds;

import com.octo.android.robospice.persistence.exception.SpiceException;

import de.calbezo.app.base.PostHelper;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.Callback;
import de.calbezo.core.api.CategoryMapper;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.request.PostListRequest;
import de.calbezo.core.api.types.PostList;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.ui.base.Config;
import de.calbezo.core.ui.base.ScreenNavigator;
import de.calbezo.core.ui.fragment.ScreenFragment;

import java.util.ArrayList;
import java.util.List;

public class PromotionsPager extends ScreenFragment implements ViewPager.OnPageChangeListener
{
	private class PromotionsAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			// An empty list still reports one page, so a placeholder page is shown instead of an
			// empty pager.
			return posts.isEmpty() ? 1 : posts.size();
		}

		@Override
		public Fragment getItem(int position)
		{
			return posts.isEmpty() ? Screen.PAGE_PLACEHOLDER.create().setIndexArg(1) : Screen.PAGE_PROMOTION.create().setItemId(posts.get(position).getId());
		}

		@Override
		public int getItemPosition(Object object)
		{
			// POSITION_NONE makes every page be rebuilt on notifyDataSetChanged, so replacing the
			// posts list never leaves a page showing a stale post id.
			return POSITION_NONE;
		}
	}
	private List<Post> posts = new ArrayList<>();
	/**
	 * The index of the page last selected. populateIndicators reuses it when it sets up the dots
	 * for the first time.
	 */
	private int selectedIndex;
	private ViewPager pager;
	private ViewGroup indicatorLayout;
	private SwipeRefreshLayout swipeRefresh;

	@Override
	protected int getLayoutRes()
	{
		return LayoutRes.fragment_promotions;
	}

	@Override
	public Screen getScreen()
	{
		return Screen.PROMOTIONS;
	}

	@Override
	public String getTrackingName()
	{
		return "Promotions";
	}

	@Override
	public void onPause()
	{
		// Stopping the spinner and clearing its animation here keeps the refresh indicator from
		// staying visible when the screen comes back.
		if (swipeRefresh != null)
		{
			setRefreshing(false);
			swipeRefresh.clearAnimation();
		}
		super.onPause();
	}

	private void populateIndicators()
	{
		// When nothing has loaded, for example after a failed request, the posts cached under
		// "promotions" are used. The adapter is only notified while the fragment is active.
		if (posts.isEmpty())
		{
			posts = ContentDao.getPosts("promotions");
			if (isActive())
				pager.getAdapter().notifyDataSetChanged();
		}
		boolean firstTime = indicatorLayout.getChildCount() == 0;
		// Makes the dot count match the post count. Extra dots are removed from the front and
		// missing ones are inflated. For example, 5 dots and 3 posts removes two dots, and 0 dots
		// and 4 posts inflates four.
		while (posts.size() < indicatorLayout.getChildCount())
			indicatorLayout.removeViewAt(0);
		while (posts.size() > indicatorLayout.getChildCount())
			getLayoutInflater().inflate(LayoutRes.item_indicator, indicatorLayout);
		// On the first fill the dots had no selected state yet, so onPageSelected marks one and
		// tracks it. Later calls only track the current post again, and only if the index is still
		// in range.
		if (firstTime)
			onPageSelected(selectedIndex);
		else if (-1 < selectedIndex && selectedIndex < posts.size())
			PostHelper.trackView(posts.get(selectedIndex));
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Long lastRefresh = ContentDao.getStore().lastPostUpdates.get("promotions");
		// The list is refreshed when there is no stored timestamp or the cache has expired. The
		// duration comes from Config.listCacheResolver if it is set, and from
		// AppUtils.CACHE_DURATION otherwise. For example, with an update at time T and a duration
		// D, any resume after T + D reloads.
		if (lastRefresh == null || System.currentTimeMillis() > lastRefresh + (Config.listCacheResolver != null ? Config.listCacheResolver.getCacheDuration("promotions") : AppUtils.CACHE_DURATION))
			onRefresh();
		else
			populateIndicators();
	}

	@Override
	public void onRefresh()
	{
		setRefreshing(true);
		// Requests page 1 of promotion-type posts, limited to max_top_deals items.
		Api.execute(new PostListRequest(1, AppInfo.getResources().getInteger(IntegerRes.max_top_deals), false, null, CategoryMapper.toPostType("promotions")), new Callback<PostList>()
		{
			@Override
			protected void beforeFailure(SpiceException e)
			{
				// On failure the cached posts are shown and the spinner is stopped, so the screen
				// is not left waiting.
				populateIndicators();
				setRefreshing(false);
			}

			@Override
			public void onSuccess(PostList result)
			{
				ContentDao.storePosts("promotions", result);
				ContentDao.getStore().lastPostUpdates.put("promotions", System.currentTimeMillis());
				// posts is replaced before the adapter is notified, so getCount and getItem
				// already see the new list when the pages are rebuilt.
				posts = result;
				if (isActive())
					pager.getAdapter().notifyDataSetChanged();
				// The pager goes back to the first page because the old position may not exist in
				// the new list.
				pager.setCurrentItem(0);
				populateIndicators();
				setRefreshing(false);
			}
		});
	}

	private synchronized void setRefreshing(boolean refreshing)
	{
		if (swipeRefresh != null)
		{
			// The swipe gesture is turned off while a load runs, so a second pull cannot start
			// another request at the same time.
			swipeRefresh.setEnabled(!refreshing);
			swipeRefresh.setRefreshing(refreshing);
			if (refreshing)
				ScreenNavigator.pulseTransition();
		}
	}

	@Override
	protected void initViews(View parent)
	{
		indicatorLayout = parent.findViewById(ResourceIds.llIndicator);
		((ViewGroup.MarginLayoutParams) indicatorLayout.getLayoutParams()).bottomMargin += AppInfo.getNavigationBarHeight(getActivity());
		pager = parent.findViewById(ResourceIds.vp);
		pager.setAdapter(new PromotionsAdapter());
		pager.addOnPageChangeListener(this);
		swipeRefresh = parent.findViewById(ResourceIds.srl);
		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh.setColorSchemeResources(ColorRes.refresh_1, ColorRes.refresh_2, ColorRes.refresh_3, ColorRes.refresh_4);
		Action.LIST_PROMOTIONS.track();
	}

	@Override
	public boolean hidesToolbar()
	{
		return true;
	}

	@Override
	public boolean usesTabletLayout()
	{
		return false;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// ignore
	}

	@Override
	public void onPageSelected(int position)
	{
		selectedIndex = position;
		// indicator
		for (int i = 0; i < indicatorLayout.getChildCount(); i++)
			indicatorLayout.getChildAt(i).setSelected(i == position);
		// The bounds check covers the placeholder case. With no posts, position 0 has no post to
		// track or preload.
		if (-1 < position && position < posts.size())
		{
			Post post = posts.get(position);
			PostHelper.trackView(post);
			PostHelper.preloadDealUrl(post, getActivity());
		}
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
		// ignore
	}
}

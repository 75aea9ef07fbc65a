/*
 * Shows the user's bonus deals as a paginated list or grid, where each row loads an image and
 * shows a title and an optional subtitle. A page request builds a BonusDealsRequest through
 * flushPendingLoad and runs it with Api.execute and a BonusDealsCallback. The callback sorts the
 * result, passes it to the base list, and then replaces the bonus deals stored in ContentDao.
 * getEmptyItems returns those stored deals. The initial load is deferred, rows are highlightable,
 * and the detail screen is MY_BONUS_DEAL_DETAILS.
 */
package de.calbezo.app.posts;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.IntegerRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds;

import com.octo.android.robospice.request.SpiceRequest;

import de.calbezo.app.base.PaginatedListMaster;
import de.calbezo.app.base.RecyclerCallback;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.App;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.model.MyBonusDeal;
import de.calbezo.core.api.request.BonusDealsRequest;
import de.calbezo.core.api.types.BonusDealList;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.ImageLoader;
import de.calbezo.core.ui.base.IScreen;
import de.calbezo.core.ui.fragment.RecyclerScreenFragment;

import java.util.Collections;
import java.util.List;

public class MyBonusDealsList extends PaginatedListMaster<MyBonusDeal>
{
	/**
	 * Binds one deal row. On tablets in list mode it also sets the layout weight of the content
	 * area and the divider for the current orientation.
	 */
	private class BonusDealViewHolder extends ItemViewHolder
	{
		private final ImageView image;
		private final View progress;
		private final TextView title;
		private final TextView subtitle;
		private final LinearLayout.LayoutParams contentParams;
		private final LinearLayout.LayoutParams dividerParams;
		private final View content;

		private BonusDealViewHolder(View itemView)
		{
			super(itemView);
			this.image = itemView.findViewById(ResourceIds.ivImage);
			this.progress = itemView.findViewById(ResourceIds.progress);
			this.title = itemView.findViewById(ResourceIds.tvTitle);
			this.subtitle = itemView.findViewById(ResourceIds.tvSubtitle);
			this.content = itemView.findViewById(ResourceIds.rlContent);
			// Weight handling is only turned on for a tablet in list mode whose layout has the
			// content view. When this stays null, bindItem skips all weight work.
			this.contentParams = isTablet() && !isGridMode() && content != null ? (LinearLayout.LayoutParams) content.getLayoutParams() : null;
			View divider = itemView.findViewById(ResourceIds.vDivider);
			// The divider is only adjusted together with the content. A layout without a divider
			// still gets its content weight set.
			this.dividerParams = contentParams != null && divider != null ? (LinearLayout.LayoutParams) divider.getLayoutParams() : null;
		}

		@Override
		public void bindItem(int position, MyBonusDeal item)
		{
			//noinspection ConstantConditions
			ImageLoader.loadImage(item.getDisplayImage(), image, progress, 0, getRecyclerView());
			// The weight comes from the integer resource and is one higher in portrait. For
			// example, a resource value of 2 gives a weight of 2 in landscape and 3 in portrait.
			if (contentParams != null)
			{
				int weight = AppInfo.getResources().getInteger(IntegerRes.list_item_content_weight);
				if (!isLandscape())
					weight++;
				// The weights and the relayout request are only changed when the value differs, so
				// rows that are already right cause no extra layout pass.
				if (contentParams.weight != weight)
				{
					contentParams.weight = weight;
					if (dividerParams != null)
						dividerParams.weight = weight;
					content.getParent().requestLayout();
				}
			}
			title.setText(item.getTitle());
			subtitle.setText(item.getSubTitle());
			// TextUtils.isEmpty treats both null and "" as empty, so a missing subtitle removes
			// its row space instead of leaving a blank line.
			subtitle.setVisibility(TextUtils.isEmpty(item.getSubTitle()) ? View.GONE : View.VISIBLE);
		}
	}

	private class BonusDealsCallback extends RecyclerCallback<MyBonusDeal, BonusDealList>
	{
		public BonusDealsCallback(RecyclerScreenFragment<MyBonusDeal> target)
		{
			super(target);
		}

		@Override
		public void onSuccess(BonusDealList result)
		{
            // A null response is replaced with an empty list, so the sort and the storage steps
            // below always get a list.
            if (result == null)
                result = new BonusDealList();
            // The comparator subtracts the first id from the second, so deals with larger ids come
            // first.
            Collections.sort(result, (o1, o2) -> (int) (o2.getId() - o1.getId()));
			super.onSuccess(result);
            // The stored deals are cleared before the new result is saved, so the cache holds only
            // this response and not a merge with earlier ones.
            ContentDao.clearBonusDeals();
            ContentDao.storeBonusDeals("my_bonus_deals", result);
		}
	}

	@Override
	protected ItemViewHolder createViewHolder(View view, int viewType)
	{
		return new BonusDealViewHolder(view);
	}

	protected void fetchBonusDeals(SpiceRequest<BonusDealList> cached)
	{
		Api.execute(cached, new BonusDealsCallback(this));
	}

	@Override
	public List<MyBonusDeal> getEmptyItems()
	{
		return ContentDao.getBonusDeals();
	}

	@Override
	public IScreen getDetailScreen()
	{
		return Screen.MY_BONUS_DEAL_DETAILS;
	}

	protected SpiceRequest<BonusDealList> flushPendingLoad()
	{
		return new BonusDealsRequest(App.which());
	}

	@Override
	protected void requestPage(boolean force)
	{
		// The refresh indicator is shown before the request starts, and every page request fetches
		// the full list again.
		showRefresh();
		fetchBonusDeals(flushPendingLoad());
	}

	@Override
	protected boolean isInitialLoadDeferred()
	{
		return true;
	}

	@Override
	protected boolean isHighlightEnabled()
	{
		return true;
	}

	@Override
	protected int getLayoutId(int viewType)
	{
		return isGridMode() ? LayoutRes.item_bonus_deal_grid : LayoutRes.item_bonus_deal;
	}
}

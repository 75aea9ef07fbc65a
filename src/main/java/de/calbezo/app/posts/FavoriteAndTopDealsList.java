/*
 * Shows the favorites, then the top deals, in one item list. topDeals holds the tail separately so
 * the boundary can be computed. requestData first syncs favorites with the server for logged-in
 * users of the flavor that checks App.MY_TOP_DEALS, logging in automatically when the user id is
 * unknown. It then polls until the toolbar is in use before fetching deals. replaceTopDeals swaps
 * the tail in place. setItems, appendItems, addItem and removeItem keep the deals at the end and
 * send adapter notifications that match.
 */
package de.calbezo.app.posts;

import android.content.Intent;
import android.view.View;

import app.resources.IntegerRes;
import app.resources.LayoutRes;
import app.resources.StringResources;

import de.calbezo.core.api.Api;
import de.calbezo.core.api.App;
import de.calbezo.core.api.Callback;
import de.calbezo.core.api.CategoryMapper;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.dao.FilterManager;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.request.PostListRequest;
import de.calbezo.core.api.request.SyncFavoritesRequest;
import de.calbezo.core.api.types.IdList;
import de.calbezo.core.api.types.PostList;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLogger;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.fragment.ScreenFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Favorites followed by top deals in one items list. getFavoriteCount() returns the boundary, which
 * is the number of favorites.
 */
public class FavoriteAndTopDealsList extends FavoritesPosts {
    /**
     * Must match the last topDeals.size() entries of getItems(), because getFavoriteCount
     * subtracts its size.
     */
    private List<Post> topDeals = new ArrayList<>();

    private void requestTopDeals() {
        Api.execute(new PostListRequest(1,
                        AppInfo.getResources().getInteger(IntegerRes.max_top_deals),
                        false,
                        FilterManager.getExcludedCategoryIds("top_deals"),
                        CategoryMapper.toPostType("top_deals")),
                new Callback<PostList>() {
                    @Override
                    protected void beforeFailure(com.octo.android.robospice.persistence.exception.SpiceException exception) {
                        // On failure the cached deals fill the tail instead.
                        replaceTopDeals(ContentDao.getPosts("top_deals"));
                    }

                    @Override
                    public void onSuccess(PostList importList) {
                        ContentDao.storePosts("top_deals", importList);
                        replaceTopDeals(importList);
                        onCacheKeyChanged("top_deals");
                    }
                });
    }

    @Override
    protected void requestData() {
        if (App.is(App.MY_TOP_DEALS) && AccountManager.isLoggedIn()) {
            // A user id of 0 or less means the account is not resolved yet. The method returns
            // early and tries again after auto-login, so top deals are requested only on that
            // later pass. If login fails the list shows empty items.
            if (AccountManager.getUserId() <= 0) {
                AccountManager.autoLogin(getActivity(), false,
                        new AccountManager.AccountCallback() {
                            @Override
                            public boolean shouldShowSuccess() {
                                requestData();
                                return true;
                            }

                            @Override
                            public boolean shouldShowFailure() {
                                setItems(getEmptyItems());
                                return true;
                            }
                        });
                return;
            } else {
                // Sends the local favorite ids and saves the list the server returns before
                // loading. On failure the list loads anyway.
                Api.execute(new SyncFavoritesRequest(ContentDao.getFavoriteIds(getCacheKey())),
                        new Callback<IdList>(getActivity(), -1) {
                            @Override
                            protected void beforeFailure(com.octo.android.robospice.persistence.exception.SpiceException exception) {
                                FavoriteAndTopDealsList.super.requestData();
                            }

                            @Override
                            public void onSuccess(IdList importList) {
                                ContentDao.saveFavorites(importList, getCacheKey());
                                FavoriteAndTopDealsList.super.requestData();
                            }
                        });
            }
        } else {
            super.requestData();
        }

        // Checks every 50 ms while the fragment is active but not using the toolbar. Once it uses
        // the toolbar the deals are requested; if the fragment becomes inactive, polling stops.
        ScreenFragment.createMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (isActive() && !usesToolbar()) {
                    ScreenFragment.createMainHandler().postDelayed(this, 50);
                } else if (isActive()) {
                    requestTopDeals();
                }
            }
        });
    }

    @Override
    protected List<Post> getFavoritePosts() {
        if (getItems().isEmpty()) {
            return new ArrayList<>();
        } else {
            int index = getFavoriteCount();
            if (index > 0) {
                try {
                    // Returns a sublist view of the leading favorites. Any exception is logged and
                    // an empty list is returned.
                    return getItems().subList(0, index);
                } catch (Exception e) {
                    AppLogger.logErrorThrowable(e);
                }
            }

            return new ArrayList<>();
        }
    }

    @Override
    protected int getFavoriteCount() {
        // For example, 7 items with 3 deals gives 4 favorites.
        return getItems().size() - topDeals.size();
    }

    @Override
    protected synchronized void handleEvent(AppEvent event, Intent intent) {
        switch (event) {
            case LOGIN:
                // LOGIN is handled here and never reaches super. An inactive screen resets to
                // empty items, and an active one using the toolbar refreshes.
                if (!isActive()) {
                    setItems(getEmptyItems());
                    return;
                } else if (usesToolbar()) {
                    onRefresh();
                }
                return;

            default:
                super.handleEvent(event, intent);
        }
    }

    @Override
    protected boolean isCacheExpired() {
        // Also counts as expired when the store has no "top_deals" entry at all.
        return super.isCacheExpired() || !ContentDao.getStore().posts.containsKey("top_deals");
    }

    @Override
    public List<Post> getEmptyItems() {
        // Runs 200 ms later. A stale cache fetches deals. Otherwise, if the list holds no deals
        // (the favorite count equals the list size), the deals are filled from the cache.
        ScreenFragment.createMainHandler().postDelayed(() -> {
            if (isActive() && usesToolbar()) {
                if (isCacheExpired("top_deals")) {
                    requestTopDeals();
                } else {
                    if (getFavoriteCount() == getItems().size()) {
                        replaceTopDeals(ContentDao.getPosts("top_deals"));
                    }
                }
            }
        }, 200);

        return super.getEmptyItems();
    }

    @Override
    protected int getLayoutId(int viewType) {
        switch (viewType) {
            case -3:
                // getHeaderCount adds this row only when there are no favorites, and then it shows
                // the empty layout.
                return getFavoriteCount() > 0 ? LayoutRes.item_blank : LayoutRes.item_empty;

            default:
                return super.getLayoutId(viewType);
        }
    }

    @Override
    protected int getHeaderCount() {
        return getFavoriteCount() > 0 ? 0 : 1;
    }

    @Override
    protected boolean isSectionHeader(int index) {
        // The section header falls on the first deal, right after the last favorite.
        return index == getFavoriteCount();
    }

    @Override
    protected boolean isNearEnd(int index) {
        // True from the last favorite onward. For example, with 4 favorites this holds for index 3
        // and above.
        return getFavoriteCount() > 0
                && getFavoriteCount() - 1 <= index;
    }

    @Override
    protected String getPostTitle(int state) {
        return AppInfo.getResources().getString(StringResources.editorial_favorites);
    }

    /**
     * Removes every item from the boundary onward and appends the new deals, then notifies. For
     * example, with 4 favorites and 3 deals replaced by 5: 3 rows change from the boundary and 2
     * are inserted after them.
     */
    private synchronized void replaceTopDeals(List<Post> topDealList) {
        int listSize = getItems().size(),
                dealSize = topDeals.size();
        int index = getFavoriteCount();
        for (ListIterator<Post> iterator = getItems().listIterator(index); iterator.hasNext(); ) {
            iterator.next();
            iterator.remove();
        }
        // topDeals now refers to the caller's list itself.
        topDeals = topDealList;
        getItems().addAll(topDeals);
        // If the list was empty before, the whole adapter is refreshed and the default item
        // selected instead of sending range notifications.
        if (listSize == 0) {
            refreshAdapter();
        } else if (getAdapter() != null && !getRecyclerView().isComputingLayout()) {
            // In grid mode the rows before the boundary are also rebound, starting one span count
            // back and clamped at 0. For example, index 5 with span count 2 starts at 3.
            if (isGridMode() && index > 0) {
                int gridIndex = index - getSpanCount();
                if (gridIndex < 0) {
                    gridIndex = 0;
                }
                getAdapter().notifyItemRangeChanged(gridIndex, index - 1);
            }
            getAdapter().notifyItemRangeChanged(toAdapterPosition(index), Math.min(dealSize, topDeals.size()));
            if (dealSize < topDeals.size()) {
                getAdapter().notifyItemRangeInserted(toAdapterPosition(index + dealSize), topDeals.size() - dealSize);
            } else if (dealSize > topDeals.size()) {
                getAdapter().notifyItemRangeRemoved(toAdapterPosition(index + topDeals.size()), dealSize - topDeals.size());
            }
        }

        if (listSize == 0) {
            selectDefault();
        }
        // When the selection did not move, the activity is asked to refresh the details it shows.
        if (isSameIndex()) {
            dispatchEventToActivity(AppEvent.REFRESH_DETAILS);
        }
        hideRefresh();
    }

    @Override
    protected Post removeItem(int index) {
        // When the last favorite goes, getHeaderCount switches from 0 to 1. The row count stays
        // the same, so position 0 is notified as changed, not removed.
        if (getFavoriteCount() == 1) {
            Post post = getItems().remove(0);

            if (getAdapter() != null && !getRecyclerView().isComputingLayout()) {
                getAdapter().notifyItemChanged(toAdapterPosition(0));
            }

            return post;
        } else {
            return super.removeItem(index);
        }
    }

    @Override
    protected ItemViewHolder createViewHolder(View v, int viewType) {
        switch (viewType) {
            case -3:
                return getFavoriteCount() > 0 ?
                        new BlankViewHolder(v) :
                        new EmptyViewHolder(v);

            default:
                return super.createViewHolder(v, viewType);
        }
    }

    @Override
    public synchronized void setItems(List<Post> importList) {
        // Adds the held deals to the end of the caller's list before storing it, which changes
        // importList itself.
        importList.addAll(topDeals);
        super.setItems(importList);
    }

    @Override
    public synchronized void appendItems(List<Post> importPostList, boolean allPostsLoaded) {
        int index = getFavoriteCount();
        // With favorites present, new posts go right before the boundary. The previous last
        // favorite is rebound, and in grid mode the span index cache is invalidated.
        if (index > 0) {
            getItems().addAll(index, importPostList);
            if (getAdapter() != null && !getRecyclerView().isComputingLayout()) {
                getAdapter().notifyItemRangeInserted(toAdapterPosition(index), importPostList.size());
                getAdapter().notifyItemChanged(toAdapterPosition(index - 1));
            }
            if (isGridMode()) {
                getSpanSizeLookup().invalidateSpanIndexCache();
            }
            if (isSameIndex()) {
                dispatchEventToActivity(AppEvent.REFRESH_DETAILS);
            }
        } else {
            // With no favorites the layout is recreated and setItems rebuilds the list, adding the
            // deals again.
            recreateLayout();
            setItems(importPostList);
            if (isSameIndex()) {
                dispatchEventToActivity(AppEvent.REFRESH_DETAILS);
            }
            selectDefault();
        }
    }

    @Override
    protected void addItem(int index, Post post) {
        // The first favorite takes the place of the header row, so position 0 is notified as
        // changed, mirroring removeItem.
        if (getFavoriteCount() == 0) {
            getItems().add(0, post);
            if (getAdapter() != null && !getRecyclerView().isComputingLayout()) {
                getAdapter().notifyItemChanged(toAdapterPosition(0));
            }
        } else {
            super.addItem(index, post);
        }
    }

    @Override
    protected boolean shouldShowEmptyView() {
        // The header row shows the empty state, so the base class's empty view is never used.
        return false;
    }
}

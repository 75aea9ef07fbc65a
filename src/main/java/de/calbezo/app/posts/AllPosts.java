/*
 * Shows a swipeable carousel of top deals above the regular post list, and either one can supply
 * the post shown in the details pane. requestTopDeals fetches the deals and caches them under
 * "top_deals". refreshViews and updateFilters then match the page indicator dots, the pager
 * position and the details pane to the deals. From onStart a handler task moves the pager every
 * five seconds until a swipe, tap, long press or opening search clears autoScrollEnabled. The
 * carousel sits outside the RecyclerView: a ghost header row takes the pager's height, and the
 * container is shifted by the list's scroll offset so it seems to scroll with the list.
 */
package de.calbezo.app.posts;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.resources.IntegerRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.App;
import de.calbezo.core.api.Callback;
import de.calbezo.core.api.CategoryMapper;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.dao.FilterManager;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.request.PostListRequest;
import de.calbezo.core.api.types.PostList;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLogger;
import de.calbezo.core.base.OneShotLayoutListener;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.fragment.ScreenFragment;
import de.calbezo.core.ui.view.WrapContentViewPager;

import java.util.ArrayList;
import java.util.List;

public class AllPosts extends PostsList implements ViewPager.OnPageChangeListener, WrapContentViewPager.OnMeasuredListener {
    private static final int AUTO_SCROLL_DELAY_MS = 5000;
    private ViewGroup topDealsContainer, indicatorContainer;
    private WrapContentViewPager pager;
    private List<Post> topDeals = new ArrayList<>();
    private int currentPage;
    /**
     * suppressPageEvents is true only while the code itself calls setCurrentItem, so
     * onPageSelected can tell those page changes from user swipes.
     */
    private boolean autoScrollEnabled = true, suppressPageEvents;
    private Handler handler;
    private final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            // If the fragment is inactive or the activity is not resumed, the task does not post
            // itself again, so auto-scroll stays stopped until the next onStart posts it.
            if (autoScrollEnabled && isActive() && getActivity() != null && getToolbarActivity().isResumed()) {
                suppressPageEvents = true;
                // Wraps to the first page after the last one: with 3 deals, page 2 goes to 0. With
                // no deals, size - 1 is -1, so the target is 0.
                pager.setCurrentItem(currentPage < topDeals.size() - 1 ? currentPage + 1 : 0);
                suppressPageEvents = false;
                // Posting itself again creates the repeating five-second loop, which ends once
                // autoScrollEnabled is false.
                if (autoScrollEnabled) {
                    handler.postDelayed(this, AUTO_SCROLL_DELAY_MS);
                }
            }
        }
    };

    @Override
    public Screen getScreen() {
        return Screen.HOME;
    }

    @Override
    public String getTrackingName() {
        return "All Posts";
    }

    @Override
    public void onDestroyView() {
        // handler is null if onStart never ran or auto-scroll was already off. Removing the task
        // keeps it from touching the pager after the views are gone.
        if (handler != null) {
            handler.removeCallbacks(autoScrollTask);
        }
        super.onDestroyView();
    }

    private void requestTopDeals() {
        // New deals always start the carousel at the first page.
        currentPage = 0;
        Api.execute(new PostListRequest(1,
                        AppInfo.getResources().getInteger(IntegerRes.max_top_deals),
                        true,
                        FilterManager.getExcludedCategoryIds("top_deals"),
                        CategoryMapper.toPostType("top_deals")),
                new Callback<PostList>() {
                    @Override
                    protected void beforeFailure(com.octo.android.robospice.persistence.exception.SpiceException exception) {
                        // When the request fails, cached deals are shown, because refreshViews
                        // falls back to ContentDao when topDeals is empty.
                        refreshViews();
                    }

                    @Override
                    public void onSuccess(PostList importList) {
                        // Clears the old cached deals before storing the new list, so entries
                        // missing from the response do not stay in the cache.
                        ContentDao.removePosts("top_deals");
                        ContentDao.storePosts("top_deals", importList);
                        onCacheKeyChanged("top_deals");
                        topDeals.clear();
                        topDeals.addAll(importList);

                        refreshViews();
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        updateFilters();
        if (autoScrollEnabled) {
            handler = ScreenFragment.createMainHandler();
            handler.postDelayed(autoScrollTask, AUTO_SCROLL_DELAY_MS);
        }
    }

    /**
     * Despite the name, this syncs the carousel. It makes the dot count equal the deal count: with
     * 5 deals and 3 dots it inflates 2 more, and with 2 deals it removes the first dot. It then
     * restores the pager page and refreshes the pager adapter and layout.
     */
    private void updateFilters() {
        if (!topDeals.isEmpty()) {
            // add is true only when no dots existed yet. onPageSelected is then called by hand so
            // the current dot is marked; otherwise only a real page change would mark it.
            boolean add = indicatorContainer.getChildCount() == 0;
            while (topDeals.size() < indicatorContainer.getChildCount()) {
                indicatorContainer.removeViewAt(0);
            }
            while (topDeals.size() > indicatorContainer.getChildCount()) {
                getLayoutInflater().inflate(LayoutRes.item_indicator, indicatorContainer);
            }
            suppressPageEvents = true;
            if (add) {
                onPageSelected(currentPage);
            }
            try {
                pager.setCurrentItem(currentPage);
            } catch (Exception e) {
                AppLogger.logWarningThrowable(e);
            }
            suppressPageEvents = false;
        }
        // Together with getItemPosition returning POSITION_NONE, this makes the pager rebuild
        // every page from the current topDeals.
        if (pager.getAdapter() != null) {
            if (isActive()) {
                pager.getAdapter().notifyDataSetChanged();
            }
        }
        pager.requestLayout();
        // With no list item selected, the details pane follows the current top deal, and details
        // are loaded only in landscape.
        if (getAdjustedIndex() < 0) {
            showSelectedDetails(isLandscape(), null);
        }
    }

    @Override
    public List<Post> getEmptyItems() {
        // A stale cache triggers a network fetch. Otherwise the carousel is rebuilt from memory or
        // the cache.
        if (isCacheExpired("top_deals")) {
            requestTopDeals();
        } else {
            refreshViews();
        }

        return super.getEmptyItems();
    }

    @Override
    protected void requestData() {
        requestTopDeals();
        super.requestData();
    }

    private void refreshViews() {
        if (topDeals.isEmpty()) {
            // Falls back to the cached deals when none are held in memory. This replaces the
            // topDeals reference with the list ContentDao returns.
            topDeals = ContentDao.getPosts("top_deals");
        }
        hideRefresh();
        getRecyclerView().setEnabled(true);
        updateFilters();
        selectDefault();
        showSelectedDetails(isLandscape(), null);
    }

    @Override
    protected int getLayoutRes() {
        return LayoutRes.fragment_all_posts;
    }

    @Override
    protected int getLayoutId(int viewType) {
        switch (viewType) {
            // View type -3 is the header row. Its ghost layout only reserves space for the
            // carousel.
            case -3:
                return LayoutRes.item_ghost;

            default:
                return super.getLayoutId(viewType);
        }
    }

    @Override
    protected int getHeaderCount() {
        return 1;
    }

    @Override
    public void onMeasured() {
        if (getAdapter() != null && !getRecyclerView().isComputingLayout()) {
            getAdapter().notifyItemChanged(0);
        }
        topDealsContainer.setTranslationY(-getRecyclerView().computeVerticalScrollOffset());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getAdjustedIndex() < 0 || isLandscape()) {
            showSelectedDetails(isLandscape(), null);
        }
    }

    @Override
    protected com.octo.android.robospice.request.SpiceRequest<PostList> createPostRequest(int page) {
        // Requests 15 posts per page and adds a category string chosen by the app flavor.
        return new PostListRequest(page,
                15,
                false,
                getFilterIds(),
                CategoryMapper.toPostType(getCacheKey()),
                App.is(App.HOLIDAY_GURU) ? "travel_magazine" : "magazin");
    }

    @Override
    protected int getDefaultIndex() {
        // -1 means no list row is selected, so the carousel's current deal counts as the
        // selection.
        return -1;
    }

    @Override
    public Screen getDetailScreen() {
        return Screen.POST_DETAILS;
    }

    @Override
    protected ItemViewHolder createViewHolder(View view, int viewType) {
        switch (viewType) {
            case -3:
                return new GhostViewHolder(view);

            default:
                return super.createViewHolder(view, viewType);
        }
    }

    @Override
    public boolean hidesToolbar() {
        return true;
    }

    @Override
    public String getDefaultListKey() {
        return "all_posts";
    }

    @Override
    public void showSelectedDetails(boolean loadDetails, View rawList) {
        // An index beyond the list falls back to -1. For example, with 10 items and an adjusted
        // index of 12, the current top deal is used.
        int index = getItems().size() > getAdjustedIndex() ? getAdjustedIndex() : getDefaultIndex();
        applySelection(index, false);
        Intent intent = new Intent();
        long itemId = 0;
        // A negative index selects the current deal and tags the intent with "top_deals". A valid
        // index selects the list post under the list's cache key. Otherwise itemId stays 0 and the
        // intent has no extras.
        if (index < 0 && currentPage < topDeals.size()) {
            itemId = getItemId(topDeals.get(currentPage));
            intent.putExtra("text", "top_deals");
            intent.putExtra("item", itemId);
        } else if (-1 < index && index < getItems().size()) {
            itemId = getItemId(getItems().get(index));
            intent.putExtra("text", getCacheKey());
            intent.putExtra("item", itemId);
        }

        if (loadDetails && isAllowed(itemId)) {
            dispatchEvent(AppEvent.LOAD_DETAILS, intent);
        }
    }

    @Override
    protected boolean flushPendingLoad() {
        return false;
    }

    @Override
    protected synchronized void handleEvent(AppEvent event, Intent intent) {
        switch (event) {
            case SELECT_DETAIL:
                String text = intent.getStringExtra("text");
                int oldIndex = intent.getIntExtra("index", -1);
                // A null text or the list's own cache key means a list row; any other key means
                // the index is a carousel page. Before the pager has an adapter, the page is only
                // stored, and updateFilters applies it later.
                if (text == null || text.equals(getCacheKey())) {
                    selectAt(oldIndex, !isLandscape());
                } else if (pager == null || pager.getAdapter() == null) {
                    currentPage = oldIndex;
                } else {
                    pager.setCurrentItem(oldIndex);
                }
                break;

            case ORIENTATION_CHANGE_LAYOUT_DONE:
                updateFilters();
                break;

            case SEARCH_OPEN:
                // Opening search turns auto-scroll off for the rest of this fragment's life,
                // because no shown code turns it back on.
                autoScrollEnabled = false;
                break;

            default:
                super.handleEvent(event, intent);
        }
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        topDealsContainer = rootView.findViewById(ResourceIds.flTopDeals);
        indicatorContainer = rootView.findViewById(ResourceIds.llIndicator);
        pager = rootView.findViewById(ResourceIds.vp);
        pager.setOnMeasuredListener(this);
        pager.setAdapter(new PostPagerAdapter());
        pager.addOnPageChangeListener(this);
        // Touches land on the RecyclerView above the carousel area, so this listener passes them
        // on to the pager and to a gesture detector.
        getRecyclerView().setOnTouchListener(new GestureListener());
        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int visibility;
                // The container follows the scroll only while the ghost row is on screen, and it
                // is hidden once row 0 scrolls away.
                if (getLinearLayoutManager().findFirstVisibleItemPosition() == 0) {
                    topDealsContainer.setTranslationY(-recyclerView.computeVerticalScrollOffset());
                    visibility = View.VISIBLE;
                } else {
                    visibility = View.GONE;
                }
                if (topDealsContainer.getVisibility() != visibility) {
                    topDealsContainer.setVisibility(visibility);
                }
            }
        });

        Action.LIST_HOME.track(isGridMode() ? "grid" : "list");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Any page change the code did not start counts as a user swipe and stops auto-scroll.
        if (!suppressPageEvents) {
            autoScrollEnabled = false;
        }
        currentPage = position;
        for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
            indicatorContainer.getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Idle reports loading finished and settling reports content ready; the dragging state is
        // ignored.
        if (isActive()) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    getToolbarActivity().onFinishedLoading();
                    break;

                case ViewPager.SCROLL_STATE_SETTLING:
                    getToolbarActivity().onContentReady();
                    break;
            }
        }
    }

    private class PostPagerAdapter extends ScreenFragment.PagerAdapter {
        @Override
        public int getCount() {
            // While there are no deals the pager still has one placeholder page, so it is never
            // empty.
            return topDeals.isEmpty() ? 1 : topDeals.size();
        }

        @Override
        public Fragment getItem(int position) {
            return topDeals.isEmpty() ?
                    Screen.PAGE_PLACEHOLDER.create() :
                    Screen.PAGE_TOP_DEAL.create().setItemId(topDeals.get(position).getId());
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    private class GhostViewHolder extends BlankViewHolder {
        @Override
        public void onBind(final int position) {
            // Copies the pager height into the spacer row. If the pager is not laid out yet, it
            // waits until the pager has a positive height and then binds again.
            if (pager.getHeight() > 0) {
                itemView.getLayoutParams().height = pager.getHeight();
                getRecyclerView().requestLayout();
            } else {
                new OneShotLayoutListener(pager) {
                    @Override
                    protected boolean shouldHandleLayout() {
                        return pager.getHeight() > 0;
                    }

                    @Override
                    protected void runOnLayout() {
                        onBind(position);
                    }
                };
            }
        }

        private GhostViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
        private final GestureDetectorCompat gestureDetector;

        private GestureListener() {
            gestureDetector = new GestureDetectorCompat(getActivity(), this);
        }

        @Override
        public void onLongPress(MotionEvent event) {
            autoScrollEnabled = false;
            try {
                // Besides the bounds check, an IndexOutOfBoundsException is caught and logged, so
                // a long press never crashes. The press opens the menu for the deal on screen.
                if (topDeals != null
                        && !topDeals.isEmpty()
                        && currentPage < topDeals.size())
                    showPostMenu(topDeals.get(currentPage), pager);
            } catch (IndexOutOfBoundsException e) {
                AppLogger.logErrorThrowable(e);
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            autoScrollEnabled = false;
            // Index -1 makes the item click refer to the carousel's current deal, not a list row.
            onItemClick(pager, -1);
            return true;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The gesture detector sees every event first. The pager calls are joined with &&, so
            // a later call runs only if the earlier one returned true, and onTouch returns true
            // only when all three do.
            gestureDetector.onTouchEvent(event);
            return pager.dispatchTouchEvent(event) &&
                    pager.onInterceptTouchEvent(event) &&
                    pager.onTouchEvent(event);
        }
    }
}

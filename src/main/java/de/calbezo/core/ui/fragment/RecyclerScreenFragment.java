package de.calbezo.core.ui.fragment;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.res.ColorResources;
import app.res.DimenResources;
import app.res.LayoutIds;
import app.res.ResourceIds2;
import app.res.StringResources;

import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLogger;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.base.ImageLoader;
import de.calbezo.core.base.OneShotLayoutListener;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.base.Config;
import de.calbezo.core.ui.base.ScreenNavigator;
import de.calbezo.core.ui.base.ToolbarActivity;
import de.calbezo.core.ui.view.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen fragment that contains lists (swipe to refresh is included)
 */
public abstract class RecyclerScreenFragment<T> extends ScreenFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Built-in row types are zero or negative. Types -1, -4 and -5 are always intercepted in
     * onCreateViewHolder, and -3 and -2 are intercepted when there are no headers or footers, so
     * layout types handed to getLayoutId should avoid them.
     */
    public static final int TYPE_ITEM = 0,
            TYPE_EMPTY = -1,
            TYPE_FOOTER = -2,
            TYPE_HEADER = -3,
            TYPE_BLANK = -4,
            TYPE_PAGING_PROGRESS = -5;

    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager.SpanSizeLookup spanSizeLookup;
    private RecyclerView.SmoothScroller smoothScroller;
    private RecyclerView.Adapter adapter;
    private List<T> items;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean pagingInProgress = false;
    private long cacheTime;

    @Override
    protected void initViews(View view) {
        // The swipe refresh layout is optional and every use is null-checked. The recycler view is
        // used without a check.
        swipeRefreshLayout = view.findViewById(ResourceIds2.srl);
        if (getSwipeRefreshLayout() != null) {
            getSwipeRefreshLayout().setOnRefreshListener(this);
            getSwipeRefreshLayout().setProgressViewOffset(false, 0, ToolbarActivity.getActionBarSize());
            getSwipeRefreshLayout().setColorSchemeResources(ColorResources.refresh_1,
                    ColorResources.refresh_2, ColorResources.refresh_3, ColorResources.refresh_4);
        }
        recyclerView = view.findViewById(ResourceIds2.rv);
        getRecyclerView().setLayoutManager(createLayoutManager());
        getRecyclerView().setItemAnimator(new DefaultItemAnimator());
        getRecyclerView().addOnScrollListener(new ScrollListener());
        // An existing adapter is kept when the views are recreated, so its items and state
        // survive.
        if (adapter == null)
            adapter = createAdapter();
        getRecyclerView().setAdapter(adapter);
        getRecyclerView().addItemDecoration(new SpacingDecoration());
        // In grid mode the list gets horizontal grid padding. BlankViewHolder applies the same
        // value as negative margins so full-width rows still reach the edges.
        int horizontalPadding = isGridMode() ? AppInfo.getResources().getDimensionPixelSize(DimenResources.grid_padding) : 0;
        int bottomPadding = isBottomPaddingEnabled() ? AppInfo.getNavigationBarHeight(getActivity()) : 0;
        getRecyclerView().setPadding(horizontalPadding, 0, horizontalPadding, bottomPadding);
        getRecyclerView().getItemAnimator().setChangeDuration(0L);
        getRecyclerView().setItemViewCacheSize(15);
        getRecyclerView().setHasFixedSize(true);
    }

    public final void refresh() {
        // Does nothing while the fragment is inactive.
        if (isActive())
            startLoading();
    }

    /**
     * Starts loading of content cache time will be reset
     */
    protected final void startLoading() {
        // The cache time is set before requestData so that data arriving synchronously already
        // sees the new value.
        setCacheTime(getCacheDuration());
        requestData();
    }

    @Override
    public void onRefresh() {
        startLoading();
    }

    protected final void showRefresh() {
        setRefreshing(true);
    }

    public final void hideRefresh() {
        // Hiding is skipped when inactive, while showRefresh has no such check.
        if (isActive())
            setRefreshing(false);
    }

    @Override
    public void onPause() {
        // The indicator is stopped before the superclass runs, and only if a swipe refresh layout
        // exists.
        if (getSwipeRefreshLayout() != null) {
            setRefreshing(false);
            getSwipeRefreshLayout().clearAnimation();
        }
        super.onPause();
    }

    /**
     * Shows the paging indicator at the end of the list
     */
    protected void showPagingIndicator() {
        // The flag changes before the count is read, so getItemCount() already includes the paging
        // row.
        pagingInProgress = true;
        getAdapter().notifyItemInserted(getAdapter().getItemCount() - 1);
    }

    /**
     * Create and return a new adapter with proper view holder
     */
    protected RecyclerView.Adapter<ItemViewHolder> createAdapter() {
        return new ItemAdapter();
    }

    public String getCacheKey() {
        // Classes with the same simple name share a cache key.
        return getClass().getSimpleName();
    }

    protected int getHeaderType(int relativePosition) {
        return TYPE_HEADER;
    }

    /**
     * Returns the view type of the footer at the given position after the data items.
     */
    protected int getItemType(int position) {
        return TYPE_FOOTER;
    }

    protected int getSpanCount() {
        return 1;
    }

    /**
     * Called when the hosts cacheKey changed
     */
    protected void onCacheKeyChanged(String cacheKey) {
    }

    public final void notifyCacheKeyChanged() {
        onCacheKeyChanged(getCacheKey());
    }

    protected boolean isGridMode() {
        return getSpanCount() > 1;
    }

    protected void onItemClick(View view, final int position) {
    }

    protected void onItemLongClick(View view, final int position) {
    }

    protected void onEmptyActionClick() {
    }

    /**
     * It returns the {@link ItemViewHolder} which is used in {@link #createAdapter()}
     * to bind the data to a holder.
     *
     * @param layoutType is the type of the view layout
     */
    protected abstract ItemViewHolder createViewHolder(View view, int layoutType);

    /**
     * Returns the layout type for the view holder. This is used to inflate the layout with {@link #getLayoutInflater()}.
     *
     * @return can be any layout id
     */
    protected abstract int getLayoutId(int layoutType);

    /**
     * Inserts a new item to the list which triggers an add animation
     */
    protected void addItem(int position, T item) {
        addOrRemoveItem(position, item);
    }

    /**
     * This removes the item at the given position and displays a remove animation
     */
    protected T removeItem(int position) {
        // Removes the item at the position and returns it, or returns null if the position is out
        // of range.
        return addOrRemoveItem(position, null);
    }

    /**
     * An adapter for lists.
     */
    protected class ItemAdapter extends BaseAdapter<ItemViewHolder> {

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            if (type == TYPE_EMPTY)
                return new EmptyViewHolder(getLayoutInflater().inflate(getEmptyLayoutId(), parent, false));
            // A header or footer type while its count is 0 gets a blank row instead of a subclass
            // holder.
            if (TYPE_BLANK == type || (TYPE_HEADER == type && 0 == getHeaderCount())
                    || (TYPE_FOOTER == type && 0 == getFooterCount()))
                return new BlankViewHolder(getLayoutInflater().inflate(LayoutIds.item_blank, parent, false));
            if (TYPE_PAGING_PROGRESS == type) {
                return new PagingViewHolder(getLayoutInflater().inflate(LayoutIds.item_paging_in_progress, parent, false));
            }
            return RecyclerScreenFragment.this.createViewHolder(getLayoutInflater().inflate(getLayoutId(type), parent, false), type);
        }

        @Override
        public void onViewRecycled(ItemViewHolder holder) {
            holder.onRecycled();
            super.onViewRecycled(holder);
        }


        @Override
        public void onBindViewHolder(ItemViewHolder holder, int relativePosition) {
            int position = toDataPosition(relativePosition);
            // Only clickable holders read getItems(). Blank, empty and paging holders are built
            // non-clickable, so they get onBind with the adapter position instead.
            if (holder.isClickable()) {
                T item = getItems().get(position);
                if (item != null)
                    holder.bindItem(position, item);
                else
                    holder.onBind(relativePosition);
            } else
                holder.onBind(relativePosition);
        }
    }

    /**
     * Called to load the list content, e.g. on refresh or when the cache expired.
     * Implementors should call {@link #setItems(List)} after having retrieved the data.
     * <p>
     * {@link #refreshAdapter()} must be called after changes have been made on {@link #getItems()}
     */
    protected abstract void requestData();

    /**
     * Items shown instead when the list is empty; by default none.
     *
     * @return the data which should be displayed when the list was empty
     */
    public List<T> getEmptyItems() {
        return new ArrayList<>();
    }

    /**
     * Sub classes may override this if they do not want an empty view.
     * If a text should be displayed you should override {@link #getNoEntriesTextId()}.
     */
    protected boolean shouldShowEmptyView() {
        return true;
    }

    /**
     * Whether the navigation bar height is applied as bottom padding of the list.
     */
    protected boolean isBottomPaddingEnabled() {
        return false;
    }

    /**
     * @return cacheTime used by startLoading, resolved for {@link #getCacheKey()}
     */
    protected long getCacheDuration() {
        return getCacheDuration(getCacheKey());
    }

    /**
     * @return cacheDuration in ms for the given cacheKey.
     */
    protected long getCacheDuration(String cacheKey) {
        return 0L;
    }

    protected boolean isCacheExpired(String cacheKey) {
        long currentTimeMillis = System.currentTimeMillis();
        long duration = getCacheDuration(cacheKey);
        Config.ListCacheResolver resolver = Config.listCacheResolver;
        // Expired once the current time exceeds the per-key duration plus the resolver's duration
        // for that key, or AppUtils.CACHE_DURATION when no resolver is set.
        return currentTimeMillis > duration
                + (resolver != null ? resolver.getCacheDuration(cacheKey) : AppUtils.CACHE_DURATION);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // If expired, refresh only loads while the fragment is active. An empty list gets the
            // empty items so the empty view or placeholders show. Exceptions are logged and not
            // rethrown.
            if (this.isCacheExpired()) {
                refresh();
            } else if (this.getItems().isEmpty()) {
                setItems(this.getEmptyItems());
            } else {
                refreshAdapter();
            }
        } catch (Exception e) {
            AppLogger.logErrorThrowable(e);
        }
    }

    /**
     * @see #isCacheExpired(String)
     */
    protected boolean isCacheExpired() {
        return isCacheExpired(this.getCacheKey());
    }

    /**
     * Creates the linear or grid layout manager together with the smooth scroller
     * and, in grid mode, the span size lookup.
     */
    protected RecyclerView.LayoutManager createLayoutManager() {
        // A new scroller is made with every layout manager, and both manager variants use it for
        // smoothScrollToPosition.
        smoothScroller = new SnapScroller();
        if (isGridMode()) {
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), getSpanCount()) {

                @Override
                public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                    getSmoothScroller().setTargetPosition(position);
                    startSmoothScroll(getSmoothScroller());
                }

                @Override
                public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                    try {
                        // The listed layout exceptions are logged as warnings and swallowed,
                        // leaving this layout pass incomplete instead of crashing.
                        super.onLayoutChildren(recycler, state);
                    } catch (IllegalStateException | IllegalArgumentException | IndexOutOfBoundsException e) {
                        AppLogger.logWarningThrowable(e);
                    }
                }
            };
            spanSizeLookup = new SpanLookup();
            getSpanSizeLookup().setSpanIndexCacheEnabled(true);
            layoutManager.setSpanSizeLookup(getSpanSizeLookup());
            // GridLayoutManager extends LinearLayoutManager, so one field serves both modes.
            linearLayoutManager = layoutManager;
        } else {
            linearLayoutManager = new LinearLayoutManager(getActivity()) {
                @Override
                public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                    getSmoothScroller().setTargetPosition(position);
                    startSmoothScroll(getSmoothScroller());
                }

                @Override
                public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                    try {
                        super.onLayoutChildren(recycler, state);
                    } catch (IllegalStateException | IllegalArgumentException | IndexOutOfBoundsException e) {
                        AppLogger.logWarningThrowable(e);
                    }
                }
            };
        }
        return linearLayoutManager;
    }

    /**
     * Sets up the layout manager and if necessary the size lookup. If isCreateAdapter is true the adapter is recreated
     * and attached to the list view again.
     *
     * @param isCreateAdapter whether or not the adapter should be recreated
     */
    protected final void initLayout(boolean isCreateAdapter) {
        int lastFirstItem = -1;
        try {
            // Falls back to the second call when the first gives -1. If swapping the layout
            // manager throws, the error is logged and the old scroll position is dropped.
            lastFirstItem = getLinearLayoutManager().findFirstCompletelyVisibleItemPosition();
            if (lastFirstItem == -1)
                lastFirstItem = getLinearLayoutManager().findFirstVisibleItemPosition();
            getRecyclerView().setLayoutManager(createLayoutManager());
        } catch (Exception e) {
            AppLogger.logErrorThrowable(e);
        }
        if (isCreateAdapter) {
            this.adapter = createAdapter();
            getRecyclerView().setAdapter(adapter);
        }
        refreshAdapter();
        // Position 0 needs no restore because a new layout starts at the top.
        if (lastFirstItem > 0) {
            int scrollOffset = AppInfo.getResources().getDimensionPixelSize(DimenResources.recreate_layout_manager_scroll_offset);
            getLinearLayoutManager().scrollToPositionWithOffset(lastFirstItem, scrollOffset);
        }
    }

    /** Builds the layout manager again, e.g. after the grid setting changed. */
    public final void recreateLayout() {
        initLayout(false);
    }

    @Override
    public void scrollToTop() {
        if (getRecyclerView() != null) {
            getRecyclerView().smoothScrollToPosition(0);
        }
    }

    /**
     * @return List of objects used for this adapter
     */
    public final synchronized List<T> getItems() {
        // Created lazily, so callers never get null.
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    /**
     * Shows or hides the refresh indicator of the swipeRefreshLayout.
     *
     * @param displayRefresh whether the refresh indicator should be shown
     */
    protected synchronized void setRefreshing(boolean displayRefresh) {
        if (getSwipeRefreshLayout() != null) {
            getSwipeRefreshLayout().setRefreshing(displayRefresh);
            // Showing the indicator also triggers ScreenNavigator.pulseTransition().
            if (displayRefresh) {
                ScreenNavigator.pulseTransition();
            }
        }
    }

    protected final SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    protected final RecyclerView getRecyclerView() {
        return recyclerView;
    }

    protected final LinearLayoutManager getLinearLayoutManager() {
        return linearLayoutManager;
    }

    protected final GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return spanSizeLookup;
    }

    protected final RecyclerView.SmoothScroller getSmoothScroller() {
        return smoothScroller;
    }

    protected final RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    /**
     * Hides the indicator that paging is in progress
     */
    public void hidePagingIndicator() {
        // The flag is cleared first, so getItemCount() no longer includes the paging row and
        // equals the row's former position.
        pagingInProgress = false;
        getAdapter().notifyItemRemoved(getAdapter().getItemCount());
    }

    /**
     * True while neither a refresh nor paging is in progress.
     */
    @Override
    public final boolean usesToolbar() {
        return getSwipeRefreshLayout() == null || !getSwipeRefreshLayout().isRefreshing() && !pagingInProgress;
    }

    /**
     * Notifies the adapter.
     * This should always be called when something in {@link #getItems()} changed or
     * changes should be made visible to the user interface.
     */
    protected void refreshAdapter() {
        // Returns without notifying when there is no adapter or the layout is being computed.
        // Exceptions are logged.
        if (getAdapter() == null || getRecyclerView().isComputingLayout()) {
            return;
        }
        try {
            getAdapter().notifyDataSetChanged();
        } catch (Exception e) {
            AppLogger.logErrorThrowable(e);
        }
    }

    /**
     * A class to calculate the resolved SpanSize means how many places it takes in the grid of
     * the RecyclerView, so that a section header always starts a new row.
     */
    private class SpanLookup extends GridLayoutManager.SpanSizeLookup {

        @Override
        public int getSpanSize(int position) {
            int relativePosition = toDataPosition(position);
            // Data positions below zero or past the list belong to headers, footers, the empty
            // view or the paging row, and null items are placeholders; all of these take the full
            // row.
            if (relativePosition < 0 || getItems().size() <= relativePosition || getItems().get(relativePosition) == null) {// LOAD MORE, HEADER or FOOTER
                return getSpanCount();
            }
            // When the next item is a section header, this item is widened to fill the rest of its
            // row so the header starts a new one. With 3 columns and a header at index 2, item 1
            // sits in column 1 and spans 3 - 1 = 2.
            if (getSpanCount() > 1 && relativePosition < getItems().size() - 1 && isSectionHeader(relativePosition + 1)) {
                int corRow = 0, sectionEnd = 0;
                // Replays the rows from the start of the list, adding the cells left empty by each
                // earlier section break. This makes each call linear in the position.
                for (int positionInList = 0; positionInList <= relativePosition; positionInList++) {
                    // calculate how many positions in grid would be used until this point when sections break new rows
                    corRow = (positionInList + sectionEnd) % getSpanCount();
                    // calculate how many positions in grid were unusable because of section breaks in a row
                    if (corRow < getSpanCount() - 1 && positionInList < relativePosition && isSectionHeader(positionInList + 1)) {
                        // check how many positions are left in one row
                        sectionEnd += getSpanCount() - 1 - corRow;
                    }
                }
                return getSpanCount() - corRow;
            }
            return 1;
        }
    }

    /**
     * We achieve item spacing by using ItemDecoration to allow section headers to have top padding.
     * Moreover, the right offset keeps the next section header from shifting to the right.
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {

        private final int spacing = getItemSpacing();

        @Override
        public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
            int adapterPosition = parent.getChildAdapterPosition(view);
            int position = toDataPosition(adapterPosition);
            if (-1 < position && position < getItems().size()) {
                // vertical padding for section headers
                int spanSize = 0;
                if (RecyclerScreenFragment.this.isSectionHeader(position))
                    spanSize = getSpacingForPosition(position);
                if (getSpanCount() > 1) { // group multiple columns in one row
                    int corRow = getSpanSizeLookup().getSpanIndex(adapterPosition, getSpanCount());
                    // walk back over the previous positions to look for a section header
                    for (int nextPosition = position - 1;
                         spanSize == 0 && nextPosition > -1
                                 && getSpanSizeLookup().getSpanIndex(toAdapterPosition(nextPosition), getSpanCount()) != corRow;
                         nextPosition--) {
                        if (RecyclerScreenFragment.this.isSectionHeader(nextPosition)) {
                            spanSize = getSpacingForPosition(position);
                        }
                    }
                    if (corRow < getSpanCount() - 1 && position < getItems().size() - 1
                            && RecyclerScreenFragment.this.isSectionHeader(position + 1)) {
                        // calculates individual item width in grid (nested grid)
                        int gridContentWidth = getRecyclerView().getWidth() - getRecyclerView().getPaddingLeft() - getRecyclerView().getPaddingRight();
                        // assure that the next section header does not shift to the right
                        rect.right = gridContentWidth - (corRow + 1) * gridContentWidth / getSpanCount();
                    }
                }
                // Section header spacing wins. Otherwise, only the first getSpanCount() data
                // positions get the plain item spacing.
                rect.top = spanSize == 0 && position < getSpanCount() ? spacing : spanSize;
            }
        }
    }

    /**
     * A ViewHolder which handles onClick as well as onLongClick and forwards them to
     * {@link #onItemClick(View, int)} and {@link #onItemLongClick(View, int)}.
     */
    public abstract class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private final boolean clickable;

        /**
         * Default constructor with clickable = true
         */
        protected ItemViewHolder(View itemView) {
            this(itemView, true);
        }

        private ItemViewHolder(View itemView, boolean clickable) {
            super(itemView);
            this.clickable = clickable;
            if (isClickable()) {
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }
        }

        /**
         * Return whether this holder should be equipped with listeners for onClick and onLongClick
         */
        public boolean isClickable() {
            return clickable;
        }

        protected final int getDataPosition() {
            return toDataPosition(this.getAdapterPosition());
        }

        /**
         * Called when the item is bound to this holder.
         * If everything required is already bound this can be empty!
         *
         * @param position the position in {@link #getItems()} of the bound data item
         */
        public abstract void bindItem(int position, T item);

        /**
         * Called when onBindViewHolder() was called on the adapter and the view is not clickable. If it is clickable
         * {@link #bindItem(int, Object)} will be called if item not null.
         *
         * @param position position of the item, since it has no data item it only needs the position
         */
        public void onBind(int position) {
        }

        /**
         * Called when the holder is to be recycled.
         */
        public void onRecycled() {
        }

        @Override
        public void onClick(View v) {
            dispatchClick(v, false);
        }

        @Override
        public boolean onLongClick(View v) {
            dispatchClick(v, true);
            // Long clicks are always reported as consumed, so no regular click follows them.
            return true;
        }

        private void dispatchClick(View view, boolean isLongClick) {
            int currentPosition = this.getAdapterPosition();
            if (getAdapter() != null && currentPosition > -1 && currentPosition < getAdapter().getItemCount()) {
                int position = getDataPosition();
                if (getRecyclerView().getChildViewHolder(view).getLayoutPosition() != RecyclerView.NO_POSITION
                        && position >= -getHeaderCount() && position < getItems().size() + getFooterCount()) {
                    if (isLongClick) {
                        onItemLongClick(view, position);
                    } else {
                        onItemClick(view, getDataPosition());
                    }
                }
            }
        }
    }

    /**
     * View holder of the empty list layout, with an optional button that triggers {@link #onEmptyActionClick()}.
     */
    public final class EmptyViewHolder extends BlankViewHolder {

        private final TextView noEntriesText;
        private final TextView noEntriesSubText;
        private final Button goToSettingsButton;

        public EmptyViewHolder(View view) {
            super(view);
            noEntriesText = view.findViewById(ResourceIds2.tvNoEntries);
            noEntriesSubText = view.findViewById(ResourceIds2.tvNoEntriesSub);
            goToSettingsButton = view.findViewById(ResourceIds2.btGoToSettings);
        }

        @Override
        public void onBind(int position) {
            // While a refresh or paging is running, the text is cleared so "no entries" does not
            // show during loading.
            if (RecyclerScreenFragment.this.usesToolbar()) {
                noEntriesText.setText(getNoEntriesTextId());
                // -1 from getNoEntriesSubTextId means no subtext, and the view is hidden.
                if (getNoEntriesSubTextId() != -1) {
                    noEntriesSubText.setText(getNoEntriesSubTextId());
                    noEntriesSubText.setVisibility(View.VISIBLE);
                } else
                    noEntriesSubText.setVisibility(View.GONE);
                // The action button is optional in the empty layout.
                if (goToSettingsButton != null)
                    goToSettingsButton.setOnClickListener(view -> onEmptyActionClick());
            } else {
                noEntriesText.setText(null);
            }

        }
    }

    public class BlankViewHolder extends ItemViewHolder {

        private final ViewGroup.MarginLayoutParams layoutParams;

        public BlankViewHolder(View view) {
            super(view, false);
            // This relies on the view having margin layout params, which inflating with the parent
            // supplies.
            layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        }

        @Override
        public void onBind(int position) {
            int margin = isGridMode() ? (-AppInfo.getResources().getDimensionPixelSize(DimenResources.grid_padding)) : 0;
            layoutParams.leftMargin = margin;
            layoutParams.rightMargin = margin;
            itemView.requestLayout();
        }

        @Override
        public void bindItem(int position, T item) {
        }
    }

    protected final class PagingViewHolder extends BlankViewHolder {
        public PagingViewHolder(View view) {
            super(view);
        }
    }

    protected int getSpacingForPosition(int position) {
        // 44 dp scaled by the user scale factor. At density 2 and scale 1 this is 88 px.
        return (int) (44 * AppInfo.getResources().getDisplayMetrics().density * Preferences.getScaleFactor());
    }

    /**
     * Top spacing of items in the first row that are not below a section header.
     * By default, the return value is 0 (no spacing).
     */
    protected int getItemSpacing() {
        return 0;
    }

    /**
     * Determines if item in specific position is section header.
     * Section header will be preceded by a top offset of getSpacingForPosition(int).
     * By default, this flag is set to false to all positions.
     *
     * @param position position in adapter (relative position to real data)
     * @return true if item in specified position is a section header
     */
    protected boolean isSectionHeader(int position) {
        return false;
    }

    /**
     * Pauses image loading while the list is dragged and resumes it when the list is idle.
     */
    private class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // On an unmetered connection every state takes the first branch, so the dragging
            // branch runs only on metered connections.
            if (newState == RecyclerView.SCROLL_STATE_IDLE || AppUtils.isUnmeteredConnection(getActivity())) {
                ImageLoader.getPicasso().resumeTag(recyclerView);
            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                ImageLoader.getPicasso().pauseTag(recyclerView);
            }
        }
    }

    /**
     * Smooth scroller used by the layout manager; it keeps the target view clear of the
     * toolbar activity's bottom offset.
     *
     * @see #createLayoutManager()
     */
    protected final class SnapScroller extends LinearSmoothScroller {

        public SnapScroller() {
            super(getActivity());
        }

        @Override
        public int calculateDyToMakeVisible(View viewToSnap, int snapPreference) {
            // Without a layout manager, or when it cannot scroll vertically, no scroll distance is
            // applied.
            if (!(getLayoutManager() != null && getLayoutManager().canScrollVertically())) {
                return 0;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) viewToSnap.getLayoutParams();
            int viewTop = getLayoutManager().getDecoratedTop(viewToSnap) - lp.topMargin;
            int viewBottom = getLayoutManager().getDecoratedBottom(viewToSnap) + lp.bottomMargin;
            int viewStart = getLayoutManager().getPaddingTop();
            int viewEnd = getLayoutManager().getHeight() - getLayoutManager().getPaddingBottom();
            if (!isActive())
                return calculateDtToFit(viewTop, viewBottom, viewStart, viewEnd, snapPreference);
            // Only while active is the toolbar activity's bottom offset removed from the end, so
            // the target stops above it.
            viewEnd -= getToolbarActivity().getBottomOffset();
            return calculateDtToFit(viewTop, viewBottom, viewStart, viewEnd, snapPreference);
        }
    }

    /**
     * Adapter base that counts the header, footer, empty view and paging indicator next to the data items.
     */
    protected abstract class BaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

        /**
         * @return how many items the data contains including the empty view
         */
        private int getDataCount() {
            // The empty view counts as one data row, which is why position 0 is treated as the
            // empty row when the list is empty.
            int offset = (RecyclerScreenFragment.this.getItems().isEmpty() && shouldShowEmptyView()) ? 1 : 0;
            return RecyclerScreenFragment.this.getItems().size() + offset;
        }

        @Override
        public int getItemCount() {
            return getDataCount() + getHeaderCount()
                    + getFooterCount() + RecyclerScreenFragment.this.getPagingCount();
        }

        @Override
        // item type is one of the TYPE_* constants or the type from getDataItemType(int)
        public int getItemViewType(int relativePosition) {
            int position = RecyclerScreenFragment.this.toDataPosition(relativePosition);
            if ((position == 0) && shouldShowEmptyView() && RecyclerScreenFragment.this.getItems().isEmpty()) {
                return TYPE_EMPTY;
            }
            if (position < 0) {
                return RecyclerScreenFragment.this.getHeaderType(relativePosition);
            }
            if (position >= getDataCount() && RecyclerScreenFragment.this.pagingInProgress) {
                return TYPE_PAGING_PROGRESS;
            }
            if (position >= getDataCount() && relativePosition < getItemCount()) {
                // Footer types receive their index after the data rows, and with the empty view
                // shown that count includes its row.
                return RecyclerScreenFragment.this.getItemType(relativePosition - getDataCount());
            }
            // Only real items reach getDataItemType; null items become blank rows.
            if (position >= getDataCount() || RecyclerScreenFragment.this.getItems().get(position) == null) {
                // the position might be greater than the data count when recycler view has more entries than the data adapter
                return TYPE_BLANK;
            }
            return RecyclerScreenFragment.this.getDataItemType(position);
        }
    }

    /**
     * The paging row adds at most one row at the end.
     */
    private int getPagingCount() {
        return pagingInProgress ? 1 : 0;
    }

    protected int getHeaderCount() {
        return 0;
    }

    protected int getFooterCount() {
        return 0;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // rebuild the layout and adapter once the recycler view is laid out again
        new OneShotLayoutListener(getRecyclerView()) {
            @Override
            protected boolean shouldHandleLayout() {
                return !isActive() || getToolbarActivity().isBrandingEnabled();
            }

            @Override
            protected void runOnLayout() {
                // By the time layout runs, the fragment may no longer be active or have a view.
                if (isActive() && getRecyclerView() != null) {
                    initLayout(true);
                    refreshAdapter();
                }
            }
        };
    }

    protected int getNoEntriesTextId() {
        return StringResources.no_entries;
    }

    protected int getNoEntriesSubTextId() {
        return -1;
    }

    protected int getEmptyLayoutId() {
        return LayoutIds.item_empty;
    }

    /**
     * This method must return the correct data type when using getDataPosition() and getItem(int)
     *
     * @param relativePosition is the data position
     * @return the type of the data item for the given position. By default TYPE_ITEM
     */
    protected int getDataItemType(int relativePosition) {
        return TYPE_ITEM;
    }

    protected final void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    /**
     * @return cache time in ms when this list should be refreshed (used with the current time)
     */
    protected final long getCacheTime() {
        // Zero or negative means no cache time was set and is treated as never.
        return cacheTime > 0 ? cacheTime : Long.MAX_VALUE;
    }

    /**
     * With 2 headers, adapter position 0 maps to data position -2 and adapter position 2 maps to
     * data position 0.
     */
    protected final int toDataPosition(int position) {
        return position - getHeaderCount();
    }

    protected final int toAdapterPosition(int realPosition) {
        return realPosition + getHeaderCount();
    }

    /**
     * The given list's elements are copied into the fragment's own list, so later changes to the
     * argument are not seen. Null just clears. If the result is empty, non-empty empty items are
     * set in one recursive call, which ends because that list is no longer empty.
     */
    public synchronized void setItems(List<T> items) {
        synchronized (getItems()) {
            getItems().clear();
            if (items != null)
                getItems().addAll(items);
            refreshAdapter();
        }
        if (getItems().isEmpty()) {
            List<T> empty = getEmptyItems();
            if (empty != null && !empty.isEmpty())
                setItems(empty);
        }
    }

    /**
     * A null objectToInsert means removal, so null can never be inserted. An out-of-range removal
     * returns null and changes nothing. An out-of-range insert is appended, so on a list of 5 an
     * insert at 9 lands at 5.
     */
    private T addOrRemoveItem(int position, T objectToInsert) {
        boolean isRemove = objectToInsert == null;
        if (isRemove && (position < 0 || getItems().size() <= position))
            return null;
        if (!isRemove && (position < 0 || getItems().size() < position)) {
            position = getItems().size();
        }
        // The adapter position is taken before the list changes, so it stays the position of the
        // affected row.
        int positionInAdapter = toAdapterPosition(position);
        if (!isRemove) {
            getItems().add(position, objectToInsert);
        }
        // A header within the next getSpanCount() items changes the span sizes of the rows around
        // it, so a single-row notification is not enough and the whole adapter is refreshed. For
        // removals this scan runs before the item is removed, so it sees the old indices.
        boolean spanRebuild = false;
        if (getSpanCount() > 1 && position < getItems().size() - 1) {
            for (int i = position + 1; i < getItems().size() && i <= getSpanCount() + position; i++) {
                if (isSectionHeader(i)) {
                    spanRebuild = true;
                    break;
                }
            }
        }
        if (isRemove) {
            objectToInsert = getItems().remove(position);
        }
        if (spanRebuild) {
            refreshAdapter();
        } else if (getAdapter() != null && !getRecyclerView().isComputingLayout()) {
            List<T> currentItems = getItems();
            // When a removal empties the list or an insert adds the first item, the row at this
            // adapter position switches between the empty view (if shown) and a data item. It
            // therefore takes the single-position notifyItemChanged path instead of insert or remove.
            int sizeCheck = isRemove ? (currentItems.isEmpty() ? 1 : 0) : (currentItems.size() == 1 ? 1 : 0);
            if (sizeCheck == 1) {
                getAdapter().notifyItemChanged(positionInAdapter);
            } else {
                if (isRemove) {
                    getAdapter().notifyItemRemoved(positionInAdapter);
                } else {
                    getAdapter().notifyItemInserted(positionInAdapter);
                }
            }
            if (getSpanCount() > 1) {
                getSpanSizeLookup().invalidateSpanIndexCache();
            }
        }
        return objectToInsert;
    }

}

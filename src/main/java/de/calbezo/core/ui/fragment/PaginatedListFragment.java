/*
 * Loads list data page by page. requestData asks for a forced first page, and scrolling down or a
 * configuration change checks whether the last visible item has reached the end of the data and
 * then asks requestPage(false) for the next page. Subclasses deliver results through setItems,
 * which replaces the list, or appendItems, which adds items at the end or the front. The loading
 * flag blocks page requests: refreshList sets it, and setItems resets it unless
 * isInitialLoadDeferred returns true.
 */
package de.calbezo.core.ui.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutIds;

import de.calbezo.core.base.AppUtils;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.IScreen;

import java.util.ArrayList;
import java.util.List;

/**
 * Basis-Klasse, um Listendaten seitenweise zu laden
 */
public abstract class PaginatedListFragment<T> extends RecyclerScreenFragment<T> {
    @Override
    protected void requestData() {
        requestPage(true);
    }

    @Override
    protected int getLayoutRes() {
        return LayoutIds.fragment_list;
    }

    public void getPagingItemCount() {
        // The last visible adapter position is turned into a data position before the end check.
        int position = getLinearLayoutManager().findLastVisibleItemPosition();
        position = toDataPosition(position);
        maybeLoadNextPage(position);
    }

    protected String getDefaultListKey() {
        return null;
    }

    protected final boolean isLoading() {
        return loading;
    }

    public final void refreshList() {
        setLoading(true);
    }

    protected abstract void requestPage(boolean forceRefresh);

    @Override
    public synchronized void setItems(List<T> items) {
        if (items == null)
            items = new ArrayList<>();

        // With the default isInitialLoadDeferred() of false, delivering items clears the loading
        // flag.
        setLoading(isInitialLoadDeferred());

        super.setItems(items);
    }

    protected boolean isInitialLoadDeferred() {
        return false;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0)
                    getPagingItemCount();
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The cache key is the text argument, falling back to getDefaultListKey(), which may also
        // be null.
        listKey = getTextArg();
        if (listKey == null)
            listKey = getDefaultListKey();
        setCacheTime(getCacheDuration());
    }

    @Override
    public String getCacheKey() {
        return listKey;
    }

    protected void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getPagingItemCount();
    }

    @Override
    public IScreen getScreen() {
        return null;
    }

    protected final void maybeLoadNextPage(int position) {
        // Nothing is requested without a layout manager, while loading, during a request, or when
        // the fragment does not use the toolbar.
        if (getLinearLayoutManager() == null || isLoading() || loadingMore || !usesToolbar())
            return;

        if (!getItems().isEmpty() && isNearEnd(position) && AppUtils.isNetworkConnected(getActivity())) {
            // loadingMore guards only against a nested request while requestPage runs; it is
            // cleared as soon as that call returns.
            loadingMore = true;
            requestPage(false);
            loadingMore = false;
        }
    }

    protected boolean isNearEnd(int position) {
        // True once the last item is reached; for example, with 20 items, position 19 returns
        // true.
        return position >= getItems().size() - 1;
    }

    public synchronized void appendItems(List<T> items, boolean append) {
        int positionStart = getItems().size();
        if (append) {
            getItems().addAll(items);
        } else
            getItems().addAll(0, items);
        // The first items cause a full adapter refresh. Later ones are announced as an inserted
        // range: appending 10 to 20 items inserts at the adapter position for 20, and prepending
        // inserts at the position for 0. No notification is sent while the RecyclerView is
        // computing layout.
        if (positionStart == 0)
            refreshAdapter();
        else if (getAdapter() != null && !getRecyclerView().isComputingLayout())
            getAdapter().notifyItemRangeInserted(toAdapterPosition(append ? positionStart : 0), items.size());
    }

    @Override
    protected synchronized void handleEvent(AppEvent event, Intent intent) {
        switch (event) {
            case REFRESH_PAGE:
                startLoading();
                break;
            default:
                super.handleEvent(event, intent);
                break;
        }
    }

    @Override
    public String getTrackingName() {
        return null;
    }

    private boolean loading;
    private String listKey;
    private boolean loadingMore;
}

/*
 * Request callback for paginated lists that drives a `PaginatedListMaster` from a result or a
 * failure. A refresh callback replaces the list and may refresh or select details; a paging
 * callback appends results. On failure during a pending load with cached empty-state items, the
 * fallback message is suppressed and a refresh shows a copy of those items. Both paths end by
 * hiding the refresh or paging indicator that matches the mode.
 */
package de.calbezo.app.base;

import android.content.Intent;
import android.text.TextUtils;

import com.octo.android.robospice.persistence.exception.SpiceException;

import de.calbezo.core.api.Callback;
import de.calbezo.core.base.Timestamped;
import de.calbezo.core.ui.base.AppEvent;

import java.util.ArrayList;
import java.util.List;

public abstract class PaginationCallback<T extends Timestamped, LIST extends List<T>> extends Callback<LIST> {

    private final PaginatedListMaster<T> listMaster;
    /**
     * Fixed per instance; it decides between replace and append and which indicator is hidden.
     */
    private final boolean refresh;

    public PaginationCallback(PaginatedListMaster<T> listMaster, boolean refresh,
                              int fallbackMessageId) {
        // The activity is read from `listMaster` here, so `listMaster` must be non-null when
        // constructed.
        super(listMaster.getActivity(), fallbackMessageId);

        this.listMaster = listMaster;
        this.refresh = refresh;
    }

    @Override
    public void beforeFailure(SpiceException e) {
        List<T> cache = listMaster.getEmptyItems();

        if (listMaster.pendingLoad() && cache != null) {
            disableFallbackMessage();

            // `setItems` gets a new `ArrayList`, not the cached list object itself.
            List<T> items = new ArrayList<>(cache);

            if (isRefresh()) {
                listMaster.setItems(items);
            }
        }

        if (isRefresh()) {
            listMaster.hideRefresh();
        } else {
            listMaster.hidePagingIndicator();
        }
    }

    @Override
    public void onSuccess(LIST result) {
        // The size is taken before `handleResult`, which receives the same list and may change it.
        int initialSize = 0;

        if (result != null) {
            initialSize = result.size();
            handleResult(result);

            if (isRefresh()) {
                listMaster.recreateLayout();

                if (result.isEmpty()) {
                    listMaster.refreshList();
                }

                listMaster.setItems(result);

                String cache = listMaster.getCacheKey();

                // For search cache keys, details are shown only when a select is skipped and a
                // load is pending. Other keys refresh open details when a detail screen exists for
                // the same index. That refresh passes a null intent for "all_posts" and the cache
                // key under "text" otherwise.
                if (cache != null && cache.startsWith("search")) {
                    if (listMaster.skipNextSelect() && listMaster.pendingLoad()) {
                        listMaster.showSelectedDetails(true, null);
                    }
                } else {
                    if (listMaster.getDetailScreen() != null && listMaster.isSameIndex()) {
                        listMaster.dispatchEvent(AppEvent.REFRESH_DETAILS, TextUtils.equals(cache, "all_posts") ? null : new Intent().putExtra("text", cache));
                    }
                }

                listMaster.selectDefault();
            } else if (!result.isEmpty()) {
                listMaster.appendItems(result, true);

                // For example, a page of 10 items is appended and then `refreshList` is called,
                // while a page of 15 or more is only appended.
                if (initialSize < 15) {
                    listMaster.refreshList();
                }
            } else {
                listMaster.refreshList();
            }
        } else if (!isRefresh()) {
            // A null result refreshes the list only when paging; for a refresh it changes nothing
            // but the indicator below.
            listMaster.refreshList();
        }

        if (isRefresh()) {
            listMaster.hideRefresh();
        } else {
            listMaster.hidePagingIndicator();
        }

        // Only a non-empty refresh result counts as a completed refresh: the list's load time is
        // recorded, so a resume within the cache time keeps it.
        if (result != null && initialSize > 0 && isRefresh()) {
            listMaster.notifyCacheKeyChanged();
        }
    }

    /**
     * Called first with each non-null result, before any list update.
     */
    protected abstract void handleResult(LIST result);

    protected final boolean isRefresh() {
        return refresh;
    }
}

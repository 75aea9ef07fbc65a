/*
 * Shows the posts whose ids are saved as favorites for this cache key, loading them by id instead
 * of by category. Favorite changes arrive as REFRESH_FAVORITES events carrying the post id in
 * "item". Events queued before the fragment existed are picked up in onCreate and replayed in
 * onStart. The handler inserts or removes the single post in both the visible list and the
 * ContentDao store under the same cache key. It then moves the selection so the detail pane stays
 * on a matching entry.
 */
package de.calbezo.app.posts;

import android.content.Intent;
import android.os.Bundle;

import com.octo.android.robospice.request.SpiceRequest;

import de.calbezo.app.R;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.request.PostsByIdsRequest;
import de.calbezo.core.api.types.PostList;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.fragment.ScreenFragment;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Displays the posts whose ids are stored as favorites.
 */
public class FavoritesPosts extends PostsList {

    protected List<Post> getFavoritePosts() {
        return getItems();
    }

    protected int getFavoriteCount() {
        return getItems().size();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Iterator<Intent> iter = AppEvent.REFRESH_FAVORITES.handlePending();
        if (iter.hasNext()) {
            // A pending favorite change removes this key's lastPostUpdates entry before any load
            // runs.
            ContentDao.getStore().lastPostUpdates.remove(getCacheKey());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        final Iterator<Intent> iter = AppEvent.REFRESH_FAVORITES.handlePending();
        while (iter.hasNext()) {
            // Each queued intent goes through the normal event path, so it is handled exactly like
            // a live REFRESH_FAVORITES.
            dispatchEventWithIntent(AppEvent.REFRESH_FAVORITES, iter.next());
        }
    }

    @Override
    public void requestPage(final boolean refresh) {
        if (refresh) {
            // A refresh reloads the push flag ids before fetching.
            loadPushFlagIds();
        }
        // With no saved ids no request is sent: an empty PostList is stored under the key, the
        // layout is rebuilt for the no-favorites text, and the refresh indicator is hidden.
        if (ContentDao.getFavoriteIds(getCacheKey()).isEmpty()) {
            ContentDao.storePosts(getCacheKey(), new PostList());
            recreateLayout();
            hideRefresh();
        } else {
            // The page number comes from ContentDao.categoryPageCount, based on the number of
            // posts already shown.
            executeRequest(refresh, createPostRequest(ContentDao.categoryPageCount(getFavoriteCount(), refresh)));
        }
    }

    @Override
    protected int getNoEntriesTextId() {
        return R.string.no_favorites;
    }

    @Override
    protected SpiceRequest<PostList> createPostRequest(final int page) {
        // Fifteen posts per page, restricted to the favorite ids and the current filter ids.
        return new PostsByIdsRequest(page, 15, ContentDao.getFavoriteIds(getCacheKey()), getFilterIds());
    }

    @Override
    public Screen getScreen() {
        return Screen.PAGE_FAVORITES;
    }

    @Override
    protected boolean isSectionHeader(final int position) {
        return false;
    }

    @Override
    protected synchronized void handleEvent(final AppEvent event, final Intent data) {
        switch (event) {
            case REFRESH_FAVORITES:
                long favoriteId = 0L;
                if (data != null) {
                    favoriteId = data.getLongExtra("item", 0L);
                }
                // A missing extra or an id of 0 leaves the list unchanged.
                if (favoriteId > 0L) {
                    if (ContentDao.isFavorite(favoriteId, getCacheKey())) {
                        // A post already shown is not added twice.
                        for (final Post post : getFavoritePosts()) {
                            if (post.getId() == favoriteId) {
                                return;
                            }
                        }
                        final Post post = ContentDao.getPost(favoriteId);
                        if (!ContentDao.getStore().posts.containsKey(getCacheKey())) {
                            // Creates the store map for this key on first use, so the put below
                            // cannot hit null.
                            ContentDao.getStore().posts.put(getCacheKey(), new LinkedHashMap<Long, Post>());
                        }
                        ContentDao.getStore().posts.get(getCacheKey()).put(favoriteId, post);
                        // The insert position is the post's index in getEmptyItems().
                        final int indexOfEntry = getEmptyItems().indexOf(post);
                        addItem(indexOfEntry, post);
                        if (isSameIndex()) {
                            dispatchEventToActivity(AppEvent.REFRESH_DETAILS);
                        }
                        // Selection waits for the platform's short animation time, then selects
                        // and opens the inserted row.
                        ScreenFragment.createMainHandler().postDelayed(() -> {
                            applySelection(indexOfEntry, false);
                            notifySelectDetail(indexOfEntry);
                        }, AppInfo.getResources().getInteger(android.R.integer.config_shortAnimTime));
                    } else {
                        for (final Post entry : getFavoritePosts()) {
                            if (entry.getId() == favoriteId) {
                                final int indexOfEntry = getItems().indexOf(entry);
                                // Both indexes are read before removal, since removeItem shifts
                                // the entries that follow.
                                final int selectedIndex = getAdjustedIndex();
                                final int entryIndexOfEntry = getItems().indexOf(entry);
                                removeItem(entryIndexOfEntry);
                                final Map<Long, Post> storedPosts = ContentDao.getStore().posts.get(getCacheKey());
                                if (storedPosts != null) {
                                    storedPosts.remove(favoriteId);
                                }
                                if (isSameIndex()) {
                                    dispatchEventToActivity(AppEvent.REFRESH_DETAILS);
                                }
                                // keep the selection on the entry that moved into the removed position
                                if (indexOfEntry <= selectedIndex) {
                                    // Example: with entry 3 selected, removing entry 1 reselects
                                    // index 2, which now holds the same post. Removing the
                                    // selected entry itself moves to the one before it, and index
                                    // 0 stays 0.
                                    final int newIndex = selectedIndex > 0 ? selectedIndex - 1 : 0;
                                    ScreenFragment.createMainHandler().postDelayed(() -> {
                                        applySelection(newIndex, false);
                                        notifySelectDetail(newIndex);
                                    }, AppInfo.getResources().getInteger(android.R.integer.config_shortAnimTime));
                                }
                                // Only the first matching entry is removed.
                                break;
                            }
                        }
                    }
                }
                break;
            default:
                super.handleEvent(event, data);
                break;
        }
    }
}

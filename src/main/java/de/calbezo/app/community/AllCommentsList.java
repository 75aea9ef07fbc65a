/*
 * Shows the feed of recent comments from all posts and keeps them in the shared content store,
 * keyed by comment id. A refresh or scroll calls requestPage, which works out the page number from
 * how many comments are already cached and asks for 15 more. The callback empties the cache on an
 * initial load and then merges the results. Cache age is kept per tag in lastPostUpdates, and the
 * list also counts as expired while the comment map is empty. Type 0 rows use a holder that adds
 * the post title above the comment.
 */
package de.calbezo.app.community;

import android.view.View;
import android.widget.TextView;

import app.mobile.main.R;

import de.calbezo.app.base.PaginationCallback;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.model.Comment;
import de.calbezo.core.api.request.PostCommentsRequest;
import de.calbezo.core.api.types.CommentList;
import de.calbezo.core.ui.fragment.RecyclerScreenFragment;

import java.util.List;
import java.util.Map;

public class AllCommentsList extends CommentsList {

    @Override
    protected void requestData() {
        // A refresh always counts as an initial load, so the callback replaces the cached comments
        // rather than adding to them.
        requestPage(true);
    }

    @Override
    protected RecyclerScreenFragment<Comment>.ItemViewHolder createViewHolder(View itemView, int type) {
        switch (type) {
            case 0:
                // Only type 0 rows get the post title; source rows fall back to the parent holder
                // and show no title.
                return new TitleViewHolder(itemView);
            default:
                return super.createViewHolder(itemView, type);
        }
    }

    @Override
    protected boolean isCacheExpired() {
        // An empty store forces a fetch even when the stored timestamp is still within the cache
        // duration.
        return super.isCacheExpired() || ContentDao.getStore().comments.isEmpty();
    }

    @Override
    public List<Comment> getEmptyItems() {
        return ContentDao.getComments();
    }

    @Override
    protected final long getCacheDuration(String tag) {
        // A tag with no stored timestamp gives 0.
        Long time = ContentDao.getStore().lastPostUpdates.get(tag);
        return (time != null) ? time : 0;
    }

    @Override
    protected final void onCacheKeyChanged(String tag) {
        ContentDao.getStore().lastPostUpdates.put(tag, System.currentTimeMillis());
    }

    @Override
    protected void requestPage(boolean initial) {
        if (initial) {
            showRefresh();
        } else {
            showPagingIndicator();
        }
        Map comments = ContentDao.getStore().comments;
        // The page is derived from the current cache size, so the map must not be cleared before
        // this call; the clearing happens later, in the callback.
        int page = ContentDao.categoryPageCount(comments.size(), initial);
        Api.execute(new PostCommentsRequest(page, 15), new PaginationCallback<Comment, CommentList>(this, initial,
                R.string.app_error_comments) {
            @Override
            protected void handleResult(CommentList result) {
                // save comments to cache
                if (initial) comments.clear();
                // Comments are keyed by id, so a comment that arrives again on a later page
                // overwrites its entry instead of being added twice.
                for (Comment comment : result) {
                    comments.put(comment.getId(), comment);
                }
            }
        });
    }

    @Override
    public Screen getDetailScreen() {
        return Screen.POST_DETAILS;
    }

    @Override
    public Screen getScreen() {
        return Screen.PAGE_COMMENTS;
    }

    @Override
    protected boolean isHighlightEnabled() {
        return true;
    }

    @Override
    protected boolean shouldSelect(int position) {
        // Rows are never marked selected, even though highlighting is switched on above.
        return false;
    }

    private class TitleViewHolder extends ViewHolder {
        private final TextView titleView;

        private TitleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvTitle);
            // The title view is forced visible whatever its layout default, so every type 0 row in
            // this list shows the post title.
            titleView.setVisibility(View.VISIBLE);
        }

        @Override
        public void bindItem(int position, Comment item) {
            super.bindItem(position, item);
            titleView.setText(item.getPostTitle());
        }
    }
}

package de.calbezo.app.community;

import app.resources.StringResources;

import de.calbezo.core.api.model.Comment;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.types.CommentList;
import de.calbezo.core.base.AppLogger;

import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives one page of top-level comments fetched by PostCommentsList.fetchComments. With
 * overwriteExisting the page (the last one) updates comments already shown and adds new ones at
 * the end; otherwise it is an older page and goes in front of the shown comments.
 */
class CommentPageSubscriber extends DisposableSingleObserver<CommentList> {
    private final PostCommentsList fragment;
    private final int page;
    private final boolean overwriteExisting;
    private final boolean showMessage;

    CommentPageSubscriber(PostCommentsList fragment, int page, boolean overwriteExisting, boolean showMessage) {
        this.fragment = fragment;
        this.page = page;
        this.overwriteExisting = overwriteExisting;
        this.showMessage = showMessage;
    }

    @Override
    public void onSuccess(CommentList result) {
        AppLogger.logDebug("[CommentPageSubscriber] page " + page + ": " + result.size());
        fragment.loadingComments = false;
        fragment.loadingMore = false;
        Post post = fragment.post;
        if (post != null) {
            List<Comment> items = new ArrayList<>(fragment.getItems());
            List<Comment> added = new ArrayList<>();
            for (Comment comment : result) {
                int index = indexOf(items, comment.getId());
                if (index < 0) {
                    added.add(comment);
                } else if (overwriteExisting) {
                    items.set(index, comment);
                }
            }
            if (overwriteExisting || items.isEmpty()) {
                items.addAll(added);
                fragment.setItems(items);
            } else {
                fragment.appendItems(added, false);
                // The remembered position keeps pointing at the same comment.
                if (fragment.getOrCreateState().scrollPosition > -1) {
                    fragment.getOrCreateState().scrollPosition += added.size();
                }
            }
            // The cached comments are the shown top-level comments, without inline replies.
            CommentList comments = new CommentList();
            for (Comment comment : fragment.getItems()) {
                if (!comment.hasParent()) comments.add(comment);
            }
            post.setComments(comments);
        }
        fragment.hideRefresh();
    }

    @Override
    public void onError(Throwable e) {
        AppLogger.logErrorThrowable(e);
        fragment.loadingComments = false;
        fragment.loadingMore = false;
        fragment.hideRefresh();
        if (showMessage) {
            fragment.showMessageRes(StringResources.app_error_comments);
        }
    }

    private static int indexOf(List<Comment> comments, long id) {
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).getId() == id) return i;
        }
        return -1;
    }
}

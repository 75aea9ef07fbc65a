/*
 * Serves as a shared RxJava combiner that attaches an ImageUrls result to a CommentResult through
 * PostCommentsList.addImageUrls and returns that same comment object, now modified.
 */
package de.calbezo.app.community;

import de.calbezo.core.api.response.CommentResult;
import de.calbezo.core.api.response.ImageUrls;

import io.reactivex.functions.BiFunction;

/**
 * Merges image urls into a comment result.
 */
public final class CommentsMergeFunction implements BiFunction<CommentResult, ImageUrls, CommentResult> {

    public static final CommentsMergeFunction INSTANCE = new CommentsMergeFunction();

    private CommentsMergeFunction() {
    }

    @Override
    public final CommentResult apply(CommentResult commentResult, ImageUrls imageUrls) {
        PostCommentsList.addImageUrls(commentResult, imageUrls);
        return commentResult;
    }
}

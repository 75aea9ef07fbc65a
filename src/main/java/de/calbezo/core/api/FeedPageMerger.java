/*
 * Combines the two results of the Single.zip in getFeed: casts them to PostList and FixedContent,
 * has ListPaging insert the fixed posts for the stored page, and returns the same post list.
 */
package de.calbezo.core.api;

import de.calbezo.core.api.feedutil.ListPaging;
import de.calbezo.core.api.model.FixedContent;
import de.calbezo.core.api.types.PostList;

import io.reactivex.functions.BiFunction;

public final class FeedPageMerger implements BiFunction {

    private final int page;

    public FeedPageMerger(int page) {
        this.page = page;
    }

    @Override
    public Object apply(Object postList, Object fixedContent) {
        ListPaging.insertFixedContent((PostList) postList, ((FixedContent) fixedContent).getPosts(), page);
        return postList;
    }
}

package de.calbezo.core.api;

import de.calbezo.core.api.feedutil.ListPaging;
import de.calbezo.core.api.model.FixedContent;
import de.calbezo.core.api.types.PostList;

import io.reactivex.functions.BiFunction;

/**
 * The first argument must be a PostList and the second a FixedContent. The fixed posts are merged
 * into the PostList, which is returned.
 */
public final class FeedPageMerger implements BiFunction {

    private final int page;

    public FeedPageMerger(int page) {
        this.page = page;
    }

    @Override
    public Object apply(Object modelData, Object modelData2) {
        ListPaging.insertFixedContent((PostList) modelData, ((FixedContent) modelData2).getPosts(), page);
        return modelData;
    }
}

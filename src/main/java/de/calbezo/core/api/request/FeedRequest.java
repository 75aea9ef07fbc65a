/*
 * Post list request for the user's feed. It reuses PostListRequest's paging, status and include-id
 * handling and adds the account id, a hidden-category flag and a comma-joined tag list, all passed
 * to getFeed.
 */
package de.calbezo.core.api.request;

import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.types.PostList;

import java.util.List;

public class FeedRequest extends PostListRequest {

    /**
     * Read when the request object is created, not when it runs, so a user change in between is
     * not seen.
     */
    private final long accountId = AccountManager.getUserId();
    private final int includeHidden;
    private final String tagList;

    public FeedRequest(final int lPage,
                       final int lPerPageCount,
                       final boolean lPublished,
                       final boolean lIncludeHiddenCategories,
                       final List<String> lIncludeIds,
                       final List<String> lTagList) {
        // No sort or exclude values are passed, so sortBy and excludeIds stay null; getFeed does
        // not use them.
        super(lPage, lPerPageCount, lPublished, lIncludeIds);
        includeHidden = lIncludeHiddenCategories ? 1 : 0;
        // Null or empty lists become null rather than an empty string; for example ["a", "b"]
        // becomes "a,b".
        tagList = (lTagList != null && !lTagList.isEmpty()) ? join(lTagList, ',') : null;
    }

    @Override
    public PostList loadDataFromNetwork() {
        return getService().getFeed(accountId, includeHidden, includeIds, tagList, page, perPage, status);
    }
}

/*
 * Post list request for specific post ids. The ids are comma-joined at construction and sent with
 * the include ids and paging to the id-based getPosts overload.
 */
package de.calbezo.core.api.request;

import de.calbezo.core.api.types.PostList;

import java.util.List;

public class PostsByIdsRequest extends PostListRequest {

    private final String postIds;

    public PostsByIdsRequest(final int lPage,
                             final int lPerPageCount,
                             final List<Long> lPostIds,
                             final List<String> lIncludeIds) {
        super(lPage, lPerPageCount, false, lIncludeIds);
        // For example [3, 8] becomes "3,8", and null ids are skipped.
        postIds = join(lPostIds, ',');
    }

    @Override
    public PostList loadDataFromNetwork() {
        // Status, featured, sort and exclude values from the parent are not sent by this overload.
        return getService().getPosts(postIds, includeIds, page, perPage);
    }
}

/*
 * Post list request for a text search. It reuses the parent's paging and status and sends the
 * query string to searchPosts.
 */
package de.calbezo.core.api.request;

import de.calbezo.core.api.types.PostList;

public class SearchPostsRequest extends PostListRequest {
    private final String query;

    public SearchPostsRequest(final int lPage,
                              final int lPerPage,
                              final boolean lPublished,
                              final String lQuery) {
        // No include ids or sort values are given, so those parent fields stay null and
        // searchPosts does not use them.
        super(lPage, lPerPage, lPublished, null);
        query = lQuery;
    }

    @Override
    public PostList loadDataFromNetwork() {
        return getService().searchPosts(query, page, perPage, status);
    }
}

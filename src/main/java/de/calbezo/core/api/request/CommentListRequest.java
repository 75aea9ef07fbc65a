/*
 * Request for a page of comments on one post, with page, page size, sort string and filter fixed
 * at construction and passed unchanged to getComments.
 */
package de.calbezo.core.api.request;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import de.calbezo.core.api.MainApiService;
import de.calbezo.core.api.types.CommentList;

public class CommentListRequest extends RetrofitSpiceRequest<CommentList, MainApiService> {
    /**
     * Protected so PostCommentsRequest can reuse page and perPage with a different service call.
     */
    protected final int page;
    protected final String order;
    protected final String filter;
    protected final int perPage;
    protected final long postId;

    public CommentListRequest(final long lPostId,
                              final int lPage,
                              final int lPerPage,
                              final boolean lSortAmendingDate,
                              final String lFilter) {
        super(CommentList.class, MainApiService.class);
        postId = lPostId;
        page = lPage;
        perPage = lPerPage;
        // True gives "created_at"; false gives the same field with a leading minus.
        order = lSortAmendingDate
                ? "created_at"
                : "-created_at";
        filter = lFilter;
    }

    @Override
    public CommentList loadDataFromNetwork() {
        return getService().getComments(postId, page, perPage, order, filter);
    }
}

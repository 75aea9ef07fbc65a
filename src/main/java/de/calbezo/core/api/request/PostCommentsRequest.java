/*
 * Comment page request not tied to one post. The parent is built with post id 0, a false sort flag
 * and no filter, but only page and perPage reach getComments.
 */
package de.calbezo.core.api.request;

import de.calbezo.core.api.types.CommentList;

public class PostCommentsRequest extends CommentListRequest {
    public PostCommentsRequest(final int lPage, final int lPerPage) {
        super(0, lPage, lPerPage, false, null);
    }

    @Override
    public CommentList loadDataFromNetwork() {
        return getService().getComments(page, perPage);
    }
}

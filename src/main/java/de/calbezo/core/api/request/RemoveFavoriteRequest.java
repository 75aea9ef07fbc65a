/*
 * Authenticated request that removes a post from the user's favorites. Its body carries only the
 * session id set by prepareBody, and the post id and user id are passed as arguments.
 */
package de.calbezo.core.api.request;

import de.calbezo.core.api.bodies.AuthenticatedBody;
import de.calbezo.core.api.dao.AccountManager;

import retrofit.client.Response;

public class RemoveFavoriteRequest extends AuthenticatedRequest<Response> {

    private final long postId;

    public RemoveFavoriteRequest(final long lPostId) {
        super(Response.class, new AuthenticatedBody());
        postId = lPostId;
    }

    @Override
    public Response loadDataFromNetwork() {
        return getService().removeFavorite(postId, AccountManager.getUserId(), prepareBody());
    }
}

/*
 * Authenticated request that adds a post to the user's favorites. The post id goes into a
 * FavoriteBody, and at run time prepareBody sets the session token before the body is sent with
 * the user id from AccountManager.
 */
package de.calbezo.core.api.request;

import de.calbezo.core.api.bodies.FavoriteBody;
import de.calbezo.core.api.dao.AccountManager;

import retrofit.client.Response;

public class AddFavoriteRequest extends AuthenticatedRequest<Response> {

    public AddFavoriteRequest(final long lPostId) {
        super(Response.class, new FavoriteBody(lPostId));
    }

    @Override
    public Response loadDataFromNetwork() {
        return getService().addFavorite(AccountManager.getUserId(), prepareBody());
    }
}

/*
 * Authenticated request that sends the given favorite ids for the user and gets an IdList back.
 * The body gets the session token set by prepareBody when the request runs.
 */
package de.calbezo.core.api.request;

import de.calbezo.core.api.bodies.FavoritesBody;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.types.IdList;

import java.util.List;

public class SyncFavoritesRequest extends AuthenticatedRequest<IdList> {
    public SyncFavoritesRequest(final List<Long> lFavoriteIds) {
        super(IdList.class, new FavoritesBody(lFavoriteIds));
    }

    @Override
    public IdList loadDataFromNetwork() {
        return getService().syncFavorites(AccountManager.getUserId(), prepareBody());
    }
}

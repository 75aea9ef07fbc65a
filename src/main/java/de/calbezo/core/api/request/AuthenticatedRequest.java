/*
 * Base for requests that send an AuthenticatedBody. Subclasses pass the body to the constructor
 * and call prepareBody inside loadDataFromNetwork. prepareBody writes the refresh token from
 * AccountManager into the body as its session id.
 */
package de.calbezo.core.api.request;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import de.calbezo.core.api.MainApiService;
import de.calbezo.core.api.bodies.AuthenticatedBody;
import de.calbezo.core.api.dao.AccountManager;

public abstract class AuthenticatedRequest<T> extends RetrofitSpiceRequest<T, MainApiService> {

    private final AuthenticatedBody body;

    public AuthenticatedRequest(final Class<T> clazz, final AuthenticatedBody lBody) {
        super(clazz, MainApiService.class);
        body = lBody;
    }

    /**
     * The token is read on every call, not at construction, so a token refreshed in between is
     * used; a null body is returned as null untouched.
     */
    public AuthenticatedBody prepareBody() {
        if (body != null) {
            body.setSessionId(getToken());
        }

        return body;
    }

    /**
     * Also used directly by subclasses that send the token as a parameter instead of in a body.
     */
    public String getToken() {
        return AccountManager.getRefreshToken();
    }
}

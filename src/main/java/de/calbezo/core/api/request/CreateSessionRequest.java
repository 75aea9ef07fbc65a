/*
 * Request that opens a session with MainApiService. At construction it builds either a
 * refresh-token body or a login body, and loadDataFromNetwork sends that body and returns the
 * SessionResponse.
 */
package de.calbezo.core.api.request;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import de.calbezo.core.api.MainApiService;
import de.calbezo.core.api.bodies.LoginBody;
import de.calbezo.core.api.bodies.RefreshTokenBody;
import de.calbezo.core.api.bodies.SessionBody;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.response.SessionResponse;

public class CreateSessionRequest extends RetrofitSpiceRequest<SessionResponse, MainApiService> {

    /**
     * Declared as SessionBody so it can hold either a RefreshTokenBody or a LoginBody.
     */
    private final SessionBody body;

    public CreateSessionRequest(final String lRefreshToken,
                                final String lUsername,
                                final String lPassword) {
        super(SessionResponse.class, MainApiService.class);

        // use refresh token if given, if not use credentials
        if (lRefreshToken != null) {
            // Both bodies take the JWT id from AccountManager at construction; when a refresh
            // token is given, username and password are ignored even if they are non-null.
            body = new RefreshTokenBody(AccountManager.getJwtId(), lRefreshToken);
        } else {
            body = new LoginBody(AccountManager.getJwtId(), lUsername, lPassword);
        }
    }

    @Override
    public SessionResponse loadDataFromNetwork() {
        return getService().createSession(body);
    }
}

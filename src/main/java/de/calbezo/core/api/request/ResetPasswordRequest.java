/*
 * Request that starts a password reset for an email address. The address is wrapped in a
 * ResetPasswordBody at construction and sent without any session token.
 */
package de.calbezo.core.api.request;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import de.calbezo.core.api.MainApiService;
import de.calbezo.core.api.bodies.ResetPasswordBody;
import de.calbezo.core.api.response.SuccessResponse;

public class ResetPasswordRequest extends RetrofitSpiceRequest<SuccessResponse, MainApiService> {

    private final ResetPasswordBody body;

    public ResetPasswordRequest(final String lEmail) {
        super(SuccessResponse.class, MainApiService.class);
        body = new ResetPasswordBody(lEmail);
    }

    @Override
    public SuccessResponse loadDataFromNetwork() {
        return getService().resetPassword(body);
    }
}

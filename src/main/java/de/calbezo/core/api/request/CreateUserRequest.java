/*
 * Request that registers a new user. Email, username and password are packed into a CreateUserBody
 * at construction, and loadDataFromNetwork sends that body through MainApiService and returns the
 * UserResponse. Unlike the AuthenticatedRequest subclasses, it adds no session token.
 */
package de.calbezo.core.api.request;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import de.calbezo.core.api.MainApiService;
import de.calbezo.core.api.bodies.CreateUserBody;
import de.calbezo.core.api.response.UserResponse;

public class CreateUserRequest extends RetrofitSpiceRequest<UserResponse, MainApiService> {

    private final CreateUserBody body;

    public CreateUserRequest(final String lEmail,
                             final String lUsername,
                             final String lPassword) {
        super(UserResponse.class, MainApiService.class);
        body = new CreateUserBody(lEmail, lUsername, lPassword);
    }

    @Override
    public UserResponse loadDataFromNetwork() {
        return getService().createUser(body);
    }
}

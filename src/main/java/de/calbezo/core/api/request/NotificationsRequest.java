/*
 * Request for a user's notifications list from MainApiService.
 */
package de.calbezo.core.api.request;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import de.calbezo.core.api.MainApiService;
import de.calbezo.core.api.types.ModelList;

public class NotificationsRequest extends RetrofitSpiceRequest<ModelList, MainApiService> {

    private final int userId;

    public NotificationsRequest(final int lUserId) {
        super(ModelList.class, MainApiService.class);
        userId = lUserId;
    }

    @Override
    public ModelList loadDataFromNetwork() {
        // The int user id is sent as its decimal string, and the second argument is always
        // "android".
        return getService().getNotifications(String.valueOf(userId), "android");
    }
}

/*
 * Callback over Response whose onSuccess does nothing with the response it receives.
 */
package de.calbezo.core.api;

import retrofit.client.Response;

public class EmptyResponseCallback extends Callback<Response> {
    @Override
    public void onSuccess(final Response lResponse) {

    }
}

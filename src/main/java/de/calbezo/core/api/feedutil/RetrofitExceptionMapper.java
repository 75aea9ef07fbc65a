/*
 * Wraps any throwable from a Retrofit call in a RetrofitException: existing ones pass through,
 * HTTP errors keep the request URL, response and Retrofit instance, I/O failures become network
 * errors, and anything else becomes an unexpected error.
 */
package de.calbezo.core.api.feedutil;

import de.calbezo.core.api.RetrofitException;

import java.io.IOException;

import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class RetrofitExceptionMapper {
    public static RetrofitException toRetrofitException(Throwable th, Retrofit retrofit) {
        if (th instanceof RetrofitException) {
            return (RetrofitException) th;
        } else if (th instanceof HttpException) {
            // The URL is taken from the raw OkHttp request behind the failed response.
            Response response = ((HttpException) th).response();
            return RetrofitException.httpError(response.raw().request().url().toString(), response, retrofit);
        } else if (th instanceof IOException) {
            return RetrofitException.networkError((IOException) th);
        } else {
            return RetrofitException.unexpectedError(th);
        }
    }
}

/*
 * Retrofit 2 calls for meta.json, resolved relative to the base URL, and for downloading any file
 * by URL.
 */
package de.calbezo.core.api;

import de.calbezo.core.api.model.MetaData;

import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface ReactiveDataApiService {
    @GET("meta.json")
    Single<MetaData> getMetaData();

    @GET
    Single<ResponseBody> downloadFile(@Url String url);
}

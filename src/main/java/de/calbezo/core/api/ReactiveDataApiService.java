package de.calbezo.core.api;

import de.calbezo.core.api.model.MetaData;

import e.b.n;

import okhttp3.ResponseBody;

import retrofit2.v.e_2;
import retrofit2.v.v;

/**
 * Unlike the paths in ReactiveApiService, meta.json has no leading slash.
 */
public interface ReactiveDataApiService {
    @e_2("meta.json")
    n<MetaData> getMetaData();

    /**
     * The address is given on each call, and the body is returned without parsing.
     */
    @e_2
    n<ResponseBody> downloadFile(@v String url);
}

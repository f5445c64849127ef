/*
 * Retrofit endpoints that fetch a raw response body from a full URL passed on each call, returned
 * as an Rx Observable or as a Call.
 */
package org.garrivel.android.tvlab.framework.retrofit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

import rx.Observable;

/**
 * Retrofit service for downloading files
 */
public interface RetrofitFileService {
    @GET
    Observable<ResponseBody> downloadFile(@Url String fileUrl);

    @GET
    Call<ResponseBody> downloadFileSynchronously(@Url String url);
}

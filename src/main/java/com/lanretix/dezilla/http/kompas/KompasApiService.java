/*
 * Retrofit GET that fetches a full URL or path with the given User-Agent header.
 */
package com.lanretix.dezilla.http.kompas;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;

public interface KompasApiService {
    @GET
    Call<ResponseBody> fetchContent(@Header("User-Agent") String ua, @Url String urlPath);
}

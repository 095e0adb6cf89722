/*
 * Declares two POST calls that Retrofit turns into HTTP requests. Each call sends its arguments as
 * headers and query parameters with no request body, and returns a Call that runs only when it is
 * executed or enqueued.
 */
package com.lanretix.dezilla.http.opo;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {
    // appPermission 叩く
    @Headers({"Content-Type: application/json; charset=UTF-8"})
    @POST("appPermission?os=android&ver=2.0")
    Call<AppPermissionResponse> requestAppPermission(
            @Header("User-Agent") String userAgent,
            @Header("Authorization") String authorization,
            @Query("appid") String appId,
            @Query("permissioninfo") String permissionInfo,
            @Query("kppver") String kppVer
    );

    // pushResultReport 叩く
    @Headers({"Content-Type: application/json; charset=UTF-8"})
    @POST("pushResultReport")
    Call<PushResultReportResponse> sendPushResultReport(
            @Header("User-Agent") String userAgent,
            @Query("ver") String ver,
            @Query("info") String info
    );
}

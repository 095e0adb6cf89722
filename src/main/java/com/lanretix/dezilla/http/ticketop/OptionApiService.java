/*
 * Declares the four option-service endpoints as Retrofit methods that return raw text, each taking
 * a User-Agent header, extra headers, and service and API path segments; the test variants add one
 * more segment before rest.
 */
package com.lanretix.dezilla.http.ticketop;

import java.util.HashMap;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface OptionApiService {
    /**
     * The fixed agdt=2 query is sent together with the QueryMap entries; Path values are
     * URL-encoded, so a slash in service becomes %2F rather than a new segment.
     */
    @GET("{service}/FwbInApi/rest/{api}/get?agdt=2")
    Call<String> getApi (@Header("User-Agent") String userAgent,
                        @HeaderMap HashMap<String, String> headers,
                        @Path("service") String service,
                        @Path("api") String api,
                        @QueryMap HashMap<String, String> query);

    @GET("{service}/FwbInApi/{test}/rest/{api}/get?agdt=2")
    Call<String> getTestApi (@Header("User-Agent") String userAgent,
                       @HeaderMap HashMap<String, String> headers,
                       @Path("service") String service,
                       @Path("test") String test,
                       @Path("api") String api,
                       @QueryMap HashMap<String, String> query);

    /**
     * The POST form uses the same path, ending in /get?agdt=2, as the GET form; the body is sent
     * as given.
     */
    @POST("{service}/FwbInApi/rest/{api}/get?agdt=2")
    Call<String> postApi(@Header("User-Agent") String userAgent,
                        @HeaderMap HashMap<String, String> headers,
                        @Path("service") String service,
                        @Path("api") String api,
                        @Body RequestBody body);

    /**
     * The test name sits between FwbInApi and rest; for example, test "t1" gives
     * {service}/FwbInApi/t1/rest/{api}/get.
     */
    @POST("{service}/FwbInApi/{test}/rest/{api}/get?agdt=2")
    Call<String> postTestApi(@Header("User-Agent") String userAgent,
                         @HeaderMap HashMap<String, String> headers,
                         @Path("service") String service,
                         @Path("test") String test,
                         @Path("api") String api,
                         @Body RequestBody body);
}

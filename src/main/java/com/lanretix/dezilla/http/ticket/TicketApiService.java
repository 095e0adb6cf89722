/*
 * Declares the two Retrofit calls of the ticket API: a POST with a body and a GET with query
 * parameters. Each takes the User-Agent, extra headers and the endpoint, and yields the reply as a
 * Gson JsonObject.
 */
package com.lanretix.dezilla.http.ticket;

import com.google.gson.JsonObject;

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

/**
 * チケットAPI. The endpoint is a path under the base URL, e.g. "issue-ticket".
 */
public interface TicketApiService {
    /**
     * With encoded = true the endpoint is inserted as it is, so a value with slashes stays a path
     * of several segments.
     */
    @POST("{endpoint}")
    Call<JsonObject> postApi(@Header("User-Agent") String userAgent,
                             @HeaderMap HashMap<String, String> headers,
                             @Path(value = "endpoint", encoded = true) String endpoint,
                             @Body RequestBody body);

    @GET("{endpoint}")
    Call<JsonObject> getApi(@Header("User-Agent") String userAgent,
                            @HeaderMap HashMap<String, String> headers,
                            @Path(value = "endpoint", encoded = true) String endpoint,
                            @QueryMap HashMap<String, String> query);
}

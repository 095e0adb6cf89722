/*
 * Builds one Retrofit client for the opo API and hands out the ApiService it generates. The
 * private constructor sets up Gson conversion and an OkHttp client that logs full request and
 * response bodies. getInstance runs that setup on its first call only, so every caller shares one
 * client and service.
 */
package com.lanretix.dezilla.http.opo;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiManager {
    /**
     * Relative paths declared in ApiService resolve against this base, and Retrofit rejects a base
     * URL that does not end with a slash.
     */
    private static final String BASE_URL = "https://api.example/";
    private static ApiManager instance;
    private final ApiService apiService;

    private ApiManager() {
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create());

        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Keep credentials out of the request log
        logging.redactHeader("Authorization");
        okHttpClientBuilder.addInterceptor(logging);

        retrofitBuilder.client(okHttpClientBuilder.build());

        Retrofit retrofit =  retrofitBuilder.build();

        apiService = retrofit.create(ApiService.class);
    }

    /**
     * Synchronized so two threads calling at once cannot each build a separate client; every later
     * call returns the cached instance.
     */
    public synchronized static ApiManager getInstance() {
        if (instance == null) {
            instance = new ApiManager();
        }
        return instance;
    }

    public ApiService getApiService() {
        return apiService;
    }
}

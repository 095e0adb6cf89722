/*
 * Sends GET requests for Kompas content through a single lazily created Retrofit service with
 * body-level logging and cookies, and passes the body text to a Listener. The client shares the
 * process-wide java.net CookieHandler and installs a WebkitCookieManagerProxy as that default when
 * none exists.
 */
package com.lanretix.dezilla.http.kompas;

import android.content.Context;

import com.lanretix.dezilla.DezillaApplication;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.http.base.WebkitCookieManagerProxy;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookiePolicy;

import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class KompasApiManager {
    private static KompasApiManager shared;
    private final KompasApiService svc;

    /**
     * Synchronized so that concurrent first calls create only one instance and one HTTP client.
     */
    public static synchronized KompasApiManager getInstance() {
        if (shared == null) {
            shared = new KompasApiManager();
        }
        return shared;
    }

    private KompasApiManager() {
        this.svc = this.createService();
    }

    private KompasApiService createService() {
        // Relative paths given to fetchContent resolve against this fixed base URL, while absolute
        // URLs are used as given.
        Retrofit.Builder builder = (new Retrofit.Builder()).baseUrl("https://api.example/app_data/");
        OkHttpClient.Builder clientBuilder = newClientBuilder();

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LogUtil.verbose("KompasApiManager", message));
        // BODY level logs full request and response bodies through LogUtil.verbose.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        clientBuilder.addInterceptor(loggingInterceptor);

        CookieHandler cookieHandler = CookieHandler.getDefault();
        if (cookieHandler == null) {
            // The proxy is made the default, so other java.net users in the process share the same
            // cookies as this client.
            cookieHandler = new WebkitCookieManagerProxy(null, CookiePolicy.ACCEPT_ALL);
            CookieHandler.setDefault((CookieHandler)cookieHandler);
            cookieHandler = CookieHandler.getDefault();
        }

        clientBuilder.cookieJar(new JavaNetCookieJar((CookieHandler)cookieHandler));
        builder.client(clientBuilder.build());
        return (KompasApiService)builder.build().create(KompasApiService.class);
    }

    private static OkHttpClient.Builder newClientBuilder() {
        return (new OkHttpClient.Builder());
    }

    /**
     * Runs asynchronously through enqueue. A successful response ends in onSuccess, with null when
     * the body is missing or cannot be read, while a non-2xx status or a network error ends in
     * onFailure.
     */
    public void downloadFile(Context ctx, String urlPath, KompasApiManager.Listener listener) {
        String ua = DezillaApplication.getUserAgent(ctx, null);
        Call<ResponseBody> responseBodyCall = svc.fetchContent(ua, urlPath);
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> callback, Response<ResponseBody> response) {
                if (response != null && response.isSuccessful()) {
                    ResponseBody body = (ResponseBody)response.body();
                    if (body == null) {
                        LogUtil.debug("KompasApiManager", "downloadFile:body is null.");
                        listener.onSuccess((String)null);
                        return;
                    }

                    try {
                        // Reads the whole body into memory as one string.
                        String content = body.string();
                        listener.onSuccess(content);
                    } catch (IOException e) {
                        LogUtil.logException("KompasApiManager", e);
                        listener.onSuccess((String)null);
                    }
                } else {
                    LogUtil.debug("KompasApiManager", "downloadFile:failed. response=" + response);
                    listener.onFailure();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> callback, Throwable t) {
                LogUtil.logException("KompasApiManager", t);
                listener.onFailure();
            }
        });
    }

    public interface Listener {
        void onSuccess(String content);

        void onFailure();
    }
}

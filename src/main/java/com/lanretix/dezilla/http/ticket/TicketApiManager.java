/*
 * Sends ticket API calls through one of two Retrofit services that a lazily created singleton
 * builds once: one whose HTTP client follows redirects and one that does not. send picks the
 * service and the HTTP method from the request and enqueues the call. On the main thread it then
 * sorts the outcome into a success, redirect or error call on the caller's Listener. Both clients
 * log full bodies, share the process-wide default CookieHandler and allow 15 seconds for each
 * phase of a call.
 */
package com.lanretix.dezilla.http.ticket;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.stream.MalformedJsonException;
import com.lanretix.dezilla.DezillaApplication;
import com.lanretix.dezilla.common.DateUtil;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.http.base.WebkitCookieManagerProxy;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * チケットAPIの管理.
 */
public class TicketApiManager {

    private static final String TAG = "TicketApiManager";

    /**
     * Chosen when request.isAuthRequired() is true; its client follows redirects itself, so 3xx
     * codes reach send's callback mainly through noRedirectService.
     */
    private TicketApiService redirectService;
    private TicketApiService noRedirectService;
    private static TicketApiManager instance;

    /**
     * Synchronized so that concurrent first calls create only one instance; that first call builds
     * both services and their HTTP clients.
     */
    public static synchronized TicketApiManager getInstance() {
        if (instance == null) {
            instance = new TicketApiManager();
        }
        return instance;
    }

    private TicketApiManager() {
        redirectService = createService(true);
        noRedirectService = createService(false);
    }

    /**
     * Each call builds a separate Retrofit and OkHttp client; the two services differ only in
     * followRedirects.
     */
    private TicketApiService createService(boolean isFollowRedirects) {
        // Converter factories are asked in order, so the empty-body factory sees each response
        // type before Gson and passes non-empty bodies on to it.
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl("https://ticket-api.example/ticket/api/")
                .addConverterFactory(new NullOnEmptyConverterFactory()) // null対応のConverterを指定
                .addConverterFactory(GsonConverterFactory.create());

        final OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                LogUtil.verbose(TAG, message);
            }
        });
        // BODY level writes the headers and the full body of each request and response through
        // LogUtil.verbose.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        httpBuilder.addInterceptor(interceptor);

        // The default CookieHandler is process-wide. When none exists, the first caller installs a
        // WebkitCookieManagerProxy that accepts all cookies. Later calls, here and in
        // OptionApiManager, find it already set, so every client shares one cookie store.
        CookieHandler cookieHandler = CookieHandler.getDefault();
        if (cookieHandler == null) {
            WebkitCookieManagerProxy manager = new WebkitCookieManagerProxy(null, CookiePolicy.ACCEPT_ALL);
            CookieHandler.setDefault(manager);

            // Read back through getDefault so the jar wraps whatever handler is actually
            // installed.
            cookieHandler = CookieHandler.getDefault();
        }
        httpBuilder.cookieJar(new JavaNetCookieJar(cookieHandler));

        // Connect, read and write each get their own 15-second limit; a timeout reaches onFailure
        // as an IOException.
        httpBuilder.connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .followRedirects(isFollowRedirects)
        ;

        builder.client(httpBuilder.build());
        // Callbacks touch the screens: they run on the main thread, where Retrofit puts them on a device.
        builder.callbackExecutor(new Handler(Looper.getMainLooper())::post);

        return builder.build().create(TicketApiService.class);
    }

    /**
     * Auth-required requests use the redirect-following service. isRetryable selects a POST
     * carrying getRequestBody(); otherwise a GET with getQueryParams() is sent. The call is
     * asynchronous, so this returns at once and the listener is called later.
     */
    public void send(Context context, final BaseRequest request, final Listener listener) {
        String ua = DezillaApplication.getUserAgent(context, null);

        final TicketApiService service = request.isAuthRequired() ? redirectService : noRedirectService;
        Call<JsonObject> call;

        if (request.isRetryable()) {
            // ボディを付けてPOSTで送信する
            RequestBody body = RequestBody.create(MediaType.parse("text/plan"), request.getRequestBody());
            call = service.postApi(ua, request.getHeaders(), request.getEndpoint(), body);
        } else {
            call = service.getApi(ua, request.getHeaders(), request.getEndpoint(), request.getQueryParams());
        }

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    Gson gson;
                    int status = response.code();

                    Headers headers = response.headers();

                    String statusValue = headers == null ? null : headers.get("Date");
                    String deviceTime = TextUtils.isEmpty(statusValue) ? null : DateUtil.formatHttpDateToJst(statusValue);

                    LogUtil.debug(TAG, "onResponse code=" + status);
                    // Integer division keeps only codes 200 to 209: 204 / 10 = 20 is a success,
                    // but 226 / 10 = 22 falls to the error branch.
                    if (status / 10 == 20) {
                        // The body is null when the converter saw an empty body; Gson then returns
                        // null, the field sets below throw, and the outer catch reports
                        // onError(null, false).
                        JsonObject body = (JsonObject) response.body();
                        BaseResponse successResponse;
                        try {
                            // JsonObjectからJavaClassを作成
                            gson = new Gson();
                            // The cast requires getResponseClass to name a BaseResponse subtype; a
                            // JSON shape Gson cannot map, or a failed cast, ends in onError(null,
                            // false).
                            successResponse = (BaseResponse) gson.fromJson(body, request.getResponseClass());
                        } catch (Exception e) {
                            // パースできない場合はエラー
                            LogUtil.debug(TAG, "parse error");
                            listener.onError(null, false);
                            return;
                        }
                        // レスポンス情報のセット
                        successResponse.body = body;
                        successResponse.status = deviceTime;

                        // errorCode carries the HTTP status on success too, so a successful
                        // response exposes its code, 200 to 209.
                        successResponse.errorCode = status;
                        listener.onSuccess(successResponse);
                    } else if (status / 10 == 30 && listener instanceof RedirectListener) {
                        String redirectUrl = response.headers().get("Location");
                        ((RedirectListener) listener).onRedirect(redirectUrl);
                    } else {
                        // All other codes, including 210 to 299 and 4xx or 5xx, become an
                        // ErrorResponse; Retrofit leaves body() null outside 200 to 299, so body
                        // is null for those.
                        ErrorResponse errorResponse = new ErrorResponse();
                        errorResponse.errorCode = status;
                        errorResponse.body = (JsonObject) response.body();
                        errorResponse.detail = response.message();
                        errorResponse.status = deviceTime;
                        listener.onError(errorResponse, false);
                    }
                } catch (Exception e) {
                    // Any runtime exception above, including one thrown by the listener's own
                    // onSuccess, becomes onError(null, false), so a listener can receive both
                    // calls.
                    LogUtil.printStackTrace(TAG, e);
                    listener.onError(null, false);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                LogUtil.error(TAG, "onFailure", t);
                // IOExceptionが発生した場合はリトライしてもらうため、Listenerのretryをtrueにします。
                // ただし、MalformedJsonExceptionはIOExceptionの派生クラスなので除外します。
                boolean isRetry = (t instanceof IOException) && !(t instanceof MalformedJsonException);
                // errorResponse is null here because no HTTP reply was read.
                listener.onError(null, isRetry);
            }
        });
    }

    /**
     * onError's errorResponse is null whenever no reply arrived or a success body could not be
     * parsed; isRetry is true only from onFailure.
     */
    public interface Listener {
        void onSuccess(BaseResponse response);
        void onError(ErrorResponse errorResponse, boolean isRetry);
    }

    /**
     * Implement this instead of Listener to receive codes 300 to 309 as a Location value rather
     * than as an error.
     */
    public interface RedirectListener extends Listener {
        void onRedirect(String redirectUrl);
    }

    // 空のレスポンスボディはnullとして扱う
    class NullOnEmptyConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // nextResponseBodyConverter skips this factory, so delegate is the next registered
            // converter, Gson here; a body of unknown length (-1) still goes to it.
            final Converter<ResponseBody, Object> delegate = retrofit.nextResponseBodyConverter(this, type, annotations);
            return (Converter<ResponseBody, Object>) body -> {
                if (body.contentLength() == 0) return null;
                return delegate.convert(body);
            };
        }
    }
}

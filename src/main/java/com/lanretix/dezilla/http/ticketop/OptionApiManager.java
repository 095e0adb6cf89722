/*
 * Sends option-service calls through one of two Retrofit services that a lazily created singleton
 * builds once; they differ only in whether redirects are followed. send builds the path from the
 * request's service, optional test name and API name, then enqueues the call. On the main thread
 * it sorts the raw text reply by its top-level JSON keys into success, error or HTML callbacks.
 * Unlike TicketApiManager, the HTTP status does not choose the callback; it is only copied into
 * error and HTML results.
 */
package com.lanretix.dezilla.http.ticketop;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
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

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * オプションサービスのリクエスト起動, レスポンスの処理, コールバックを管理する
 */
public class OptionApiManager {

    private static final String TAG = "OptionApiManager";

    /**
     * Used when request.isFollowRedirects() is true, which OptionBaseRequest returns unless a
     * subclass overrides it.
     */
    private OptionApiService redirectService;
    private OptionApiService noRedirectService;
    private static OptionApiManager instance;

    /**
     * シングルトンパターン
     *
     * @return OptionApiManagerオブジェクト
     */
    public static synchronized OptionApiManager getInstance() {
        if (instance == null) {
            instance = new OptionApiManager();
        }
        return instance;
    }

    private OptionApiManager() {
        redirectService = createService(true);
        noRedirectService = createService(false);
    }

    /**
     * OptionApiServiceの生成
     *
     * @param isFollowRedirects リダイレクトを追従するか
     * @return OptionApiServiceオブジェクト
     */
    private OptionApiService createService(boolean isFollowRedirects) {
        // ScalarsConverterFactory comes first, so the Call<String> methods of OptionApiService
        // receive the reply as raw text and send does its own JSON handling.
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl("https://option-api.example/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(new NullOnEmptyConverterFactory()) // null対応のConverterを指定
                .addConverterFactory(GsonConverterFactory.create());

        final OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                LogUtil.verbose(TAG, message);
            }
        });
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        httpBuilder.addInterceptor(interceptor);

        // Uses the same process-wide default CookieHandler as TicketApiManager: whichever manager
        // is built first installs the WebkitCookieManagerProxy, and both then share its cookies.
        CookieHandler cookieHandler = CookieHandler.getDefault();
        if (cookieHandler == null) {
            WebkitCookieManagerProxy manager = new WebkitCookieManagerProxy(null, CookiePolicy.ACCEPT_ALL);
            CookieHandler.setDefault(manager);

            cookieHandler = CookieHandler.getDefault();
        }
        httpBuilder.cookieJar(new JavaNetCookieJar(cookieHandler));

        // Connect, read and write each get 15 seconds; a timeout reaches onFailure as an
        // IOException and is reported with retry true.
        httpBuilder.connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .followRedirects(isFollowRedirects)
        ;

        builder.client(httpBuilder.build());
        // Callbacks touch the screens: they run on the main thread, where Retrofit puts them on a device.
        builder.callbackExecutor(new Handler(Looper.getMainLooper())::post);

        return builder.build().create(OptionApiService.class);
    }

    /**
     * リクエストの起動, レスポンスのハンドリング, 呼び出し元へのコールバックを行う
     *
     * @param context コンテキスト
     * @param request 各オプションリクエスト
     * @param listener リスナー
     */
    public void send(Context context, final OptionBaseRequest request, final Listener listener) {
        String ua = DezillaApplication.getUserAgent(context, null);

        final OptionApiService service = request.isFollowRedirects() ? redirectService : noRedirectService;
        Call<String> call;

        // An empty or null getTestName() picks the normal path; otherwise the test variant adds
        // the test name as an extra path segment. The POST body is the text from getBody().
        if (request.isPost()) {
            // ボディを付けてPOSTで送信する
            RequestBody body = RequestBody.create(MediaType.parse("text/plan"), request.getBody());
            // createRequestHeader runs once per send in whichever branch is taken, so each send
            // uses up one Face-RequestId.
            call = TextUtils.isEmpty(request.getTestName()) ?
                    service.postApi(ua, request.createRequestHeader(), request.getService(), request.getApiName(), body) :
                    service.postTestApi(ua, request.createRequestHeader(), request.getService(), request.getTestName(), request.getApiName(), body);
        } else {
            call = TextUtils.isEmpty(request.getTestName()) ?
                    service.getApi(ua, request.createRequestHeader(), request.getService(), request.getApiName(), request.getQueryMap()) :
                    service.getTestApi(ua, request.createRequestHeader(), request.getService(), request.getTestName(), request.getApiName(), request.getQueryMap());
        }

        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                LogUtil.error(TAG + "#onFailure", "error", t);
                // IOExceptionが発生した場合はリトライしてもらうため、Listenerのretryをtrueにします。
                // ただし、MalformedJsonExceptionはIOExceptionの派生クラスなので除外します。
                boolean retry = (t instanceof IOException) && !(t instanceof MalformedJsonException);
                listener.onError(null, retry);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The status is not checked here: Retrofit fills body() only for codes 200 to 299,
                // so any other code arrives with a null body and takes the empty-body branch.
                int status = response.code();

                Headers headers = response.headers();

                String statusValue = headers == null ? null : headers.get("Date");
                // The Date header value goes through DateUtil.formatHttpDateToJst into the status
                // field of the results built below, except the HTML one; a missing header leaves
                // it null.
                String deviceTime = TextUtils.isEmpty(statusValue) ? null : DateUtil.formatHttpDateToJst(statusValue);

                LogUtil.debug(TAG, "onResponse code=" + status);
                String body = (String) response.body();
                // Null or empty text, from a non-2xx reply or an empty 2xx body, is an error
                // without retry and without message.
                if (TextUtils.isEmpty(body)) {
                    OptionBaseResponse errorResponse = new OptionBaseResponse();
                    errorResponse.errorCode = status;
                    errorResponse.detail = response.message();
                    errorResponse.status = deviceTime;
                    listener.onError(errorResponse, false);
                } else {
                    try {
                        Gson gson;

                        // JSONObject throws JSONException for text that is not a JSON object, such
                        // as an HTML page or a JSON array, which leads to the catch below.
                        JSONObject json = new JSONObject(body);
                        // Keys are tested in this order, so a body holding both a success key and
                        // errorInfo counts as a success.
                        if (json.has("ticketOpEntPsbJdgResEntity")) {
                            OptionBaseResponse dataResponse;
                            try {
                                gson = new Gson();
                                // The cast requires getResponseClass to name an OptionBaseResponse
                                // subtype; a parse or cast failure becomes onError(null, false).
                                dataResponse = (OptionBaseResponse) gson.fromJson(body, request.getResponseClass());
                            } catch (Exception e) {
                                // パースできない場合はエラー
                                LogUtil.debug("TicketApiManager", "parse error");
                                listener.onError(null, false);
                                return;
                            }
                            // Success results keep the raw JSON text in message; send sets no
                            // errorCode on them, unlike TicketApiManager.
                            dataResponse.message = body;
                            dataResponse.status = deviceTime;

                            listener.onSuccess(dataResponse);
                        } else if (json.has("ticketOpEntSecessRcepResEntity")) {
                            OptionBaseResponse dataResponse;
                            try {
                                gson = new Gson();
                                dataResponse = (OptionBaseResponse) gson.fromJson(body, request.getResponseClass());
                            } catch (Exception e) {
                                // パースできない場合はエラー
                                LogUtil.debug("TicketApiManager", "parse error");
                                listener.onError(null, false);
                                return;
                            }
                            dataResponse.message = body;
                            dataResponse.status = deviceTime;

                            listener.onSuccess(dataResponse);
                        } else if (json.has("systemException")) {
                            OptionBaseResponse errorResponse;
                            try {
                                gson = new Gson();
                                errorResponse = (OptionBaseResponse) gson.fromJson(body, OptionSystemErrorResponse.class);
                            } catch (Exception e) {
                                // パースできない場合はエラー
                                LogUtil.debug("TicketApiManager", "parse error");
                                listener.onError(null, false);
                                return;
                            }
                            errorResponse.message = body;
                            errorResponse.detail = response.message();
                            errorResponse.status = deviceTime;
                            errorResponse.errorCode = status;
                            listener.onError(errorResponse, false);
                        } else if (json.has("errorInfo")) {
                            OptionBaseResponse errorResponse;
                            try {
                                gson = new Gson();
                                errorResponse = (OptionBaseResponse) gson.fromJson(body, OptionErrorResponse.class);
                            } catch (Exception e) {
                                // パースできない場合はエラー
                                LogUtil.debug("TicketApiManager", "parse error");
                                listener.onError(null, false);
                                return;
                            }
                            errorResponse.message = body;
                            errorResponse.detail = response.message();
                            errorResponse.status = deviceTime;
                            errorResponse.errorCode = status;
                            listener.onError(errorResponse, false);
                        } else {
                            // A JSON object with none of the four keys becomes an error holding
                            // the raw text; no Gson parse is tried.
                            OptionBaseResponse errorResponse = new OptionBaseResponse();
                            errorResponse.errorCode = status;
                            errorResponse.message = body;
                            errorResponse.detail = response.message();
                            errorResponse.status = deviceTime;
                            listener.onError(errorResponse, false);
                        }
                    } catch (JSONException e) {
                        // The test is case-sensitive and matches anywhere in the text, so
                        // "<!doctype html" falls to the generic error below. The HTML result
                        // carries the raw page and the status code but no JSON entity and no date.
                        if (body.contains("<!DOCTYPE html")) {
                            listener.onHtmlResponse(new OptionBaseResponse(body, null, response.code()));
                        } else {
                            OptionBaseResponse optionBaseResponse = new OptionBaseResponse();
                            optionBaseResponse.errorCode = status;
                            optionBaseResponse.message = body;
                            optionBaseResponse.detail = response.message();
                            optionBaseResponse.status = deviceTime;
                            listener.onError(optionBaseResponse, false);
                        }
                    }
                }
            }
        });
    }

    /**
     * API送信結果を呼び出し元に返すためのリスナー
     */
    public interface Listener {
        /**
         * onError's argument is null when the call failed without a reply or a body could not be
         * parsed; isRetry is true only for I/O failures from onFailure.
         */
        void onSuccess(OptionBaseResponse response);
        void onError(OptionBaseResponse errorResponse, boolean isRetry);
        /**
         * Receives replies that are not a JSON object and contain "<!DOCTYPE html".
         */
        void onHtmlResponse(OptionBaseResponse errorResponse);
    }

    // 空のレスポンスボディはnullとして扱う
    class NullOnEmptyConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // Returns null for a body declared empty (contentLength 0); an unknown length of -1 is
            // passed to the delegate.
            final Converter<ResponseBody, Object> delegate = retrofit.nextResponseBodyConverter(this, type, annotations);
            return (Converter<ResponseBody, Object>) body -> {
                if (body.contentLength() == 0) return null;
                return delegate.convert(body);
            };
        }
    }
}

/*
 * Runs HTTP calls through Jsoup on a shared pool of three worker threads and hands each outcome
 * back on the main thread. Each public request method builds a Connection and adds a Basic
 * Authorization header when a service id and key are both available (all but startRequest and
 * requestNs). It then executes, logs the reply, and passes the result, or null after a caught
 * exception, to a Delivery. Delivery is a Handler on the main Looper that picks the success or
 * failure callback. No request method throws to its caller, and getInstance lazily creates the one
 * shared helper.
 */
package com.lanretix.dezilla.http.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.lanretix.dezilla.DezillaApplication;
import com.lanretix.dezilla.common.DateUtil;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.http.cps.CpsErrorResponse;
import com.lanretix.dezilla.http.cps.CpsRequest;
import com.lanretix.dezilla.http.cps.CpsResponse;
import com.lanretix.dezilla.http.ns.NsApiHost;
import com.lanretix.dezilla.http.ns.NsRequest;
import com.lanretix.dezilla.http.ns.NsRequestData;
import com.lanretix.dezilla.http.ns.NsResponse;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jsoup.Connection;
import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;
import org.simpleframework.xml.core.Persister;

/**
 * Jsoup を使った通信処理をまとめたヘルパー.
 */
public class JsoupHelper {
    /**
     * The single shared helper, created on first getInstance call.
     */
    private static JsoupHelper instance;
    /**
     * At most three requests run at the same time; further submissions wait in the pool's queue.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(3);

    private JsoupHelper() {
    }

    /**
     * Synchronized so that two threads calling this at once cannot each create a helper.
     */
    public static synchronized JsoupHelper getInstance() {
        if (instance == null) {
            instance = new JsoupHelper();
        }
        return instance;
    }

    /**
     * onSuccess gets the final URL, the parsed document and the reply's Date header converted by
     * DateUtil. onFailure gets that date if it was read before the failure, and a status code only
     * from getWithCookie.
     */
    public interface Listener {
        void onSuccess(String url, Document doc, String date);

        void onFailure(String date, String statusCode);
    }

    public interface Listener2 {
        void onSuccess(String url, String resultText);

        void onFailure();
    }

    /**
     * The response may be null when the request failed without an HTTP status.
     */
    public interface Listener3 {
        void onResult(CpsResponse response);
    }

    public interface Listener4 {
        void onSuccess(Connection.Response response);

        void onFailure();
    }

    /**
     * onResponse receives null when the request failed without an HTTP status.
     */
    public interface NsListener {
        void onResponse(NsResponse response);
    }

    /**
     * The user agent is read on the calling thread, so the Context is not used on the worker. Any
     * exception, including the HttpStatusException Jsoup raises for error statuses by default,
     * leaves doc null and leads to onFailure. A failure after the Date header was read still
     * passes that date on.
     */
    public void getDocument(Context context, final String url, final Listener listener) {
        final String userAgent = DezillaApplication.getUserAgent(context, null);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String date = null;
                String actualUrl = null;
                Document doc = null;
                try {
                    Connection connection = Jsoup.connect(url)
                            .parser(Parser.xmlParser())
                            .userAgent(userAgent)
                            .timeout(32000);

                    applyAuthHeader(connection);
                    Connection.Response r = connection.execute();
                    date = DateUtil.formatHttpDateToJst(r.header("Date"));
                    // The URL after any redirects Jsoup followed, which can differ from the
                    // requested one.
                    actualUrl = r.url().toString();
                    doc = r.bufferUp().parse();

                    LogUtil.logResponse("JsoupHelper",
                        "********** [ResponseData] **********");
                    LogUtil.logResponse("JsoupHelper", "[url] " + url);
                    LogUtil.logResponse("JsoupHelper", "[statusCode] " + r.statusCode());
                    LogUtil.logResponse("JsoupHelper", "[Responsebody] " + r.body());

                } catch (Exception e) {
                    LogUtil.logFailure("JsoupHelper", "get:" + url, e);
                }
                if (listener != null) {
                    new Delivery().deliverDocument(actualUrl, doc, date, listener, null);
                }
            }
        });
    }

    /**
     * Delivers the raw body text; an empty body is "" rather than null, so it still reaches
     * onSuccess.
     */
    public void get(Context context, final String url, final Listener2 listener) {
        final String userAgent = DezillaApplication.getUserAgent(context, null);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String text = null;
                String actualUrl = null;
                try {
                    Connection connection = Jsoup.connect(url)
                        .parser(Parser.xmlParser())
                        .userAgent(userAgent)
                        .timeout(32000);

                    applyAuthHeader(connection);
                    Connection.Response r = connection.execute();
                    actualUrl = r.url().toString();
                    text = r.body();

                    LogUtil.logResponse("JsoupHelper",
                        "********** [ResponseData] **********");
                    LogUtil.logResponse("JsoupHelper", "[url] " + url);
                    LogUtil.logResponse("JsoupHelper", "[statusCode] " + r.statusCode());
                    LogUtil.logResponse("JsoupHelper", "[Requestbody] " + text);
                    LogUtil.logResponse("JsoupHelper", "[Responsebody] " + r.body());

                } catch (Exception e) {
                    LogUtil.logFailure("JsoupHelper", "get", e);
                }
                if (listener != null) {
                    new Delivery().deliverText(actualUrl, text, listener);
                }
            }
        });
    }

    /**
     * Form POST of data; with no parser set, the reply is parsed as HTML rather than XML as in
     * getDocument.
     */
    public void post2(Context context, final String url, final Map data,
                      final Listener listener) {
        final String userAgent = DezillaApplication.getUserAgent(context, null);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String date = null;
                String actualUrl = null;
                Document doc = null;
                try {
                    Connection connection = Jsoup.connect(url)
                        .userAgent(userAgent)
                        .timeout(32000)
                        .method(Connection.Method.POST)
                        .data(data);
                    connection.header("Content-Type",
                        "application/x-www-form-urlencoded");

                    applyAuthHeader(connection);
                    Connection.Response r = connection.execute();
                    date = DateUtil.formatHttpDateToJst(r.header("Date"));
                    actualUrl = r.url().toString();
                    doc = r.bufferUp().parse();

                    LogUtil.logResponse("JsoupHelper",
                        "********** [ResponseData] **********");
                    LogUtil.logResponse("JsoupHelper", "[url] " + url);
                    LogUtil.logResponse("JsoupHelper", "[statusCode] " + r.statusCode());
                    LogUtil.logResponse("JsoupHelper", "[Requestbody] " + String.valueOf(data));
                    LogUtil.logResponse("JsoupHelper", "[Responsebody] " + r.body());

                } catch (Exception e) {
                    LogUtil.logFailure("JsoupHelper", "post", e);
                }
                if (listener != null) {
                    new Delivery().deliverDocument(actualUrl, doc, date, listener, null);
                }
            }
        });
    }

    /**
     * Method, redirect handling and form data come from the request object. On success the
     * response receives the final URL via setExtra, the status via setCount and the converted Date
     * header via setLink. An HTTP error status gives a CpsErrorResponse holding only the status
     * code; any other failure gives null. The result is delivered after request.getDelay()
     * milliseconds in every case.
     */
    public void sendCpsRequest(Context context, final CpsRequest request,
                               final Listener3 listener) {
        final String userAgent = DezillaApplication.getUserAgent(context, null);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                CpsResponse response = null;
                try {
                    Connection connection = Jsoup.connect(request.getUrl())
                        .parser(Parser.xmlParser())
                        .userAgent(userAgent)
                        .timeout(32000)
                        .followRedirects(request.isFollowRedirects())
                        .method(request.getMethod())
                        .data(request.getData());
                    connection.header("Content-Type",
                        "application/x-www-form-urlencoded");

                    applyAuthHeader(connection);
                    Connection.Response res = connection.execute();

                    LogUtil.logResponse("JsoupHelper",
                        "********** [ResponseData] **********");
                    LogUtil.logResponse("JsoupHelper", "[url] " + request.getUrl());
                    LogUtil.logResponse("JsoupHelper", "[statusCode] " + res.statusCode());
                    LogUtil.logResponse("JsoupHelper", "[headers] " + connection.request().data());
                    LogUtil.logResponse("JsoupHelper", "[Requestbody] " + request.getData());
                    LogUtil.logResponse("JsoupHelper", "[Responsebody] " + res.body());
                    response = request.createResponse(res.parse());
                    response.setExtra(res.url().toString());
                    response.setCount(res.statusCode());
                    response.setLink(DateUtil.formatHttpDateToJst(res.header("Date")));
                    // With redirects off, a redirect reply is returned rather than followed, and
                    // its Location header is kept so the caller can see the target.
                    if (!request.isFollowRedirects()) {
                        response.setSubject(res.header("Location"));
                    }
                } catch (Exception e) {
                    if (e instanceof HttpStatusException) {
                        response = new CpsErrorResponse();
                        response.setCount(((HttpStatusException) e).getStatusCode());
                    }
                }
                if (listener != null) {
                    new Delivery().deliverCps(response, listener, request.getDelay());
                }
            }
        });
    }

    /**
     * Sends no Authorization header. It uses GET unless isPost is set, and sends form data only
     * when data is non-null.
     */
    public void startRequest(Context context, final String url,
                             final boolean isPost, final Map data, final Listener4 listener) {
        final String userAgent = DezillaApplication.getUserAgent(context, null);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                Connection.Response r = null;
                try {
                    final Connection connection = Jsoup.connect(url)
                            .userAgent(userAgent)
                            .timeout(32000)
                            .parser(Parser.htmlParser());
                    if (isPost) {
                        connection.method(Connection.Method.POST);
                    }
                    if (data != null) {
                        connection.data(data);
                    }
                    connection.header("Content-Type",
                        "application/x-www-form-urlencoded");
                    // r is assigned before the parse below, so if parsing throws, the listener
                    // still receives this response through onSuccess.
                    r = connection.execute().bufferUp();
                    // bufferUp keeps the body in memory, so this parse and the later body() call
                    // in the log, or in the listener, can each read it.
                    r.bufferUp().parse();

                    LogUtil.logResponse("JsoupHelper",
                        "********** [ResponseData] **********");
                    LogUtil.logResponse("JsoupHelper", "[url] " + url);
                    LogUtil.logResponse("JsoupHelper", "[statusCode] " + r.statusCode());
                    LogUtil.logResponse("JsoupHelper", "[Requestbody] " + String.valueOf(data));
                    LogUtil.logResponse("JsoupHelper", "[Responsebody] " + r.body());

                } catch (Exception e) {
                    LogUtil.logFailure("JsoupHelper", "startRequest", e);
                }
                if (listener != null) {
                    new Delivery().deliverResponse(r, listener);
                }
            }
        });
    }


    /**
     * The ticket is sent as the VTKT cookie. An HTTP error status is passed to onFailure as its
     * decimal text, while other failures pass null and are not logged.
     */
    public void getWithCookie(Context context, final boolean isPost, final String url,
                              final String vtkt, final Listener listener) {
        // チケットの値そのものはログに出さない
        LogUtil.logCall("JsoupHelper", "get: isPost=" + isPost + ", url=" + url + ", vtkt="
                + (vtkt != null ? "****" : null));
        final String userAgent = DezillaApplication.getUserAgent(context, null);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String date = null;
                String actualUrl = null;
                Document doc = null;
                String statusCode = null;
                try {
                    Connection connection = Jsoup.connect(url)
                            .cookie("VTKT", vtkt)
                            .userAgent(userAgent)
                            .timeout(32000);
                    if (isPost) {
                        connection.method(Connection.Method.POST);
                    }

                    applyAuthHeader(connection);
                    Connection.Response r = connection.execute();
                    date = DateUtil.formatHttpDateToJst(r.header("Date"));
                    actualUrl = r.url().toString();
                    doc = r.bufferUp().parse();

                    LogUtil.logResponse("JsoupHelper",
                        "********** [ResponseData] **********");
                    LogUtil.logResponse("JsoupHelper", "[url] " + url);
                    LogUtil.logResponse("JsoupHelper", "[statusCode] " + r.statusCode());
                    LogUtil.logResponse("JsoupHelper", "[Responsebody] " + r.body());

                } catch (Exception e) {
                    if (e instanceof HttpStatusException) {
                        statusCode = String.valueOf(((HttpStatusException)e).getStatusCode());
                    }
                }
                if (listener != null) {
                    new Delivery().deliverDocument(actualUrl, doc, date, listener, statusCode);
                }
            }
        });
    }

    /**
     * Sends an NS API request to NsApiHost.PRODUCT + "/" + the API name. Request data goes out as an
     * XML body in a POST; without it the request is a GET. An error status is parsed like any
     * other reply and its code kept in the response's getStatusCode(). No Authorization header is
     * added.
     */
    public void requestNs(Context context, final NsRequest request, final NsListener listener) {
        final String userAgent = DezillaApplication.getUserAgent(context, null);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                NsResponse response = null;
                try {
                    // NsApiHost.PRODUCT is the only host; the API name is the last path segment.
                    String url = NsApiHost.PRODUCT + "/" + request.getApiName();
                    Connection connection = Jsoup.connect(url)
                            .parser(Parser.xmlParser())
                            .userAgent(userAgent)
                            .timeout(32000)
                            .ignoreHttpErrors(true)
                            .headers(request.getHeaders());
                    NsRequestData data = request.getRequestData();
                    if (data != null) {
                        StringWriter body = new StringWriter();
                        // Simple XML serializes the request data object into the body text.
                        new Persister().write(data, body);
                        connection.method(Connection.Method.POST)
                                .header("Content-Type", "application/xml; charset=UTF-8")
                                .requestBody(body.toString());
                    }
                    Connection.Response res = connection.execute();

                    LogUtil.logResponse("JsoupHelper",
                        "********** [ResponseData] **********");
                    LogUtil.logResponse("JsoupHelper", "[url] " + url);
                    LogUtil.logResponse("JsoupHelper", "[statusCode] " + res.statusCode());
                    LogUtil.logResponse("JsoupHelper", "[Responsebody] " + res.body());
                    // The status is set after parsing, so a null from parseResponse throws here
                    // and the listener receives null.
                    response = request.parseResponse(res.parse());
                    response.setStatusCode(res.statusCode());
                } catch (Exception e) {
                    LogUtil.logFailure("JsoupHelper", "requestNs", e);
                }
                if (listener != null) {
                    new Delivery().deliverNs(response, listener);
                }
            }
        });
    }

    /**
     * Each delivery builds a new Handler on the main Looper, so every callback runs on the main
     * thread whichever worker finished the request.
     */
    private static final class Delivery extends Handler {
        public Delivery() {
            super(Looper.getMainLooper());
        }

        /**
         * A non-null document means success; otherwise onFailure receives the date and status code
         * gathered before the failure.
         */
        void deliverDocument(final String url, final Document document, final String date,
                             final Listener listener, final String statusCode) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (document != null) {
                        listener.onSuccess(url, document, date);

                    } else {
                        listener.onFailure(date, statusCode);
                    }
                }
            });
        }

        void deliverText(final String url, final String text, final Listener2 listener) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (text != null) {
                        listener.onSuccess(url, text);

                    } else {
                        listener.onFailure();
                    }
                }
            });
        }

        /**
         * Posts with the given delay even when response is null, so callers get their result after
         * the same wait whether or not the request worked.
         */
        void deliverCps(final CpsResponse response, final Listener3 listener, final long delay) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(response);
                }
            }, delay);
        }

        /**
         * Always calls onResponse; a null response stands for a failure with no HTTP status.
         */
        void deliverNs(final NsResponse response, final NsListener listener) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onResponse(response);
                }
            });
        }

        void deliverResponse(final Connection.Response response, final Listener4 listener) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (response != null) {
                        listener.onSuccess(response);

                    } else {
                        listener.onFailure();
                    }
                }
            });
        }
    }

    /**
     * Adds the header only when both id and key are non-null; with either missing the request goes
     * out without an Authorization header.
     */
    private static void applyAuthHeader(Connection connection) {
        String serviceId = DezillaApplication.getServiceId();
        String serviceKey = DezillaApplication.getServiceKey();
        if ((serviceId != null) && (serviceKey != null)) {
            Map headers = createAuthHeader(serviceId, serviceKey);
            for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
                connection = connection.header((String) entry.getKey(),
                        (String) entry.getValue());
            }
        }
    }

    /**
     * Builds the Basic scheme value from "id:key" in Base64 with NO_WRAP, so no line break ends
     * the header. Example: id "a" and key "b" give "a:b", encoded as "YTpi", so the header is
     * "Basic YTpi". If the exception is caught, the returned map is empty.
     */
    public static Map createAuthHeader(String serviceId, String serviceKey) {
        Map headers = new HashMap<>();
        String authText = serviceId + ":" + serviceKey;
        try {
            headers.put("Authorization", "Basic " + new String(Base64.encode(authText.getBytes(),
                Base64.NO_WRAP), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            LogUtil.logException("JsoupHelper", "createAuthHeader", e);
        }
        return headers;
    }
}

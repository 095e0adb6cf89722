/*
 * Runs each request on a new thread. It builds the URL from BASE_URL, the path and a
 * menu-and-locale query, writes an optional JSON body, and reads the status and the answer's body.
 * On a status below 300 it runs the parser on that worker thread, then posts onReceive to the main
 * looper. Any other status, and any exception (including one the parser throws), ends in an
 * onError post instead, so a send yields one callback.
 */
package com.sybedor.synapse.kddi.android.library.api.kddi;

import android.os.Handler;
import android.os.Looper;

import com.sybedor.synapse.kddi.android.library.SynapseConfig;
import com.sybedor.synapse.kddi.android.library.util.Logr;
import com.sybedor.synapse.kddi.android.library.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Sends one request to the side-menu server on a worker thread and hands the answer to the
 * callback on the main thread. Every request names the app's menu and locale.
 */
final class ApiClient {

    static final String BASE_URL = "https://portal.example/synapse/";

    /** Turns a successful answer's body into the callback's value, on the worker thread. */
    interface BodyParser<T> {
        T parse(String body) throws Exception;
    }

    private ApiClient() {
    }

    static <T> void send(final String method, final String path, final String jsonBody,
                         final BodyParser<T> parser, final ApiCallback<T> callback) {
        // The Handler is made on the calling thread but bound to the main looper, so both
        // callbacks run on the main thread whichever thread calls send.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // Stays 0 when the failure comes before a response code is read; this is the 0 that
            // ApiCallback.onError documents.
            int status = 0;
            String text;
            try {
                // The menu name is URL-encoded, with null read as empty. The locale is "en" only
                // when the English flag is set, otherwise "ja". For example, menu "a b" with the
                // flag off gives "?menu=a+b&locale=ja".
                String query = "?menu=" + URLEncoder.encode(StringUtils.nullToEmpty(SynapseConfig.getMenuName()), "UTF-8")
                        + "&locale=" + (SynapseConfig.isEnglishLocale() ? "en" : "ja");
                HttpURLConnection connection = (HttpURLConnection) new URL(BASE_URL + path + query).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod(method);
                if (jsonBody != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
                    }
                }
                status = connection.getResponseCode();
                // Answers of 400 and up carry their body on the error stream, which may be null
                // and then reads as "". A 404, for example, is read from getErrorStream.
                text = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
                // Answers from 300 to 399 are read from the input stream but not parsed, and go to
                // onError with their body, just like 4xx and 5xx answers.
                if (status < 300) {
                    // The parser runs here, off the main thread, so parser work such as
                    // ServiceListApi's cache write stays off the UI thread.
                    final T value = parser.parse(text);
                    main.post(() -> callback.onReceive(value));
                    return;
                }
            } catch (Exception e) {
                Logr.e("Synapse", path + ": " + e);
                // The exception's message becomes the error body, and String.valueOf turns a null
                // message into "null". status keeps any code already read, so a parser failure
                // after a 200 reports 200.
                text = String.valueOf(e.getMessage());
            }
            final int errorStatus = status;
            final String errorBody = text;
            main.post(() -> callback.onError(errorStatus, errorBody));
        }).start();
    }

    private static String read(InputStream in) throws Exception {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buff = new byte[4096];
            int size;
            // Reads in 4096-byte chunks until read returns -1. The bytes are decoded as UTF-8 only
            // after all are collected, so a multi-byte character split across two chunks stays
            // whole.
            while ((size = input.read(buff)) > 0) {
                bos.write(buff, 0, size);
            }
            return bos.toString("UTF-8");
        }
    }
}

package com.sybedor.synapse.kddi.android.library.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * String helpers for the server's fields.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * Milliseconds of an ISO-8601 time such as "2026-12-01T09:00:00+09:00"; defaultValue when the
     * text is missing or does not parse.
     */
    public static long getTime(String isoTime, long defaultValue) {
        if (isNullOrEmpty(isoTime)) {
            return defaultValue;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(isoTime).getTime();
        } catch (ParseException e) {
            return defaultValue;
        }
    }
}

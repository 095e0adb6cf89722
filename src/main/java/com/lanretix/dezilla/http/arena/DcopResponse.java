package com.lanretix.dezilla.http.arena;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dcop のページ(HTML)から読むレスポンスの共通部分: エラーメッセージに含まれるメッセージコード.
 */
public class DcopResponse {

    /** A message code such as msg.dss.0071. */
    private static final Pattern ERROR_CODE = Pattern.compile("msg\\.[a-z]+\\.[0-9]+");

    /**
     * Returns the first message code in the error message, or null when it holds none.
     */
    public String getErrorCode(String errorMessage) {
        if (TextUtils.isEmpty(errorMessage)) {
            return null;
        }
        Matcher m = ERROR_CODE.matcher(errorMessage);
        return m.find() ? m.group() : null;
    }

    /**
     * True when the value is a message code.
     */
    public boolean isErrorCode(String errorCode) {
        return !TextUtils.isEmpty(errorCode) && ERROR_CODE.matcher(errorCode).matches();
    }
}

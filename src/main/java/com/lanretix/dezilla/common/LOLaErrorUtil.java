package com.lanretix.dezilla.common;

import android.content.Context;

import com.lanretix.android.lola.auIdLoginLOLa;
import com.lanretix.datacharge.R;

/**
 * Turns a sign-in SDK result into what LolaErrorFragment shows: the two button types (1 retry,
 * 2 finish with result 102, 4 end the process) and the message. Code 0 needs no screen. A failed
 * initialisation (50) cannot be retried and only offers ending the app; any other code offers a
 * retry and finishing.
 */
public class LOLaErrorUtil {

    private final int displayType;

    private final int actionType;

    private final String message;

    public LOLaErrorUtil(Context context, auIdLoginLOLa.Result result) {
        int code = result == null ? auIdLoginLOLa.RESULT_OK : result.getCode();
        if (code == auIdLoginLOLa.RESULT_OK) {
            displayType = 0;
            actionType = 0;
            message = null;
        } else {
            displayType = code == auIdLoginLOLa.ERROR_NOT_INITIALIZED ? 4 : 1;
            actionType = code == auIdLoginLOLa.ERROR_NOT_INITIALIZED ? 0 : 2;
            message = context.getString(R.string.error_message_system)
                    + context.getString(R.string.error_message_error_code, String.valueOf(code));
        }
    }

    /** True when the result is an error that needs the error screen. */
    public boolean hasAnyType() {
        return displayType != 0 || actionType != 0;
    }

    public int getDisplayType() {
        return displayType;
    }

    public int getActionType() {
        return actionType;
    }

    public String getMessage() {
        return message;
    }
}

// Stand-in for the account-ID sign-in SDK (com.lanretix.android.lola.auIdLoginLOLa), outside code
// that no registry serves. A sign-in service is not rebuilt: initialisation, authentication and
// token calls succeed without any login screen and hand back tokens made here (random, "at-" and
// "rt-" followed by a UUID); the session lives in the SharedPreferences file "lola_standin".
// Callbacks arrive on the main thread after the call has returned. The error codes that the app's
// callers switch on come back in these cases:
//   50 a call before init(),
//   52 refreshAuthToken with no session (never signed in),
//   54 requestAuthentication whose activity is finishing or gone when the sign-in would show,
//   55 getAuthToken without a completed requestAuthentication,
//   56 refreshAuthToken after the refresh token's lifetime (30 days),
//   57 requestAuthentication while another one is still running.
package com.lanretix.android.lola;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class auIdLoginLOLa {

    public static final int RESULT_OK = 0;
    public static final int ERROR_NOT_INITIALIZED = 50;
    public static final int ERROR_REFRESH_TOKEN_INVALID = 52;
    public static final int ERROR_AUTHENTICATION_CANCELED = 54;
    public static final int ERROR_DEVICE_TOKEN_INVALID = 55;
    public static final int ERROR_REAUTHENTICATION_REQUIRED = 56;
    public static final int ERROR_AUTHENTICATION_IN_PROGRESS = 57;

    /** Login page that signs the user in with the access token given as "token". */
    public static final String HED_URL = "https://login.example/net/vwc/cca_lg_eu_nets/hed";
    /** Lifetime of an access token, in seconds. */
    public static final long ACCESS_TOKEN_EXPIRES_IN = 3600;
    private static final long REFRESH_TOKEN_LIFETIME_MS = TimeUnit.DAYS.toMillis(30);

    private static final String PREFS = "lola_standin";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_ISSUED_AT = "issued_at";
    private static final String KEY_USER_ID = "user_id";

    /** Outcome of a call: code 0 for success, else one of the error codes above. */
    public static class Result {
        private final int code;
        private final String message;

        public Result(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    /** Answer of getAuthToken and refreshAuthToken. */
    public interface AuthTokenCallback {
        void onSuccess(String accessToken, long expiresIn, String refreshToken, String userId, String hedUrl);

        void onError(Result result);
    }

    /** Answer of requestAuthentication. */
    public interface OidcCallback {
        void onSuccess(Uri uri);

        void onError(Result result);
    }

    private static auIdLoginLOLa instance;

    private final SharedPreferences prefs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean initialized;
    private boolean authenticating;
    private String authorizationCode;

    private auIdLoginLOLa(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized auIdLoginLOLa getInstance(Context context) {
        if (instance == null) {
            instance = new auIdLoginLOLa(context);
        }
        return instance;
    }

    public synchronized Result init() {
        initialized = true;
        return ok();
    }

    /** Signs the user in; on success the callback gets the authorisation's redirect URI. */
    public synchronized Result requestAuthentication(final Activity activity, final OidcCallback callback) {
        if (!initialized) {
            return error(ERROR_NOT_INITIALIZED, "not initialised");
        }
        if (authenticating) {
            post(() -> callback.onError(error(ERROR_AUTHENTICATION_IN_PROGRESS, "authentication in progress")));
            return ok();
        }
        authenticating = true;
        post(() -> {
            String code;
            synchronized (auIdLoginLOLa.this) {
                authenticating = false;
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    code = null;
                } else {
                    authorizationCode = UUID.randomUUID().toString();
                    code = authorizationCode;
                }
            }
            if (code == null) {
                callback.onError(error(ERROR_AUTHENTICATION_CANCELED, "authentication canceled"));
            } else {
                callback.onSuccess(Uri.parse("lola-standin://authorized?code=" + code));
            }
        });
        return ok();
    }

    /** Exchanges the completed authentication for tokens and starts a session. */
    public synchronized Result getAuthToken(final AuthTokenCallback callback) {
        if (!initialized) {
            return error(ERROR_NOT_INITIALIZED, "not initialised");
        }
        if (authorizationCode == null) {
            post(() -> callback.onError(error(ERROR_DEVICE_TOKEN_INVALID, "no authentication")));
            return ok();
        }
        authorizationCode = null;
        String userId = prefs.getString(KEY_USER_ID, null);
        if (userId == null) {
            userId = "user-" + UUID.randomUUID().toString().substring(0, 8);
        }
        String refreshToken = "rt-" + UUID.randomUUID();
        prefs.edit().putString(KEY_USER_ID, userId).putString(KEY_REFRESH_TOKEN, refreshToken)
                .putLong(KEY_ISSUED_AT, System.currentTimeMillis()).commit();
        postTokens(callback, refreshToken, userId);
        return ok();
    }

    /** Issues a new access token for the current session. */
    public synchronized Result refreshAuthToken(final AuthTokenCallback callback) {
        if (!initialized) {
            return error(ERROR_NOT_INITIALIZED, "not initialised");
        }
        String refreshToken = prefs.getString(KEY_REFRESH_TOKEN, null);
        if (refreshToken == null) {
            post(() -> callback.onError(error(ERROR_REFRESH_TOKEN_INVALID, "no session")));
        } else if (System.currentTimeMillis() - prefs.getLong(KEY_ISSUED_AT, 0) > REFRESH_TOKEN_LIFETIME_MS) {
            post(() -> callback.onError(error(ERROR_REAUTHENTICATION_REQUIRED, "session expired")));
        } else {
            postTokens(callback, refreshToken, prefs.getString(KEY_USER_ID, null));
        }
        return ok();
    }

    private void postTokens(final AuthTokenCallback callback, final String refreshToken, final String userId) {
        final String accessToken = "at-" + UUID.randomUUID();
        final String hedUrl = Uri.parse(HED_URL).buildUpon().appendQueryParameter("token", accessToken).build().toString();
        post(() -> callback.onSuccess(accessToken, ACCESS_TOKEN_EXPIRES_IN, refreshToken, userId, hedUrl));
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static Result ok() {
        return new Result(RESULT_OK, "OK");
    }

    private static Result error(int code, String message) {
        return new Result(code, message);
    }
}

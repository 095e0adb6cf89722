package com.lanretix.dezilla.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lanretix.android.kpp2lib.Kpp2LibClient;
import com.lanretix.android.lola.auIdLoginLOLa;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's glue between the account-ID sign-in SDK (LOLa) and push provisioning (kpp2lib).
 * The tokens of the signed-in session are kept as one KSL-encoded JSON object; push provisioning
 * registers this device's Firebase token with the session's id token.
 */
public class LOLaKppHelper {

    private static final String TAG = "LOLaKppHelper";

    private static final String PREFS = "lola_kpp_helper";
    private static final String KEY_SECURE = "secure";

    private static final String KEY_ACCESS_TOKEN = "accessToken";
    private static final String KEY_ID_TOKEN = "idToken";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_HED_URL = "hedUrl";

    /** Told when a KPP call has ended (or, when not waited for, has been queued). */
    public interface OnCompleteListener {
        void onComplete();
    }

    /** Told when de-provisioning has ended, whatever its result. */
    public interface OnDeProvisioningCompleteListener {
        void onDeProvisioned();
    }

    private static LOLaKppHelper instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private LOLaKppHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LOLaKppHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LOLaKppHelper(context);
        }
        return instance;
    }

    public static LOLaKppHelper getOrCreate(Context context) {
        return getInstance(context);
    }

    private auIdLoginLOLa lola() {
        return auIdLoginLOLa.getInstance(context);
    }

    public auIdLoginLOLa.Result initLola(Context context) {
        return auIdLoginLOLa.getInstance(context).init();
    }

    public auIdLoginLOLa.Result getRequestAuthentication(Activity activity, auIdLoginLOLa.OidcCallback callback) {
        return lola().requestAuthentication(activity, callback);
    }

    public auIdLoginLOLa.Result getAuthToken(auIdLoginLOLa.AuthTokenCallback callback) {
        return lola().getAuthToken(callback);
    }

    public auIdLoginLOLa.Result getRefreshAuthToken(auIdLoginLOLa.AuthTokenCallback callback) {
        return lola().refreshAuthToken(callback);
    }

    /**
     * Keeps the tokens a token callback handed over. The second one names the session: AuthActivity
     * receives it as the refresh token, the permission worker as the id token, and provisioning
     * sends it as id_token.
     */
    public boolean saveTokens(String accessToken, String idToken, String userId, String hedUrl) {
        try {
            JSONObject json = new JSONObject();
            json.put(KEY_ACCESS_TOKEN, accessToken);
            json.put(KEY_ID_TOKEN, idToken);
            json.put(KEY_USER_ID, userId);
            json.put(KEY_HED_URL, hedUrl);
            byte[] encoded = KslUtil.encodeString(context, json.toString());
            return prefs().edit().putString(KEY_SECURE, Base64.encodeToString(encoded, Base64.NO_WRAP)).commit();
        } catch (JSONException e) {
            LogUtil.logException(TAG, e);
            return false;
        }
    }

    /** The saved tokens as a JSON text, or null when none are saved. */
    public String getSecureString(Context context) {
        String stored = prefs().getString(KEY_SECURE, null);
        if (stored == null) {
            return null;
        }
        return KslUtil.decodeBytes(context, Base64.decode(stored, Base64.NO_WRAP));
    }

    /** The value under key in a JSON text, or null when the text or the key is missing. */
    public String getJsonString(String json, String key) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            return object.isNull(key) ? null : object.getString(key);
        } catch (JSONException e) {
            LogUtil.logException(TAG, e);
            return null;
        }
    }

    public boolean hasRefreshToken() {
        return !TextUtils.isEmpty(getJsonString(getSecureString(context), KEY_ID_TOKEN));
    }

    public void deleteData(Context context) {
        prefs().edit().remove(KEY_SECURE).commit();
    }

    public void logCancelInForeground() {
        LogUtil.info(TAG, "authentication canceled in foreground");
    }

    /** Registers this device for pushes after a new sign-in. */
    public void startKppProvisioning(Context context) {
        callKpp(context, null, false);
    }

    public void callKpp(Context context) {
        callKpp(context, null, false);
    }

    /**
     * Provisions this device for pushes with the saved id token and the device's Firebase token;
     * kpp2lib sends nothing when this token was provisioned less than 30 days ago. Without a
     * saved session or a Firebase token nothing is sent.
     *
     * @param listener            told when done; may be null
     * @param waitForProvisioning true: told once provisioning has ended; false: told at once
     */
    public void callKpp(Context context, final OnCompleteListener listener, boolean waitForProvisioning) {
        final String idToken = getJsonString(getSecureString(context), KEY_ID_TOKEN);
        if (!waitForProvisioning) {
            complete(listener);
        }
        final OnCompleteListener waiting = waitForProvisioning ? listener : null;
        if (TextUtils.isEmpty(idToken)) {
            complete(waiting);
            return;
        }
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                if (!task.isSuccessful() || TextUtils.isEmpty(task.getResult())) {
                    LogUtil.warn(TAG, "callKpp: no device token");
                    complete(waiting);
                    return;
                }
                Kpp2LibClient.Result result = Kpp2LibClient.factory.getInstance(this.context)
                        .provision(idToken, task.getResult(), r -> {
                            LogUtil.info(TAG, "provision: " + r.getCode() + " " + r.getMessage());
                            complete(waiting);
                        });
                if (result.getCode() != 0) {
                    LogUtil.warn(TAG, "provision not started: " + result.getMessage());
                    complete(waiting);
                }
            });
        } catch (IllegalStateException e) {
            // Firebase is not set up in this process, so there is no device token.
            LogUtil.logException(TAG, e);
            complete(waiting);
        }
    }

    /** Withdraws this device's push registration; the listener is told in every case. */
    public void deProvision(Context context, final OnDeProvisioningCompleteListener listener) {
        Kpp2LibClient.Result result = Kpp2LibClient.factory.getInstance(this.context).deProvision(r -> {
            LogUtil.info(TAG, "deProvision: " + r.getCode() + " " + r.getMessage());
            listener.onDeProvisioned();
        });
        if (result.getCode() != 0) {
            LogUtil.warn(TAG, "deProvision not started: " + result.getMessage());
            mainHandler.post(listener::onDeProvisioned);
        }
    }

    private void complete(final OnCompleteListener listener) {
        if (listener != null) {
            mainHandler.post(listener::onComplete);
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

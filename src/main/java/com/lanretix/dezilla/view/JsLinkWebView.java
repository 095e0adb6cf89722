package com.lanretix.dezilla.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.lanretix.dezilla.activity.InfoFragment;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.http.html.MainResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;

/**
 * The WebView that shows the pages of the local web bundle (WEB_PAGE.path under the active web
 * folder) and links them with the app.
 * <ul>
 * <li>App to page: the put and set methods collect the page's data in one JSON object, whose keys
 * are KEY_NAME.key or the names given below. updateScreen2 and postScreenUpdate hand it to the
 * page's function {@code updateScreen(screenKey, data)}; screenKey is a WEB_PAGE.key, or null for
 * the screen already shown. dispProgress2, pushKey, openFooterModal and openMenuModal call the
 * page's {@code dispProgress(show)}, {@code pushKey()}, {@code openFooterModal(key)} and
 * {@code openMenuModal(key)}.</li>
 * <li>Page to app: the object {@code JsInterFace} with onButtonTap(text), onPayment(json) and
 * onContentsView(name), handed on to the JsFunction of initWebView on the main thread.</li>
 * </ul>
 */
public class JsLinkWebView extends WebView {

    /** Name of the bridge object in the page's window. */
    public static final String JS_INTERFACE_NAME = "JsInterFace";

    /** The bundle's pages. key is the screen id that the page and the app exchange. */
    public enum WEB_PAGE {
        APP_TOP("/top/index.html"),
        HOW_TO_USE("/top/index.html"),
        ONEDARI("/top/index.html"),
        PRESENT("/top/index.html"),
        DATA_PRESENT("/top/index.html"),
        DATA_HISTORY("/top/index.html"),
        DATA_GIFT("/top/index.html"),
        DATA_CARD("/top/index.html"),
        DATA_CHARGE_TOP("/dataCharge/index.html"),
        DATA_CHARGE_ADVANCED_SETTING("/dataCharge/index.html"),
        DATA_CHARGE_COMPLETE("/dataCharge/index.html"),
        DATA_CHARGE_CANCELED("/dataCharge/index.html"),
        STORE_TICKET_TOP("/ticket/index.html"),
        STORE_TICKET_DETAIL("/ticket/index.html"),
        MY_TICKET_TOP("/ticket/index.html"),
        MY_TICKET_DETAIL("/ticket/index.html"),
        TICKET_HISTORY("/ticket/index.html"),
        TICKET_ISSUED("/ticket/index.html"),
        TICKET_START("/ticket/index.html"),
        TICKET_PAID("/ticket/index.html"),
        TICKET_ERROR("/ticket/index.html");

        public final String key;
        public final String path;

        WEB_PAGE(String path) {
            this.key = name();
            this.path = path;
        }

        public static WEB_PAGE findByKey(String key) {
            for (WEB_PAGE page : values()) {
                if (page.key.equals(key)) {
                    return page;
                }
            }
            return null;
        }
    }

    /** Keys of the data handed to the page. */
    public enum KEY_NAME {
        FSC_TIMESTAMP("fscTimestamp"),
        DUPLICATE_INFO("duplicateInfo"),
        FIRST_LAUNCH("firstLaunch"),
        IS_SHOW_GUIDANCE_POP("isShowGuidancePop"),
        IS_FOLDABLE("isFoldable"),
        INCREASE("increase"),
        RESERVE("reserve"),
        CHARGE_COMPLETE("chargeComplete"),
        TICKET_USE("ticketUse"),
        TICKET_USER_INFO("ticketUserInfo"),
        TICKET_HISTORY("ticketHistory"),
        TICKET_ISSUED("ticketIssued"),
        TICKET_START("ticketStart");

        public final String key;

        KEY_NAME(String key) {
            this.key = key;
        }
    }

    /** The top page's footer buttons ("footer_button,key"). */
    public enum FOOTER_BUTTON {
        CHARGE("charge"),
        GIFT("gift"),
        CHECK("check");

        public final String key;

        FOOTER_BUTTON(String key) {
            this.key = key;
        }

        public static FOOTER_BUTTON findByKey(String key) {
            for (FOOTER_BUTTON button : values()) {
                if (button.key.equals(key)) {
                    return button;
                }
            }
            return null;
        }
    }

    /** The top page's menu buttons ("menu_button,key"). */
    public enum MENU_BUTTON {
        CHARGE("charge"),
        PRESENT("present"),
        TICKET("ticket");

        public final String key;

        MENU_BUTTON(String key) {
            this.key = key;
        }

        public static MENU_BUTTON findByKey(String key) {
            for (MENU_BUTTON button : values()) {
                if (button.key.equals(key)) {
                    return button;
                }
            }
            return null;
        }
    }

    /** The bridge object that the page calls. */
    public static class JsInterFace {

        /** What the page asks of the screen that hosts it. */
        public interface JsFunction {
            void onPayment(String argument);

            void onButtonTap(String text);

            void onContentsView(String name);
        }

        private final JsFunction function;
        private final Handler handler = new Handler(Looper.getMainLooper());

        JsInterFace(JsFunction function) {
            this.function = function;
        }

        @JavascriptInterface
        public void onPayment(final String argument) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    function.onPayment(argument);
                }
            });
        }

        @JavascriptInterface
        public void onButtonTap(final String text) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    function.onButtonTap(text);
                }
            });
        }

        @JavascriptInterface
        public void onContentsView(final String name) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    function.onContentsView(name);
                }
            });
        }
    }

    /** The charge the data-charge page asks for (its onPayment JSON). */
    public static class DataChargePaymentInfo {

        public static class ChargeSetting {
            public String price;
            public String capacity;
        }

        public ChargeSetting chargeSetting;
        public Boolean reserved;

        public boolean isChargeValid() {
            return chargeSetting != null && chargeSetting.price != null && chargeSetting.price.matches("[0-9]+");
        }

        public boolean isReserved() {
            return reserved != null && reserved;
        }
    }

    private final JSONObject data = new JSONObject();
    private boolean htmlLoaded = false;
    private boolean holdUpdateScreen = false;

    public JsLinkWebView(Context context) {
        super(context);
    }

    public JsLinkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JsLinkWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the page up and installs the bridge. webContent is true for pages from the network,
     * which may zoom; the bundle's local pages get file access instead.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void initWebView(JsInterFace.JsFunction function, boolean webContent) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (webContent) {
            settings.setUseWideViewPort(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
        } else {
            settings.setAllowFileAccess(true);
        }
        addJavascriptInterface(new JsInterFace(function), JS_INTERFACE_NAME);
    }

    public boolean isLoadedHtml() {
        return htmlLoaded;
    }

    public void setLoadedHtml(boolean loadedHtml) {
        this.htmlLoaded = loadedHtml;
    }

    /** While held, postScreenUpdate leaves the page as it is. */
    public void setHoldUpdateScreen(boolean hold) {
        this.holdUpdateScreen = hold;
    }

    public void putString(Object key, String value) throws JSONException {
        data.put(String.valueOf(key), value == null ? JSONObject.NULL : value);
    }

    public void putBoolean(Object key, boolean value) throws JSONException {
        data.put(String.valueOf(key), value);
    }

    public void putJsonObject(Object key, JSONObject value) throws JSONException {
        data.put(String.valueOf(key), value == null ? JSONObject.NULL : value);
    }

    /** The text goes to the page Base64-encoded (UTF-8), e.g. the duplicate-data XML. */
    public void putBase64(Object key, String value) throws JSONException {
        putString(key, value == null ? null
                : Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
    }

    /** The lines and capacities, with the line that the screen shows. */
    public void putMainResponse(MainResponse response, String selectedLine) throws JSONException {
        data.put("mainResponse", response == null ? JSONObject.NULL : new JSONObject(new Gson().toJson(response)));
        putString("selectedLine", selectedLine);
    }

    /** Whether this build is a release one, so that the page picks its production settings. */
    public void putProduction() throws JSONException {
        putBoolean("production", (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0);
    }

    /** The hour of day that the page's background follows. */
    public void putBackgroundInfo() throws JSONException {
        data.put("backgroundHour", Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
    }

    /** Which tutorials are still to be shown, by screen id. */
    public void setTutorial(Context context) throws JSONException {
        JSONObject tutorial = new JSONObject();
        for (PreferenceUtil.KEY_TUTORIAL key : PreferenceUtil.KEY_TUTORIAL.values()) {
            tutorial.put(key.screenId, PreferenceUtil.shouldShowTutorial(context, key));
        }
        data.put("tutorial", tutorial);
    }

    public void setAnalyticsFlag(boolean send) throws JSONException {
        putBoolean("analyticsFlag", send);
    }

    public void setRecommendData(String json) throws JSONException {
        data.put("recommendData", parseJson(json));
    }

    /** The side-menu services (the Synapse list JSON). */
    public void setAuApp(String json) throws JSONException {
        data.put("auApp", parseJson(json));
    }

    public void putAuApp(String json) {
        try {
            setAuApp(json);
        } catch (JSONException e) {
            data.remove("auApp");
        }
    }

    /** The notices of the top page, with the counts of unread and new ones. */
    public void putInfoList(Activity activity, List infoItems, int unreadCount, int newCount) throws JSONException {
        JSONArray list = new JSONArray();
        if (infoItems != null) {
            for (Object o : infoItems) {
                InfoFragment.InfoItem item = (InfoFragment.InfoItem) o;
                JSONObject info = new JSONObject();
                info.put("id", item.getInfoID());
                info.put("subject", item.getSubject(activity));
                info.put("date", item.getDate());
                info.put("read", item.isRead(activity));
                info.put("new", item.isNew(activity));
                list.put(info);
            }
        }
        data.put("infoList", list);
        data.put("infoUnreadCount", unreadCount);
        data.put("infoNewCount", newCount);
    }

    /** The charge the user chose last (PreferenceUtil LastChargeInfo). */
    public void setChargeInfo(Activity activity) throws JSONException {
        data.put("chargeInfo", parseJson(PreferenceUtil.getLastChargeInfo(activity)));
    }

    /** The charge plans (the ChargeGetPlan response's document). */
    public void setGetPlan(String document) throws JSONException {
        putBase64("getPlan", document);
    }

    /** The carried-over capacities. */
    public void setKurikoshi(Object remainCapacity) throws JSONException {
        data.put("kurikoshi", remainCapacity == null ? JSONObject.NULL : new JSONObject(new Gson().toJson(remainCapacity)));
    }

    public void putTicketCatalog(JSONObject catalog, int page, boolean failed) throws JSONException {
        putJsonObject("ticketCatalog", catalog);
        data.put("ticketCatalogPage", page);
        putBoolean("ticketCatalogFailed", failed);
    }

    public void putTicketDetail(String catalogId, String tariffId) throws JSONException {
        putJsonObject("ticketDetail", createTicketParams(catalogId, tariffId, null, null));
    }

    public void setTicketDetail(String ticketId) throws JSONException {
        putJsonObject("ticketDetail", createTicketParams(null, null, ticketId, null));
    }

    public void setTicketUserInfo(JSONObject userInfo) throws JSONException {
        putJsonObject(KEY_NAME.TICKET_USER_INFO.key, userInfo);
    }

    public void setTicketIssue(JSONObject issue) throws JSONException {
        putJsonObject(KEY_NAME.TICKET_ISSUED.key, issue);
    }

    public void setTicketStart(JSONObject start) throws JSONException {
        putJsonObject(KEY_NAME.TICKET_START.key, start);
    }

    public void setTicketOPResult(JSONObject result) throws JSONException {
        putJsonObject("ticketOPResult", result);
    }

    /** Adds every entry of json to the page's data. */
    public void setJsonData(JSONObject json) throws JSONException {
        JSONArray names = json.names();
        for (int i = 0; names != null && i < names.length(); i++) {
            data.put(names.getString(i), json.get(names.getString(i)));
        }
    }

    /** The error dialog the page shows for a failed request of its own. */
    public void putErrorDialog(String requestId, String errorCode, String message, String detail) throws JSONException {
        JSONObject error = createErrorParams(errorCode, message, detail);
        error.put("requestId", requestId == null ? JSONObject.NULL : requestId);
        putJsonObject("errorDialog", error);
    }

    public static JSONObject createTicketParams(String catalogId, String tariffId, String ticketId, String status) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("catalogId", catalogId == null ? JSONObject.NULL : catalogId);
        params.put("tariffId", tariffId == null ? JSONObject.NULL : tariffId);
        params.put("ticketId", ticketId == null ? JSONObject.NULL : ticketId);
        params.put("status", status == null ? JSONObject.NULL : status);
        return params;
    }

    public static JSONObject createErrorParams(String errorCode, String message, String detail) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("errorCode", errorCode == null ? JSONObject.NULL : errorCode);
        params.put("message", message == null ? JSONObject.NULL : message);
        params.put("detail", detail == null ? JSONObject.NULL : detail);
        return params;
    }

    /** Shows the screen screenKey (null: the one shown) with the data collected so far. */
    public void updateScreen2(Context context, Object screenKey) throws JSONException {
        callPage("updateScreen", screenKey, data);
    }

    public void updateScreen(Context context, Object screenKey) throws JSONException {
        updateScreen2(context, screenKey);
    }

    /**
     * As updateScreen2, on the main thread's next turn, with the scheme's source that opened the
     * screen (null when there is none). Nothing happens while the update is held.
     */
    public void postScreenUpdate(final Context context, final Object screenKey, String source) throws JSONException {
        putString("source", source);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!holdUpdateScreen) {
                    callPage("updateScreen", screenKey, data);
                }
            }
        });
    }

    /** The page's own loading indicator. */
    public void dispProgress2(boolean show) {
        callPage("dispProgress", show);
    }

    /** Hands the back key to the page. */
    public void pushKey() {
        callPage("pushKey");
    }

    public void openFooterModal(FOOTER_BUTTON button) {
        if (button != null) {
            callPage("openFooterModal", button.key);
        }
    }

    public void openMenuModal(MENU_BUTTON button) {
        if (button != null) {
            callPage("openMenuModal", button.key);
        }
    }

    private static Object parseJson(String json) throws JSONException {
        if (TextUtils.isEmpty(json)) {
            return JSONObject.NULL;
        }
        return json.trim().startsWith("[") ? new JSONArray(json) : new JSONObject(json);
    }

    /** Calls the page's function name with the arguments as JavaScript literals. */
    private void callPage(String name, Object... args) {
        StringBuilder script = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                script.append(',');
            }
            Object arg = args[i];
            script.append(arg instanceof String ? JSONObject.quote((String) arg) : String.valueOf(arg));
        }
        script.append(");");
        evaluateJavascript(script.toString(), null);
    }
}

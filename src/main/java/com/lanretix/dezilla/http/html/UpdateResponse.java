/*
 * Reads update settings from the children of version elements, keeps them as fields, and decides
 * from them whether and how the app should offer an update. parse takes the first match for each
 * value and builds two lists of Range objects, one for the Gp variant and one for the other,
 * dropping malformed entries. The decision methods compare the server version code and these
 * ranges with the fixed code 10781000, and an isGp flag picks which field and list apply.
 * saveToPreferences writes the URL, dialog texts, threshold and force flag through PreferenceUtil,
 * and the static createUpdateDialog builds its dialog from PreferenceUtil getters alone.
 */
package com.lanretix.dezilla.http.html;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.PreferenceUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 自動アップデートの設定を解析、保持するクラスです。
 */
public class UpdateResponse {

    private static final String LOG_TAG = "UpdateResponse";

    /**
     * IDを保持します。
     */
    public String versionId;

    /**
     * アップデートバージョンを保持します。
     */
    private String versionCode;

    /**
     * Version code offered to the Gp variant, kept as text and parsed only in getVersionCode. It
     * stays null when versioncode_forGP is absent, and getVersionCode turns that into 0.
     */
    private String versionCodeForGp;

    /**
     * 重要度を保持します。
     */
    public String severity;

    /**
     * Download mode text where only the value "2" counts as direct download, which makes getUrl
     * return urlForGp even for the non-Gp variant. The empty default keeps the non-Gp variant on
     * url when the AppDlWay tag is absent.
     */
    private String appDlWay = "";

    /**
     * GooglePlay以外でアップデートが必須となるバージョン範囲を保持します。
     */
    public List forceVersionUpRanges;

    /**
     * GooglePlayからのアップデートが必須となるバージョン範囲を保持します。
     */
    public List forceVersionUpRangesForGp;

    /**
     * 必須アップデート時のメッセージを保持します。
     */
    public String forceMessage;

    /**
     * 選択アップデート時のメッセージを保持します。
     */
    public String selectiveMessage;

    /**
     * 大容量バージョン選択アップデート時のメッセージを保持します。
     */
    public String bigCapacityMessage = "";

    /**
     * 小容量バージョン選択アップデート時のメッセージを保持します。
     */
    public String smallCapacityMessage = "";

    /**
     * 大容量、小容量のダイアログを表示する容量を保持します。
     */
    public String dialogShowCap = "0";

    /**
     * メッセージを保持します。
     */
    public String message;

    /**
     * URLを保持します。(GooglePlay以外で使用)
     */
    public String url;

    /**
     * URLを保持します。(GooglePlayで使用)
     */
    public String urlForGp;

    /**
     * 最終更新時間を保持します。
     */
    private String time;

    /**
     * プランフラグを保持します。
     */
    public int plan;

    /**
     * 推奨バージョンへのURLを保持します。
     */
    private String urlRecommend;

    /**
     * チャージキャップ設定値を保持します。
     */
    private String chargeCap;

    /**
     * 本体リフレッシュ時間を保持します。
     */
    private String mainRefreshTime;

    /**
     * 最新バージョンコードを保持します。
     */
    private String latestVersionCode;

    /**
     * 強制アップデートリコメンド情報を保持します。
     */
    private String forceUpdateRecommendJson;

    /**
     * WebページのURLを保持します。
     */
    public String webPageUrl;

    /**
     * NG詳細コードを保持します。
     */
    public HashMap ngDetailCodes = new HashMap();

    /**
     * sorry タグが存在するかどうかを保持します。
     */
    public boolean sorry = false;

    /**
     * maintenance タグが存在するかどうかを保持します。
     */
    public boolean maintenance = false;

    /**
     * Parsing happens here and its result is ignored, so fields whose tags are missing keep their
     * defaults; for example, dialogShowCap stays "0" and forceMessage stays null.
     */
    public UpdateResponse(Document document) {
        parse(document);
    }

    /**
     * アップデート通知ダイアログを生成します。
     * @param context コンテキスト
     * @param balance 残容量
     * @param listener YesボタンのOnClickListener
     * @return 生成したAlertDialog
     */
    public static AlertDialog createUpdateDialog(Context context, BigDecimal balance, DialogInterface.OnClickListener listener) {
        // The comparison is strict. With a threshold of 3 from PreferenceUtil.getShowCapacity, a
        // balance of 3.5 gets the big-capacity message and only the positive button, while a
        // balance of exactly 3 gets the small-capacity message plus a negative button. balance
        // must not be null because compareTo is called on it.
        boolean isNegativeVisibility = true;
        String message;
        if (balance.compareTo(PreferenceUtil.getShowCapacity(context)) > 0) {
            message = PreferenceUtil.getBigCapacityMessage(context);
            isNegativeVisibility = false;
        } else {
            message = PreferenceUtil.getSmallCapacityMessage(context);
            isNegativeVisibility = true;
        }
        // Because the dialog is not cancelable, in the big-capacity case the positive button is
        // the only way to close it. The negative button, when added, has a null listener and just
        // dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setIcon(R.drawable.icon)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_any_update_button_yes, listener);
        if(isNegativeVisibility){
            builder.setNegativeButton(R.string.dialog_update_button_no, null);
        }
        AlertDialog alertDialog = builder.create();
        return alertDialog;
    }

    /**
     * 指定された範囲リストの中から、自身のVersionコード(10781000)を含む範囲を見つけ返します。<br/>
     * 見つからない場合はnullを返します。
     * @param ranges 範囲のリスト
     * @return 見つかった範囲。存在しない場合はnull
     */
    private Range findRange(List ranges) {
        // Scans in list order and returns the first range that holds 10781000, so with overlapping
        // ranges only the earliest one's launchShow is used. A null list (tag absent) and an empty
        // list (every entry malformed) both give null.
        if (ranges == null || ranges.isEmpty()) return null;
        for (Object o : ranges) {
            Range range = (Range) o;
            if (range.containsVersion(10781000)) {
                return range;
            }
        }
        return null;
    }

    /**
     * 設定されている範囲から自身のバージョンを含む範囲を見つけ返します。<br/>
     * 見つからない場合はnullを返します。
     * @param isGp GPアップデートか否か
     * @return 見つかった範囲。存在しない場合はnull
     */
    private Range findForceRange(boolean isGp) {
        if (isGp) {
            return findRange(forceVersionUpRangesForGp);
        } else {
            return findRange(forceVersionUpRanges);
        }
    }

    /**
     * 適用するVersionコードを取得します。
     * @param isGp GpアップデートのVersionコードの場合はtrue
     * @return 適用するVersionコード、セットされていない場合は0
     */
    private int getVersionCode(boolean isGp) {
        // Integer.parseInt also throws NumberFormatException for a null string, so a missing
        // versioncode or versioncode_forGP tag yields 0. A decimal or out-of-range value such as
        // "3000000000" also yields 0.
        try {
            if (isGp) {
                return Integer.parseInt(versionCodeForGp);
            } else {
                return Integer.parseInt(versionCode);
            }
        } catch (NumberFormatException e) {
            LogUtil.d(LOG_TAG, "getVersionCode", e);
            return 0;
        }
    }

    /**
     * 適用するURLを取得します。<br/>
     * GooglePlay以外の場合は、AppDlWayが2（直接DL）の場合のみForGpのURLを使用し、それ以外ではすべてForGp以外のURLを使用します。
     * @param isGp GooglePlay版の場合はtrue
     * @return URL
     */
    public String getUrl(boolean isGp) {
        // isGp true gives urlForGp, isGp false with appDlWay "2" also gives urlForGp, and isGp
        // false otherwise gives url.
        if (!isGp && !isDirectDownload()) {
            return url;
        } else {
            return urlForGp;
        }
    }

    /**
     * アップデートファイルの直接ダウンロードか否かを返します。
     * @return 直接ダウンロードアップデートの場合はtrue
     */
    private boolean isDirectDownload() {
        return TextUtils.equals(appDlWay, "2");
    }

    /**
     * 強制アップデート通知をすべきか否かを判定します。
     * @param isGp Gpアップデートの場合はtrue
     * @return 新しいバージョンがあり、自身のバージョンが強制アップデート範囲に含まれる場合はtrue
     */
    private boolean isForceUpdate(boolean isGp) {
        //最新バージョンチェック
        if (10781000 >= getVersionCode(isGp)) {
            // A server code of 10781000 or lower, or one that failed to parse and became 0, means
            // nothing newer exists, so no range is consulted.
            return false;
        }

        // For example, with versioncode 10790000 and a forceversionup range of min 10700000 and
        // max 10781000, the check above passes and this range is found, so the result is true.
        if (findForceRange(isGp) != null) {
            return true;
        }

        return false;
    }

    private boolean parse(Document document) {
        // document.select gathers every version element, and each select on the result searches
        // the descendants of all of them, so when several version blocks exist the first match
        // found is the one kept for single values.
        Elements versions = document.select("version");
        Elements elementId = versions.select("id");
        if (!elementId.isEmpty()) {
            this.versionId =  elementId.get(0).text();
        }
        Elements elementVersioncode = versions.select("versioncode");
        if (!elementVersioncode.isEmpty()) {
            this.versionCode =  elementVersioncode.get(0).text();
        }
        Elements elementVersioncodeForGp = versions.select("versioncode_forGP");
        if (!elementVersioncodeForGp.isEmpty()) {
            this.versionCodeForGp = elementVersioncodeForGp.get(0).text();
        }
        Elements elementSeverity = versions.select("severity");
        if (!elementSeverity.isEmpty()) {
            this.severity =  elementSeverity.get(0).text();
        }
        Elements elementAppDlWay = versions.select("AppDlWay");
        if (!elementAppDlWay.isEmpty()) {
            appDlWay = elementAppDlWay.get(0).text();
        }
        Elements elementForceversionup = versions.select("forceversionup");
        if (!elementForceversionup.isEmpty()) {
            // The list is created only when at least one forceversionup tag exists, so otherwise
            // it stays null. Range throws IllegalArgumentException for a missing or non-integer
            // max or min, and the empty catch drops that entry, which can leave the list empty.
            this.forceVersionUpRanges = new ArrayList();
            for (int i = 0; i < elementForceversionup.size(); i++) {
                try {
                    Range range = new Range(elementForceversionup.get(i));
                    forceVersionUpRanges.add(range);
                } catch (IllegalArgumentException e) {
                }
            }
        }
        Elements elementForceversionupForGp = versions.select("forceversionup_forGP");
        if (!elementForceversionupForGp.isEmpty()) {
            // Same building rule as forceVersionUpRanges, applied to the forceversionup_forGP
            // entries for the Gp list.
            this.forceVersionUpRangesForGp = new ArrayList();
            for (int i = 0; i < elementForceversionupForGp.size(); i++) {
                try {
                    Range range = new Range(elementForceversionupForGp.get(i));
                    forceVersionUpRangesForGp.add(range);
                } catch (IllegalArgumentException e) {
                }
            }
        }
        Elements elementForcemessage = versions.select("forcemessage");
        if (!elementForcemessage.isEmpty()) {
            // The first replaceAll turns a literal backslash followed by n into a line break, and
            // the second does the same for a yen sign (U+00A5) followed by n, so either
            // two-character sequence in the server text becomes a real newline.
            this.forceMessage = elementForcemessage.get(0).text().replaceAll("\\\\n","\n");
            forceMessage = forceMessage.replaceAll("\\u00a5n","\n");
        }
        Elements elementSelectivemessage = versions.select("selectivemessage");
        if (!elementSelectivemessage.isEmpty()) {
            this.selectiveMessage =  elementSelectivemessage.get(0).text().replaceAll("\\\\n","\n");
            selectiveMessage = selectiveMessage.replaceAll("\\u00a5n","\n");
        }
        Elements elementBigCapMessage = versions.select("bigCapacityMessage");
        if (!elementBigCapMessage.isEmpty()) {
            // bigCapacityMessage and smallCapacityMessage start as empty strings, so when their
            // tags are absent saveToPreferences still passes non-null text to PreferenceUtil.
            this.bigCapacityMessage =  elementBigCapMessage.get(0).text().replaceAll("\\\\n", "\n");
            bigCapacityMessage = bigCapacityMessage.replaceAll("\\u00a5n","\n");
        }
        Elements elementSmallCapMessage = versions.select("smallCapacityMessage");
        if (!elementSmallCapMessage.isEmpty()) {
            this.smallCapacityMessage =  elementSmallCapMessage.get(0).text().replaceAll("\\\\n","\n");
            smallCapacityMessage = smallCapacityMessage.replaceAll("\\u00a5n","\n");
        }
        Elements elementDialogShowCap = versions.select("dialogShowCap");
        if (!elementDialogShowCap.isEmpty()) {
            // Kept as unchecked text. saveToPreferences passes it to
            // PreferenceUtil.setShowCapacity, and createUpdateDialog compares the balance with the
            // value from PreferenceUtil.getShowCapacity.
            this.dialogShowCap =  elementDialogShowCap.get(0).text();
        }
        Elements elementMessage = versions.select("message");
        if (!elementMessage.isEmpty()) {
            this.message =  elementMessage.get(0).text();
        }
        Elements elementUrl = versions.select("url");
        if (!elementUrl.isEmpty()) {
            this.url =  elementUrl.get(0).text();
        }
        Elements elementUrlForGp = versions.select("url_forGP");
        if (!elementUrlForGp.isEmpty()) {
            this.urlForGp =  elementUrlForGp.get(0).text();
        }
        Elements elementTime = versions.select("time");
        if (!elementTime.isEmpty()) {
            this.time =  elementTime.get(0).text();
        }
        Elements elementPlan = versions.select("plan");
        if (!elementPlan.isEmpty()) {
            try {
                // A non-integer plan gives 0, the same as an absent tag, since the int field
                // defaults to 0.
                this.plan = Integer.parseInt(elementPlan.get(0).text());
            } catch (Exception e) {
                this.plan = 0;
            }
        }
        Elements elementUrlRecd = versions.select("url_recd");
        if (!elementUrlRecd.isEmpty()) {
            this.urlRecommend =  elementUrlRecd.get(0).text();
        }
        Elements elementChargeCap = versions.select("chargeCap");
        if (!elementChargeCap.isEmpty()) {
            this.chargeCap =  elementChargeCap.get(0).text();
        }
        Elements elementMainRefreshTime = versions.select("mainRefreshTime");
        if (!elementMainRefreshTime.isEmpty()) {
            this.mainRefreshTime =  elementMainRefreshTime.get(0).text();
        }
        Elements elementLatestVersion = versions.select("latestVersionCode");
        if (!elementLatestVersion.isEmpty()) {
            this.latestVersionCode = elementLatestVersion.get(0).text();
        }
        Elements elementLatestVersionCode = versions.select("forceUpdateRecommendJson");
        if (!elementLatestVersionCode.isEmpty()) {
            this.forceUpdateRecommendJson =  elementLatestVersionCode.get(0).text();
        }
        // WebページのURL を取得
        Elements elementWebPageUrl = versions.select("webPageUrl");
        if (!elementWebPageUrl.isEmpty()) {
            this.webPageUrl = elementWebPageUrl.get(0).text();
        }
        // sorry タグの存在チェック(存在すれば true)
        if (document.getElementById("sorry") != null) {
            // getElementById matches an id attribute anywhere in the document, not a tag name and
            // not only inside version elements. Both flags are only ever set to true here, never
            // reset.
            this.sorry = true;
        }
        // maintenance タグの存在チェック(存在すれば true)
        if (document.getElementById("maintenance") != null) {
            this.maintenance = true;
        }

        // Always reports success, because missing or malformed values show up only as default or
        // null fields.
        return true;
    }

    /**
     * 更新が実行されるべきか否かを返します。<br/>
     * 更新はバージョンによる条件以外に、すでに通知したIDに対して通知しない、というチェックもあります。
     *
     * @param context Context
     * @param isGp GooglePlay用か否か
     * @return 通知すべき場合はtrue
     */
    public boolean shouldNotify(Context context, boolean isGp) {
        //最新バージョンチェック
        if (10781000 >= getVersionCode(isGp)) {
            return false;
        }

        // When no force range holds 10781000, notification depends only on whether versionId
        // differs from the id returned by PreferenceUtil.getUpdateXmlLastId. TextUtils.equals
        // treats two nulls as equal, so a missing id with nothing stored never notifies.
        Range range = findForceRange(isGp);
        if (range == null) {
            String lastSeenId = PreferenceUtil.getUpdateXmlLastId(context);
            boolean isTheSameId = TextUtils.equals(lastSeenId, versionId);
            //すでに記録済みのIDだったら通知しない
            return !isTheSameId;
        } else {
            // Inside a force range the stored id is not checked at all. The result is true only
            // when that range's launchShow is 1, so a force range with launchShow 0 suppresses
            // notification even for a new id.
            return range.isLaunchShow();
        }
    }

    /**
     * アップデート情報を保存します。
     * @param context Context
     * @param isGp Gp版か否か
     */
    public void saveToPreferences(Context context, boolean isGp) {
        // アップデート処理に必要な情報を保存
        PreferenceUtil.setUpdateUrl(context, getUrl(isGp));
        PreferenceUtil.setBigCapacityMessage(context, bigCapacityMessage);
        PreferenceUtil.setSmallCapacityMessage(context, smallCapacityMessage);
        PreferenceUtil.setShowCapacity(context, dialogShowCap);
        // The force flag is computed at save time by isForceUpdate, so it needs both a server code
        // above 10781000 and a matching range from this response.
        PreferenceUtil.setNeedUpdateTop(context, isForceUpdate(isGp));
    }

    /**
     * チャージキャップ設定値を取得します。
     * @return チャージキャップ設定値、数値でない場合は"15"
     */
    public String getChargeCap() {
        // new BigDecimal only validates the text. A null chargeCap throws NullPointerException and
        // text like "abc" throws NumberFormatException, and both are caught so "15" comes back.
        // Valid text such as "1.5E1" is returned unchanged rather than normalised.
        try {
            // 数値表現文字列かどうか
            BigDecimal num = new BigDecimal(this.chargeCap);
            return this.chargeCap;
        } catch (Exception e) {
            return "15";
        }
    }

    /**
     * 本体リフレッシュ時間を取得します。
     * @return 本体リフレッシュ時間
     */
    public int getMainRefreshTime() {
        int result = 0;
        try {
            // A null, empty or non-integer value, or one outside the int range, yields 0.
            result = Integer.parseInt(this.mainRefreshTime);
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    /**
     * 推奨とするバージョンコードを返却します。
     * @return 推奨とするバージョンコード、取得できない場合は0
     */
    public int getLatestVersionCode() {
        int result = 0;
        try {
            // Same fallback as getMainRefreshTime: any parse failure, including a missing
            // latestVersionCode tag, returns 0.
            result = Integer.parseInt(this.latestVersionCode);
        } catch (Exception e) {
            result = 0;
            LogUtil.c(LOG_TAG, e.toString());
        }
        return result;
    }

    /**
     * 直近の更新時刻を取得します。
     * @return 直近の更新時刻（ミリ秒形式で取得）
     */
    public long getTimeMillis() {
        long timeMills = 0;

        try {
            // time is taken as seconds, so "120" gives 120000 ms. A missing tag makes
            // parseLong(null) throw NumberFormatException and gives 0. The multiplication is
            // unchecked, so a value above Long.MAX_VALUE / 1000 wraps around.
            timeMills = Long.parseLong(time) * 1000;
        } catch (NumberFormatException e) {
            LogUtil.d(LOG_TAG, "getTime", e);
            return 0;
        }

        return timeMills;
    }

    /**
     * 強制アップデートレコメンド情報を数値で返します。
     * @return 強制アップデートレコメンド情報、取得できない場合は0
     */
    public int getForceUpdateRecommend() {
        int result = 0;
        try {
            // Despite the field name, the text is parsed as a plain integer, so anything that is
            // not one, including JSON text, gives 0.
            result = Integer.parseInt(this.forceUpdateRecommendJson);
        } catch (Exception e) {
            LogUtil.k(LOG_TAG, e);
            result = 0;
        }
        return result;
    }

    /**
     * 自身のバージョンを含む強制アップデート範囲が存在するか否かを返します。
     */
    public boolean hasForceRange(boolean isGp) {
        // Same lookup as findForceRange, but without the server version check that isForceUpdate
        // and shouldNotify apply, so it can be true even when the server offers no newer code.
        Range range;
        if (isGp) {
            range = findRange(forceVersionUpRangesForGp);
        } else {
            range = findRange(forceVersionUpRanges);
        }
        return range != null;
    }

    /**
     * アップデート対象のバージョン範囲を表すクラス
     */
    private static class Range {

        /**
         * Versionコード最大値を保持します。
         */
        private int maxVersion = -1;

        /**
         * Versionコード最小値を保持します。
         */
        private int minVersion = -1;

        /**
         * 起動毎表示か否かを保持します。
         */
        public int launchShow = 0;

        /**
         * 指定されたVersionが範囲に含まれているか否か判定します。
         * @param version Version値
         * @return 含まれる場合はtrue
         */
        private boolean containsVersion(int version) {
            // Both bounds are inclusive and must be non-negative, so the -1 defaults never match.
            // With min 100 and max 200, versions 100 and 200 match while 99 and 201 do not, and a
            // range with min above max matches nothing.
            return minVersion >= 0 && maxVersion >= 0 && minVersion <= version && version <= maxVersion;
        }

        /**
         * 起動毎表示の場合はtrueを返します。
         *
         * @return 起動毎に表示する場合はtrue
         */
        public boolean isLaunchShow() {
            // Only the value 1 counts. Both 0, the default when launchShow is absent, and any
            // other integer such as 2 mean false.
            return launchShow == 1;
        }

        /**
         * コンストラクタ
         *
         * <code>
         *     <forceversionup>
         *         <max/>
         *         <min/>
         *     </forceversionup>
         * </code>
         *
         * <code>
         *     <forceversionup_forGP>
         *         <max/>
         *         <min/>
         *     </forceversionup_forGP>
         * </code>
         * @param element 要素
         */
        private Range(Element element) {
            // max and min are required: a missing tag throws IllegalArgumentException at once, and
            // parse catches it and leaves the entry out of its list.
            Elements elementMax = element.select("max");
            String max;
            if (!elementMax.isEmpty()) {
                max = elementMax.get(0).text();
            } else {
                throw new IllegalArgumentException("max tag is not found");
            }
            Elements elementMin = element.select("min");
            String min;
            if (!elementMin.isEmpty()) {
                min = elementMin.get(0).text();
            } else {
                throw new IllegalArgumentException("min tag is not found");
            }

            //起動毎に表示(任意)
            Elements elementLaunchShow = element.select("launchShow");
            String launch = null;
            if (!elementLaunchShow.isEmpty()) {
                launch = elementLaunchShow.get(0).text();
            }

            // Every parse failure is rethrown as IllegalArgumentException, so the single catch in
            // parse covers it. launchShow is optional, and an empty or absent value leaves it at
            // 0, but non-integer text rejects the whole range.
            try {
                this.maxVersion = Integer.parseInt(max);
                this.minVersion = Integer.parseInt(min);
                if (!TextUtils.isEmpty(launch)) {
                    this.launchShow = Integer.parseInt(launch);
                }
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("value is invalid");
            }
        }
    }

    /**
     * オブジェクトの状態を文字列に変換して返す。
     *
     * @return オブジェクトの状態を示す文字列
     */
    @Override
    public String toString() {
        // Lists versionId and the other named fields, while the Gp-specific fields, the dialog
        // texts, appDlWay, the sorry and maintenance flags and the ranges are not included.
        return "UpdateResponse{" +
                "mId='" + versionId + '\'' +
                ", mVersioncode='" + versionCode + '\'' +
                ", mSeverity='" + severity + '\'' +
                ", mMessage='" + message + '\'' +
                ", mUrl='" + url + '\'' +
                ", mTime='" + time + '\'' +
                ", mPlan=" + plan +
                ", mUrlRecommend='" + urlRecommend + '\'' +
                ", mChargeCap='" + chargeCap + '\'' +
                ", mLatestVersionCode='" + latestVersionCode + '\'' +
                ", mNgDetailCodes='" + ngDetailCodes + '\'' +
                '}';
    }
}

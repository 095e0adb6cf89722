/*
 * Parses an HTML balance page with jsoup into page-wide totals and per-line LineInfo records, then
 * answers questions about one line identified by its phone number. The constructor runs
 * parseDocument, which reads fixed element ids for the error flags and totals and calls parseLines
 * for four line kinds, first with plain ids and then, unless an error flag is set, with "_uq" ids.
 * Query methods merge the eight lists into main (A/B), UQ main and shared (C/D plus UQ C/D) views.
 * They then pick either the page-wide totals or the line's own values, stripping "GB" before
 * building BigDecimal amounts. Some checks also read cached version settings and stored history
 * through PreferenceUtil, and the whole object, lines included, round-trips through Parcel in a
 * fixed field order.
 */
package com.lanretix.dezilla.http.html;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.lanretix.dezilla.common.DateUtil;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.MD5;
import com.lanretix.dezilla.common.PlanCodeManager;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.http.kompas.VersionResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * メイン応答クラス。
 */
public class MainResponse implements Parcelable {

    private static final String TAG = "MainResponse";
    private static final String ALINE_NANE = "a";
    private static final String BLINE_NANE = "b";
    private static final String CLINE_NANE = "c";
    private static final String DLINE_NANE = "d";
    /**
     * UQ variants put "_uq" before the letter, giving ids such as "tel_uqa0".
     */
    private static final String ALINE_UQ_NANE = "_uq" + ALINE_NANE;
    private static final String BLINE_UQ_NANE = "_uq" + BLINE_NANE;
    private static final String CLINE_UQ_NANE = "_uq" + CLINE_NANE;
    private static final String DLINE_UQ_NANE = "_uq" + DLINE_NANE;
    /**
     * Per-line id prefixes; parseLines appends the kind suffix and an index from 0 to 9 to each
     * one.
     */
    private static final String TEL_ID_NANE = "tel";
    private static final String MON_BAL_ID_NAME = "monBal";
    private static final String ADD_BAL_ID_NAME = "addBal";
    private static final String EXP_ID_NAME = "exp";
    private static final String LINE_ID_NAME = "line";
    private static final String CHG_ID_NAME = "chg";
    private static final String NUM_ID_NAME = "num";
    private static final String TIM_ID_NAME = "tim";
    private static final String PAY_ID_NAME = "pay";
    private static final String ICON_ID_NAME = "icon";
    private static final String NO_LINE_WARNING_ID_NAME = "noline_warning";
    /**
     * Only the presence of these ids matters: parseDocument sets an error flag when one exists and
     * never reads its content.
     */
    private static final String SORRY_ID = "sorry";
    private static final String MAINTENANCE_ID = "maintenance";
    /**
     * Page-wide ids; the auid element is required for parsing to go on, the rest are optional, and
     * parseUqDocument reuses them with "_uq" appended.
     */
    private static final String AUID_ID_NAME = "auid";
    private static final String TOTBAL_ID_NAME = "totBal";
    private static final String SHRMONBAL_ID_NAME = "shrMonBal";
    private static final String SHRADDBAL_ID_NAME = "shrAddBal";
    private static final String SHRADDEXP_ID_NAME = "shrAddExp";
    private static final String STEPCHRPLANSTEPNUM_ID_NAME = "stepChrPlanStepNum";
    private static final String ENABLECARRYOVER_ID_NAME = "enableCarryOver";
    /**
     * Step text used when no step applies; it only becomes a step number if isDecimal accepts it.
     */
    private static final String DEFAULT_STEP_NUM = "";

    /**
     * 48 hours in milliseconds (1000 × 60 × 60 × 48 = 172,800,000), the grace window after an
     * expiry date in getDataTimeLimit.
     */
    private static final int ADD_DATA_TIME_LIMIT_UNIT = (1000 * 60 * 60 * 48);

    /**
     * Rebuilds an instance through the private Parcel constructor, which must read fields in
     * writeToParcel's order.
     */
    public static final Parcelable.Creator<MainResponse> CREATOR = new Parcelable.Creator<MainResponse>() {
        @Override
        public MainResponse createFromParcel(Parcel source) {
            return new MainResponse(source);
        }

        @Override
        public MainResponse[] newArray(int size) {
            return new MainResponse[size];
        }
    };

    /**
     * Verdicts of getDataTimeLimit: before the expiry, within 48 hours after it, or later than
     * that.
     */
    public enum ADD_DATA_TIME_LIMIT {
        WITHIN,
        EXPIRED,
        FINAL_EXPIRED,
    }

    /**
     * ライン情報クラス。
     */
    public static class LineInfo implements Parcelable {
        /**
         * 回線種別。
         */
        public enum TYPE {
            ALINE,
            BLINE,
            CLINE,
            DLINE,
        }

        public TYPE type; //タイプ
        public String tel; //電話番号
        public String monBal; //月内残データ
        public String addBal; //追加分データ
        public String exp; //追加分データ期限日
        /**
         * Read from the data-plan-code attribute of the line element; matchesPlanCode compares it
         * against version lists and PlanCodeManager classifies it.
         */
        public String planCode;
        public String line; //回線種別
        public String chg; //契約パケットパック名称
        public String num; //パケット利用量
        public String tim; //延長データ期限
        public String pay; //無料パケット利用分
        public String imageSrc; //アイコン画像
        /**
         * Per-line step text; getStepInfo uses it for shared lines, while main lines use the
         * page-wide stepChrPlanStepNum instead.
         */
        public String step; //回線の段階情報
        public String enable; //回線の持ち越し設定
        /** 追加分データ期限の種別: 月末まで (MONTHLY) か回線の期限 (RESET) か */
        public enum ADD_DATA_DEADLINE { TYPE_LINE_MONTHLY, TYPE_LINE_RESET }
        public ADD_DATA_DEADLINE addDataDeadlineType = ADD_DATA_DEADLINE.TYPE_LINE_MONTHLY;
        /**
         * Offset of this line's phone id in the serialized page, so sorting by it restores page
         * order across the separate lists.
         */
        public int index;
        /**
         * True for lines parsed from "_uq" ids; isUq and hasNoUnlistedLine decide by it.
         */
        public boolean isUq = false;

        /**
         * LineInfoの文字列表現を取得する。
         *
         * @return LineInfoの文字列表現
         */
        @Override
        public String toString() {
            return "LineInfo{"
                    + "mType=" + type
                    + ", mTel='" + tel + '\''
                    + ", mMonBal='" + monBal + '\''
                    + ", mAddBal='" + addBal + '\''
                    + ", mExp='" + exp + '\''
                    + ", mPlanCode='" + planCode + '\''
                    + ", mLine='" + line + '\''
                    + ", mChg='" + chg + '\''
                    + ", mNum='" + num + '\''
                    + ", mTim='" + tim + '\''
                    + ", mPay='" + pay + '\''
                    + ", mIndex=" + index
                    + ", mImageSrc='" + imageSrc + '\''
                    + ", mStep='" + step + '\''
                    + ", mEnable='" + enable + '\''
                    + ", isUq='" + isUq + '\''
                    + '}';
        }

        /**
         * B回線かD回線か判定する。
         *
         * @return B回線またはD回線ならtrue、それ以外ならfalse
         */
        public boolean isBorDType() {
            return (type == TYPE.BLINE) || (type == TYPE.DLINE);
        }

        /**
         * 初期化をする。
         */
        public void reset() {
            // Leaves tel, type and index untouched, which parseLines relies on because it sets tel
            // first; every other text field becomes empty rather than null, so an element missing
            // from the page reads as empty.
            monBal = "";
            addBal = "";
            exp = "";
            planCode = "";
            line = "";
            chg = "";
            num = "";
            tim = "";
            pay = "";
            imageSrc = "";
            step = "";
            enable = "";
            isUq = false;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The enum is stored as its ordinal, or -1 for null, and the Parcel constructor
            // indexes TYPE.values() with it, so reordering TYPE changes how parcels decode. The
            // field order here must match the Parcel constructor exactly.
            dest.writeInt(type == null ? -1 : type.ordinal());
            dest.writeString(tel);
            dest.writeString(monBal);
            dest.writeString(addBal);
            dest.writeString(exp);
            dest.writeString(planCode);
            dest.writeString(line);
            dest.writeString(chg);
            dest.writeString(num);
            dest.writeString(tim);
            dest.writeString(pay);
            dest.writeInt(index);
            dest.writeString(imageSrc);
            dest.writeString(step);
            dest.writeString(enable);
            dest.writeInt((isUq) ? (1) : (0));
        }

        public LineInfo() {
            isUq = false;
        }

        /**
         * Reads in writeToParcel's order: type, ten strings, index, three strings, then isUq
         * stored as 1 or 0.
         */
        private LineInfo(final Parcel source) {
            int type = source.readInt();
            this.type = (type != -1) ? TYPE.values()[type] : null;
            tel = source.readString();
            monBal = source.readString();
            addBal = source.readString();
            exp = source.readString();
            planCode = source.readString();
            line = source.readString();
            chg = source.readString();
            num = source.readString();
            tim = source.readString();
            pay = source.readString();
            index = source.readInt();
            imageSrc = source.readString();
            step = source.readString();
            enable = source.readString();
            isUq = (source.readInt() == 1) ? true : false;
        }

        public static final Parcelable.Creator<LineInfo> CREATOR = new
                Parcelable.Creator<LineInfo>() {
                    public LineInfo createFromParcel(Parcel source) {
                        return new LineInfo(source);
                    }

                    public LineInfo[] newArray(int size) {
                        return new LineInfo[size];
                    }
                };
    }

    /**
     * Page-wide values are set only when their element exists and otherwise stay null; callers
     * strip any "GB" text before treating them as numbers.
     */
    public String auId; // 認証番号
    public String totBal; // 月内合計残データまたは追加分合計残データ
    public String shrMonBal; // 共有分月内合計残量
    public String shrAddBal; // 共有分追加分合計残データ
    public String shrAddExp; // 追加分データ合計期限日
    public String stepChrPlanStepNum; // 段階制プランの段階情報
    /**
     * Each flag is set when its id is present, and any one of the three stops UQ parsing.
     */
    public boolean noLineWarning = false;// 回線情報が存在しない場合はtrue
    public boolean sorryPage = false; // エラーページ
    public boolean maintenancePage = false; // メンテナンス画面
    /**
     * Lists of LineInfo filled by parseLines or by the Parcel constructor; getMainLines,
     * getSharedLines and getAllLines merge them.
     */
    public ArrayList aLines = new ArrayList<>(); //Aラインリスト
    public ArrayList bLines = new ArrayList<>(); //Bラインリスト
    public ArrayList cLines = new ArrayList<>(); //Cラインリスト
    public ArrayList dLines = new ArrayList<>(); //Dラインリスト
    /**
     * UQ counterparts of the totals above, filled by parseUqDocument from ids ending in "_uq".
     */
    public String totBalUq; // 月内合計残データまたは追加分合計残データ
    public String shrMonBalUq; // 共有分月内合計残量
    public String shrAddBalUq; // 共有分追加分合計残データ
    public String shrAddExpUq; // 追加分データ合計期限日
    public String stepChrPlanStepNumUq; // 段階制プランの段階情報
    public ArrayList aLinesUq = new ArrayList<>(); //UQ Aラインリスト
    public ArrayList bLinesUq = new ArrayList<>(); //UQ Bラインリスト
    public ArrayList cLinesUq = new ArrayList<>(); //UQ Cラインリスト
    public ArrayList dLinesUq = new ArrayList<>(); //UQ Dラインリスト
    /**
     * Date text of this response; getDataTimeLimit compares against it when no other date is
     * passed.
     */
    public String responseDate;

    /**
     * Parses at once; if parsing stops early, the remaining fields keep their defaults and the
     * line lists stay empty.
     */
    public MainResponse(final Document document, final String date) {
        responseDate = date;
        parseDocument(document);
    }

    /**
     * Mirrors writeToParcel field by field; createTypedArrayList supplies new lists in place of
     * the field initialisers.
     */
    private MainResponse(Parcel source) {
        noLineWarning = (source.readByte() != 0);
        sorryPage = (source.readByte() != 0);
        maintenancePage = (source.readByte() != 0);
        auId = source.readString();
        totBal = source.readString();
        shrMonBal = source.readString();
        shrAddBal = source.readString();
        shrAddExp = source.readString();
        stepChrPlanStepNum = source.readString();
        aLines = source.createTypedArrayList(LineInfo.CREATOR);
        bLines = source.createTypedArrayList(LineInfo.CREATOR);
        cLines = source.createTypedArrayList(LineInfo.CREATOR);
        dLines = source.createTypedArrayList(LineInfo.CREATOR);
        aLinesUq = source.createTypedArrayList(LineInfo.CREATOR);
        bLinesUq = source.createTypedArrayList(LineInfo.CREATOR);
        cLinesUq = source.createTypedArrayList(LineInfo.CREATOR);
        dLinesUq = source.createTypedArrayList(LineInfo.CREATOR);
        responseDate = source.readString();
        totBalUq = source.readString();
        shrMonBalUq = source.readString();
        shrAddBalUq = source.readString();
        shrAddExpUq = source.readString();
        stepChrPlanStepNumUq = source.readString();
    }

    /**
     * 指定電話番号が存在するか確認する。
     *
     * @param lineNum 電話番号
     * @return 指定回線が存在すればtrue、そうでなければfalse
     */
    public boolean hasLine(final String lineNum) {
        // Only A and B lines are searched, so a C, D or UQ line number gives false.
        List<MainResponse.LineInfo> list = getMainLines();
        for (MainResponse.LineInfo lineInfo : list) {
            if (TextUtils.equals(lineInfo.tel, lineNum)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 指定回線が定額プランかを判定する。
     *
     * @return 定額プランならtrue
     */
    public boolean isUnlimited(final String lineNum) {
        PlanCodeManager planCodeManager = PlanCodeManager.getInstance();

        // Main lines are checked before shared ones and the first line with the same phone text
        // decides; UQ A and B lines are in neither view, so their numbers give false.
        for (MainResponse.LineInfo lineInfo : (List<LineInfo>) getMainLines()) {
            if (TextUtils.equals(lineInfo.tel, lineNum)) {
                return planCodeManager.getPlanType(lineInfo.planCode)
                        == PlanCodeManager.PLAN_TYPE.PLAN_UNLIMITED;
            }
        }

        for (MainResponse.LineInfo lineInfo : (List<LineInfo>) getSharedLines()) {
            if (TextUtils.equals(lineInfo.tel, lineNum)) {
                return planCodeManager.getPlanType(lineInfo.planCode)
                        == PlanCodeManager.PLAN_TYPE.PLAN_UNLIMITED;
            }
        }
        return false;
    }

    /**
     * 指定回線が初期表示データのUQ回線かを判定する。
     *
     * @param lineNum 確認対象の電話番号
     * @return 初期表示データがUQならtrue、そうでなければfalse
     */
    public boolean isUqLine(final String lineNum) {
        // findLine searches every list, so an unknown number yields null, which isUq turns into
        // false.
        return isUq(findLine(lineNum));
    }

    /**
     * 指定回線のUQかを判定する。
     *
     * @return 初期表示データがUQならtrue、そうでなければfalse
     */
    public static boolean isUq(final MainResponse.LineInfo lineInfo) {
        if (lineInfo == null) {
            return false;
        }
        return lineInfo.isUq;
    }

    /**
     * 追加分データ量を取得する。
     *
     * @param lineNum  電話番号
     * @return 追加分データ量
     */
    public BigDecimal getTotalBalance(String lineNum) {
        // For a main line the result is the page-wide shared add-on balance, not the line's own
        // addBal: "1.5GB" becomes 1.5, and a null total counts as 0.
        for (MainResponse.LineInfo lineInfo : (List<LineInfo>) getMainLines()) {
            if (TextUtils.equals(lineInfo.tel, lineNum)) {
                String strAddBal;
                strAddBal = (shrAddBal != null) ? shrAddBal.replace("GB", "") : "0";
                // Text that is still not numeric after stripping "GB" is skipped and the search
                // goes on, ending at zero.
                if (isDecimal(strAddBal)) {
                    return new BigDecimal(strAddBal);
                }
            }
        }
        // Shared lines use their own addBal, and empty counts as 0.
        for (MainResponse.LineInfo lineInfo : (List<LineInfo>) getSharedLines()) {
            if (TextUtils.equals(lineInfo.tel, lineNum)) {
                String strAddBal = "0";
                strAddBal = !TextUtils.isEmpty(lineInfo.addBal)
                        ? lineInfo.addBal.replace("GB", "") : strAddBal;
                if (isDecimal(strAddBal)) {
                    return new BigDecimal(strAddBal);

                }
            }
        }
        return new BigDecimal("0");
    }

    /**
     * ADD_DATAの期限を取得する。
     *
     * @param shrAddExpTime 期限となる日付時間
     * @param responceDate  取得する日付時間
     * @return 期限
     */
    public ADD_DATA_TIME_LIMIT getDataTimeLimit(String shrAddExpTime, String responceDate) {
        // An empty comparison date falls back to this response's date; if either date is still
        // empty there is no verdict and null is returned, which callers treat as neither WITHIN
        // nor EXPIRED.
        if (TextUtils.isEmpty(responceDate)) {
            responceDate = responseDate;
        }
        if (TextUtils.isEmpty(shrAddExpTime) || TextUtils.isEmpty(responceDate)) {
            return null;
        }

        // Example: for an expiry at time T, a comparison time before T gives WITHIN, from T up to
        // T + 48 h gives EXPIRED, and from T + 48 h on gives FINAL_EXPIRED; exactly T already
        // counts as EXPIRED.
        long expTime = DateUtil.parseDateToMillis(shrAddExpTime);
        long twoDesTime = expTime + ADD_DATA_TIME_LIMIT_UNIT;
        long limitTime = DateUtil.parseDateToMillis(responceDate);
        if (limitTime < expTime) {
            return ADD_DATA_TIME_LIMIT.WITHIN;
        }
        if (limitTime < twoDesTime) {
            return ADD_DATA_TIME_LIMIT.EXPIRED;
        }
        return ADD_DATA_TIME_LIMIT.FINAL_EXPIRED;
    }

    /**
     * パースしたデータを返す。
     *
     * @return MainResponseクラスのArrayList
     */
    public ArrayList<LineInfo> getAllLines() {
        // Joins all eight lists and sorts them by index, that is by where each phone id first
        // appears, so plain and UQ lines interleave in page order; subtracting string offsets
        // cannot overflow.
        ArrayList<LineInfo> allLines = new ArrayList<LineInfo>();
        allLines.addAll(aLines);
        allLines.addAll(bLines);
        allLines.addAll(cLines);
        allLines.addAll(dLines);
        allLines.addAll(aLinesUq);
        allLines.addAll(bLinesUq);
        allLines.addAll(cLinesUq);
        allLines.addAll(dLinesUq);
        Collections.sort(allLines, new Comparator<LineInfo>() {
            @Override
            public int compare(LineInfo lhs, LineInfo rhs) {
                return lhs.index - rhs.index;
            }
        });
        return allLines;
    }

    /**
     * ラインの電話番号を格納するArrayListを返す。
     *
     * @return ラインの電話番号が格納されたArrayList
     */
    public List getLineNumbers() {
        // Keeps digits only, so a tel of "03-1234" is listed as "031234".
        List<String> lineNumbers = new ArrayList<String>();
        for (MainResponse.LineInfo line : (ArrayList<LineInfo>) getAllLines()) {
            lineNumbers.add(line.tel.replaceAll("[^0-9]", ""));
        }

        return lineNumbers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 追加分データ合計期限日を取得する。
     *
     * @param lineNum 電話番号
     * @return 追加分データ合計期限日の文字列
     */
    public String getShrAddExp(String lineNum) {
        // Main lines share the page-wide expiry, shared lines report their own, and UQ A and B
        // lines match neither loop, so they give null.
        for (MainResponse.LineInfo lineInfo : (List<LineInfo>) getMainLines()) {
            if (TextUtils.equals(lineInfo.tel, lineNum)) {
                return shrAddExp;
            }
        }

        for (MainResponse.LineInfo lineInfo : (List<LineInfo>) getSharedLines()) {
            if (TextUtils.equals(lineInfo.tel, lineNum)) {
                return lineInfo.exp;
            }
        }
        return null;
    }

    /**
     * 指定電話番号のLineInfoを取得する。
     *
     * @param lineNum 電話番号
     * @return 指定電話番号のMainResonse.LineInfo
     */
    public BigDecimal getMonthCapacity(String lineNum) {
        // 月内残データ: shared lines report the shared monthly balance, other lines their own.
        LineInfo lineInfo = findLine(lineNum);
        if (lineInfo == null) {
            return null;
        }
        // hasLine searches only A and B lines, so those take shrMonBal, while C, D and all UQ
        // lines take their own monBal.
        String bal = hasLine(lineNum) ? shrMonBal : lineInfo.monBal;
        // Strips "GB"; text that is still not numeric gives null instead of a number.
        bal = bal != null ? bal.replace("GB", "") : null;
        return bal != null && isDecimal(bal) ? new BigDecimal(bal) : null;
    }

    /**
     * Exact text match on tel across all lines in page order; the first match wins.
     */
    public LineInfo findLine(final String lineNum) {
        for (MainResponse.LineInfo lineInfo : (ArrayList<LineInfo>) getAllLines()) {
            if (TextUtils.equals(lineInfo.tel, lineNum)) {
                return lineInfo;
            }
        }
        return null;
    }

    /**
     * 回線のプランコードがカンマ区切りのプランコード一覧に含まれるか判定する。
     *
     * @param lineInfo  回線情報
     * @param planCodes カンマ区切りのプランコード一覧
     * @return 含まれていればtrue、そうでなければfalse
     */
    private boolean matchesPlanCode(final MainResponse.LineInfo lineInfo, String planCodes) {
        // A null line gives false; the list is split on commas and each entry trimmed, so a list
        // "X1, X2" matches planCode "X2".
        if (lineInfo == null) {
            return false;
        }
        String[] planList = planCodes.split(",");
        for (String planCode : planList) {
            if (planCode.trim().equals(lineInfo.planCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * ハッシュに対応する電話番号を取得する。
     *
     * @param hash ハッシュ
     * @return ハッシュに対応する電話番号
     */
    public String getLineByHash(final String hash) {
        // Hashes each line's tel with MD5.hash and compares the result with the given hash; the
        // first match in page order is returned, or null when none matches.
        for (MainResponse.LineInfo lineInfo : (ArrayList<LineInfo>) getAllLines()) {
            if (TextUtils.equals(hash, MD5.hash(lineInfo.tel))) {
                return lineInfo.tel;
            }
        }
        return null;
    }

    /**
     * 残データ量を取得する。
     *
     * @param lineNum  電話番号
     * @param isHandle 期限切れ直後の追加分データも含めるか
     * @return 残データ量
     */
    public BigDecimal getAvailableData(final String lineNum, boolean isHandle) {
        // For main lines, totBal counts when the shared add-on is still valid, or has just expired
        // and isHandle is set; otherwise only shrMonBal counts. Example: a shrAddExp one day
        // before responseDate is EXPIRED, so isHandle true gives totBal and false gives shrMonBal.
        for (MainResponse.LineInfo lineInfo : (List<LineInfo>) getMainLines()) {
            if (TextUtils.equals(lineInfo.tel, lineNum)) {
                String strBal;
                // A null verdict, caused by a missing date, takes the shrMonBal branch.
                if ((getDataTimeLimit(shrAddExp, responseDate) == ADD_DATA_TIME_LIMIT.WITHIN)
                        || (getDataTimeLimit(shrAddExp, responseDate) == ADD_DATA_TIME_LIMIT.EXPIRED
                        && isHandle)) {
                    strBal = totBal != null ? totBal.replace("GB", "") : "0";
                } else {
                    strBal = shrMonBal != null ? shrMonBal.replace("GB", "") : "0";
                }
                if (isDecimal(strBal)) {
                    return new BigDecimal(strBal);
                }
            }
        }

        // UQ main lines follow the same rule using the "_uq" totals.
        for (MainResponse.LineInfo lineInfo : (List<LineInfo>) getUqMainLines()) {
            if (TextUtils.equals(lineInfo.tel, lineNum)) {
                String strBal;
                if ((getDataTimeLimit(shrAddExpUq, responseDate) == ADD_DATA_TIME_LIMIT.WITHIN)
                        || (getDataTimeLimit(shrAddExpUq, responseDate) == ADD_DATA_TIME_LIMIT.EXPIRED
                        && isHandle)) {
                    strBal = totBalUq != null ? totBalUq.replace("GB", "") : "0";
                } else {
                    strBal = shrMonBalUq != null ? shrMonBalUq.replace("GB", "") : "0";
                }
                if (isDecimal(strBal)) {
                    return new BigDecimal(strBal);
                }
            }
        }

        // Shared lines add their own monthly and add-on balances, the add-on only under the same
        // time rule applied to the line's own exp. Example: monBal "2GB" and addBal "1GB" with exp
        // still ahead give 3.
        for (MainResponse.LineInfo lineInfo : (List<LineInfo>) getSharedLines()) {
            if (TextUtils.equals(lineInfo.tel, lineNum)) {
                String strMonBal = !TextUtils.isEmpty(lineInfo.monBal)
                        ? lineInfo.monBal.replace("GB", "") : "0";
                String strAddBal = !TextUtils.isEmpty(lineInfo.addBal)
                        ? lineInfo.addBal.replace("GB", "") : "0";

                BigDecimal bdValue = new BigDecimal("0");

                // An unparseable part is left out rather than ending the call, so the sum holds
                // whichever parts parsed.
                if (isDecimal(strMonBal)) {
                    bdValue = bdValue.add(new BigDecimal(strMonBal));
                }
                if (isDecimal(strAddBal)) {
                    if ((getDataTimeLimit(lineInfo.exp, responseDate) == ADD_DATA_TIME_LIMIT.WITHIN)
                            || (getDataTimeLimit(lineInfo.exp, responseDate) == ADD_DATA_TIME_LIMIT
                            .EXPIRED && isHandle)) {
                        bdValue = bdValue.add(new BigDecimal(strAddBal));
                    }
                }
                return bdValue;
            }
        }
        // Zero when the number matches no line, or when a matching main line's text is not
        // numeric.
        return new BigDecimal("0");
    }

    /**
     * パースしたデータからMainLineリストを返す。
     *
     * @return MainResponseクラスのArrayList
     */
    public List getMainLines() {
        // A and B lines only, sorted into page order by index.
        List result = new ArrayList();
        result.addAll(aLines);
        result.addAll(bLines);
        Collections.sort(result, new Comparator<LineInfo>() {
            @Override
            public int compare(LineInfo lhs, LineInfo rhs) {
                return lhs.index - rhs.index;
            }
        });
        return result;
    }

    /**
     * 指定回線が段階制プランか否か。
     *
     * @param lineNum 電話番号
     */
    public boolean isStepPlan(final String lineNum) {
        // getStepInfo returns (null, -1) when it finds no stage information, which counts as not a
        // step plan.
        Pair step = getStepInfo(lineNum);
        PlanCodeManager planCodeManager = PlanCodeManager.getInstance();
        if (step.first == null) {
            return false;
        }
        // Otherwise the answer is PlanCodeManager.exceedsLimit for the chosen line's plan code and
        // step number.
        if (planCodeManager.exceedsLimit(((MainResponse.LineInfo) step.first).planCode,
                (Integer) step.second)) {
            return true;
        }
        return false;
    }

    /**
     * 回線の残段階を取得する。
     *
     * @param lineNum 電話番号
     * @return 回線の残段階
     */
    public Pair getStepInfo(String lineNum) {
        LogUtil.debug(TAG, "getStepIncludeSharedLine lineNumber=" + lineNum);
        PlanCodeManager planCodeManager = PlanCodeManager.getInstance();
        // When a main line matches by digits only, the line's own step is not used: the first main
        // line whose plan passes hasStagePlan is paired with the page-wide stepChrPlanStepNum. If
        // that text is not numeric the search goes on and may end at shared lines or at the
        // fallback.
        for (MainResponse.LineInfo lineInfo : (List<LineInfo>) getMainLines()) {
            if (lineInfo == null) {
                continue;
            }
            if (isSameLineNumber(lineInfo.tel, lineNum)) {
                for (LineInfo line : (List<LineInfo>) getMainLines()) {
                    if (planCodeManager.hasStagePlan(line.planCode)) {
                        String step = TextUtils.isEmpty(stepChrPlanStepNum)
                                ? DEFAULT_STEP_NUM : stepChrPlanStepNum;
                        if (isDecimal(step)) {
                            return Pair.create(line, Integer.parseInt(step));
                        }
                    }
                }
            }
        }
        for (MainResponse.LineInfo lineInfo : (List<LineInfo>) getSharedLines()) {
            if (lineInfo == null) {
                continue;
            }
            if (isSameLineNumber(lineInfo.tel, lineNum)) {
                // Shared lines use their own step text, but only when their plan passes
                // hasStagePlan; otherwise the default step applies, and it must pass isDecimal to
                // form a pair.
                String step = planCodeManager.hasStagePlan(lineInfo.planCode) ? lineInfo.step : DEFAULT_STEP_NUM;
                if (isDecimal(step)) {
                    return Pair.create(lineInfo, Integer.parseInt(step));
                }
            }
        }
        // -1 means no step was found, and isFlatPlan reads any negative step as flat.
        return Pair.create(null, -1);
    }

    /**
     * ライン情報リストの取得を行う。
     *
     * @return ライン情報リストのArrayList
     */
    public List getUqMainLines() {
        // UQ A and B lines, sorted into page order.
        List result = new ArrayList();
        result.addAll(aLinesUq);
        result.addAll(bLinesUq);
        Collections.sort(result, new Comparator<LineInfo>() {
            @Override
            public int compare(LineInfo lhs, LineInfo rhs) {
                return lhs.index - rhs.index;
            }
        });
        return result;
    }

    /**
     * 共有するラインリストを取得する。
     *
     * @return 共有ラインリストのArrayList
     */
    private List getSharedLines() {

        // C, D, UQ C and UQ D in that order, unsorted; callers return on the first match, so a
        // plain C or D line wins over a UQ line with the same number.
        List result = new ArrayList();

        result.addAll(cLines);
        result.addAll(dLines);
        result.addAll(cLinesUq);
        result.addAll(dLinesUq);

        return result;
    }

    /**
     * 指定回線に使用率か表示するかどかを判定する。
     *
     * @param lineNum 電話番号
     * @return 使用率を表示が表示されるべきならtrue、そうでなければfalse
     */
    public boolean hasUsage(final String lineNum) {
        // True as soon as a line with this number has usage text that is not empty and is neither
        // of the two excluded texts; any other text counts as usage.
        for (MainResponse.LineInfo lineInfo : (ArrayList<LineInfo>) getAllLines()) {
            if (TextUtils.equals(lineInfo.tel, lineNum)) {
                String num = lineInfo.num;
                if (!TextUtils.isEmpty(num)
                        && !TextUtils.equals(num, "\uFF0D")
                        && !TextUtils.equals(num, "残り 0回")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 指定回線がバージョン情報のプランコードに該当するか判定する。
     *
     * @param context Context
     * @param lineNum 電話番号
     * @return 該当すればtrue、そうでなければfalse
     */
    public boolean matchesVersionPlan(Context context,
                                      final String lineNum) {
        // An empty number, or no cached topping plan list, gives false; otherwise the found line's
        // plan code is checked against that comma list.
        if (TextUtils.isEmpty(lineNum)) {
            return false;
        }
        VersionResponse version = PreferenceUtil.getDuplicateVersionResponse(context);
        if (version == null || version.planCodeDataTopping == null) {
            return false;
        }
        MainResponse.LineInfo lineInfo = findLine(lineNum);
        return matchesPlanCode(lineInfo, version.planCodeDataTopping);
    }

    /**
     * レスポンスの有効期限を判定する。
     *
     * @param context Context
     * @return レスポンスに有効期限があり、かつ有効期限がきれているかをtrue/false
     */
    public boolean isResponseExpired(final Context context) {

        // A stored date of zero means the guidance popup was never shown, which counts as expired.
        long displayedDate = PreferenceUtil.getGuidancePopDisplayedDate(context);

        if (displayedDate == 0) {
            return true;
        }

        VersionResponse version = PreferenceUtil.getDuplicateVersionResponse(context);
        // A popup web version newer than the one last recorded, but not above the stored web page
        // version, also forces expiry.
        if (version != null
                && version.popUpdatedWebZipVersion > PreferenceUtil.getGuidancePopUpdateWebVersion(
                context)
                && version.popUpdatedWebZipVersion <= PreferenceUtil.getWebPageVersion(context)) {
            return true;
        }

        // With both intervals empty there is no deadline, so the response never expires by time.
        if (version != null && version.guidancePopIntervalDays.isEmpty() && version
                .guidancePopIntervalHours.isEmpty()) {
            return false;
        }

        // Missing or non-numeric intervals count as 0, so with no cached version the deadline is
        // the display time itself. Example: shown at 12:00 with days "1" and hours "6", it expires
        // from 18:00 the next day.
        int days = 0;
        int hours = 0;
        if (version != null && DateUtil.isNumeric(version.guidancePopIntervalDays)) {
            days = Integer.parseInt(version.guidancePopIntervalDays);
        }
        if (version != null && DateUtil.isNumeric(version.guidancePopIntervalHours)) {
            hours = Integer.parseInt(version.guidancePopIntervalHours);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(displayedDate);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        //取得した通知日時を超えていたら、期限切れと判断する。
        return (calendar.getTimeInMillis() <= System.currentTimeMillis());
    }

    /**
     * フラットプランかどうか
     */
    public boolean isFlatPlan(final String lineNum) {

        // Flat when the step is negative, which includes the (null, -1) result for lines without
        // stage information.
        boolean isFlatPlan = (((Integer) getStepInfo(lineNum).second) < 0);

        LogUtil.debug(TAG, "isFlatPlan:" + isFlatPlan);

        return isFlatPlan;
    }

    /**
     * バージョン情報のプランコードに該当する回線があるか判定する。
     *
     * @param context Context
     * @param lineNum 電話番号
     * @return 該当する回線があればtrue、そうでなければfalse
     */
    public boolean isSpecialPlan(final Context context,
                                 final String lineNum) {
        // No cached version, or an empty 5G plan list, gives false.
        VersionResponse version = PreferenceUtil.getDuplicateVersionResponse(context);
        if (version == null || TextUtils.isEmpty(version.planCode5g)) {
            return false;
        }

        // When any A or B line exists, a match on any of them decides and lineNum is ignored; the
        // given line itself is checked only when there are no main lines.
        List<LineInfo> list = getMainLines();
        if (list != null && list.size() > 0) {
            for (LineInfo lineInfo : list) {
                if (matchesPlanCode(lineInfo, version.planCode5g)) {
                    return true;
                }
            }
            return false;
        } else {
            LineInfo lineInfo = findLine(lineNum);
            return matchesPlanCode(lineInfo, version.planCode5g);
        }
    }

    /**
     * 非対応プランコードに該当せず、UQでもない回線があるかどうか
     *
     */
    public boolean hasNoUnlistedLine(final Context context) {

        boolean isNoUnlistedLine = false;
        VersionResponse version = PreferenceUtil.getDuplicateVersionResponse(context);
        // Without a non-empty unsupported list every line passes, so the result is true.
        if (version == null || TextUtils.isEmpty(version.planCode5gStepNativeUnsupported)) {
            return true;
        }

        // True once any line is neither on the unsupported list nor a UQ line; if every line is on
        // the list or is UQ, the result stays false.
        for (MainResponse.LineInfo lineInfo : (ArrayList<LineInfo>) getAllLines()) {
            if (!matchesPlanCode(lineInfo, version.planCode5gStepNativeUnsupported) && !isUq
                    (lineInfo)) {
                return true;
            }
        }
        return isNoUnlistedLine;
    }

    /**
     * 文字列表現を出力する。
     *
     * @return 文字列表現
     */
    @Override
    public String toString() {
        // Covers the non-UQ totals and lists only; the "_uq" fields are left out.
        return "mAuid=" + auId + ", "
                + "mTotBal=" + totBal + ", "
                + "mShrMonBal=" + shrMonBal + ", "
                + "mShrAddBal=" + shrAddBal + ", "
                + "mShrAddExp=" + shrAddExp + ", "
                + "mStepChrPlanStepNum=" + stepChrPlanStepNum + ", "
                + "mALines=" + aLines + ", "
                + "mBLines" + bLines + ", "
                + "mCLines=" + cLines + ", "
                + "mDLines=" + dLines + ", "
                + "mResponseDate=" + responseDate;
    }

    /**
     * 引数に渡した文字列が数値か否かを判定する。
     *
     * @param num 文字列
     * @return 文字列が数値ならtrue、そうでなければfalse
     */
    private static boolean isDecimal(final String num) {
        // Accepts whatever BigDecimal parses, such as "1.5", "-2" or "1E3"; "1.5GB" fails, which
        // is why callers strip "GB" first.
        try {
            new BigDecimal(num);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * 同じ数値として考えることが出来るかを判定する。<br>
     * 数字以外の文字（ハイフンや括弧など）を除いて比較する。
     *
     * @param lineNum      電話番号
     * @param targetLineNum 電話番号
     * @return 同じ数値で見なせるならtrue、そうでなければfalse
     */
    private static boolean isSameLineNumber(String lineNum, String targetLineNum) {
        // Both sides are reduced to digits, so "03-1234" and "(03)1234" count as the same; a first
        // side with no digits never matches.
        if (lineNum == null || targetLineNum == null) {
            return false;
        }

        lineNum = lineNum.replaceAll("[^0-9]", "");
        targetLineNum = targetLineNum.replaceAll("[^0-9]", "");
        if (TextUtils.isEmpty(lineNum)) {
            return false;
        }
        return lineNum.equals(targetLineNum);
    }

    /**
     * Decides whether to animate a balance increase. The stored previous hash must equal the
     * selected hash, the stored capacity must be zero or more, and the new available data
     * (excluding just-expired add-ons) must exceed it: 1.0 before and 2.5 now gives true, while
     * 2.5 and 2.5 gives false.
     */
    public boolean checkAndUpdateBalance(Context context) {
        //前回の残データを取得
        BigDecimal mPreviousCapacity = PreferenceUtil.getPreviousCapacity(context);
        String selectedLineHash = PreferenceUtil.getPreviousLine(context);
        String currentHash = PreferenceUtil.getSelectedLineHash(context);
        boolean showAnimation = false;

        // Whether or not this check passes, the current hash and balance are stored afterwards, so
        // the next call compares against this response.
        if (selectedLineHash != null && currentHash != null) {
            if (TextUtils.equals(currentHash, selectedLineHash)
                    && mPreviousCapacity.compareTo(BigDecimal.valueOf(0)) >= 0) {
                //前回の残データよりも多ければtrue
                if (mPreviousCapacity.compareTo(getAvailableData(getLineByHash(currentHash),
                        false)) < 0) {
                    showAnimation = true;
                }
            }
        }
        //今回のレスポンスで値を更新する
        PreferenceUtil.setPreviousLineAndCapacity(
                context, currentHash, getAvailableData(getLineByHash(currentHash), false));

        return showAnimation;
    }

    /**
     * 非対応プランの判定
     *
     * @param context Context
     * @param lineInfo 回線情報
     * @return 非対応プランでなければtrue
     */
    public boolean isAllowedLine(Context context, LineInfo lineInfo) {
        // A null line is never allowed; with no cached unsupported list every line is allowed,
        // otherwise only lines whose plan code is not on the list.
        if (lineInfo == null) {
            return false;
        }
        VersionResponse version = PreferenceUtil.getDuplicateVersionResponse(context);
        if (version == null || TextUtils.isEmpty(version.planCode5gStepNativeUnsupported)) {
            return true;
        }

        return !matchesPlanCode(lineInfo, version.planCode5gStepNativeUnsupported);
    }

    /**
     * 非対応プランの判定
     *
     * @param context Context
     * @param lineNum 電話番号
     * @return 非対応プランでなければtrue
     */
    public boolean isAllowedLineByNumber(Context context,
                                         final String lineNum) {
        // An unknown number gets null from findLine, so the result is false.
        return isAllowedLine(context, findLine(lineNum));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order the Parcel constructor reads: three flags as bytes, six plain
        // strings, eight lists, responseDate, then five UQ strings; changing only one side
        // corrupts every later field.
        dest.writeByte(noLineWarning ? (byte) 1 : (byte) 0);
        dest.writeByte(sorryPage ? (byte) 1 : (byte) 0);
        dest.writeByte(maintenancePage ? (byte) 1 : (byte) 0);
        dest.writeString(auId);
        dest.writeString(totBal);
        dest.writeString(shrMonBal);
        dest.writeString(shrAddBal);
        dest.writeString(shrAddExp);
        dest.writeString(stepChrPlanStepNum);
        dest.writeTypedList(aLines);
        dest.writeTypedList(bLines);
        dest.writeTypedList(cLines);
        dest.writeTypedList(dLines);
        dest.writeTypedList(aLinesUq);
        dest.writeTypedList(bLinesUq);
        dest.writeTypedList(cLinesUq);
        dest.writeTypedList(dLinesUq);
        dest.writeString(responseDate);
        dest.writeString(totBalUq);
        dest.writeString(shrMonBalUq);
        dest.writeString(shrAddBalUq);
        dest.writeString(shrAddExpUq);
        dest.writeString(stepChrPlanStepNumUq);
    }

    /**
     * 標準クラスのHTMLをパースする。
     *
     * @param document パース対象となるDocumentクラス
     * @return パースに成功したらtrue、失敗したらfalse
     */
    private boolean parseDocument(Document document) {
        // A null document leaves every field at its default; the constructor ignores the returned
        // result.
        if (null == document) {
            return false;
        }

        LogUtil.verbose(TAG, "parse: " + document.html());

        //エラーが存在するかを確認
        if (null != document.getElementById(NO_LINE_WARNING_ID_NAME)) {
            // The error flags are recorded before the auid check, so an error page without auid
            // still reports its flag.
            noLineWarning = true;
        }
        if (null != document.getElementById(SORRY_ID)) {
            sorryPage = true;
        }
        if (null != document.getElementById(MAINTENANCE_ID)) {
            maintenancePage = true;
        }

        // 情報の取得に必要なIDを取得（指定されているidのタグが無い場合は解析できないから抜ける）
        Element taAuId = document.getElementById(AUID_ID_NAME);
        // Without the auid element nothing else is read: the totals stay null and all line lists
        // stay empty.
        if (null == taAuId) {
            return false;
        }
        auId = taAuId.text();
        LogUtil.debug(TAG, "parse: mAuId=" + auId);

        //IDがtotBalのタグを取得（固有の分の残データまたは追加分データ ）
        Element taTotBal = document.getElementById(TOTBAL_ID_NAME);
        // Each total is set only when its element exists, so a missing one stays null, and the
        // balance readers then use "0" or null.
        if (null != taTotBal) {
            totBal = taTotBal.text();
            LogUtil.debug(TAG, "parse: mTotBal=" + totBal);
        }

        //IDがshrMonBalのタグを取得（共有する月内残データ）
        Element taShrMonBal = document.getElementById(SHRMONBAL_ID_NAME);
        if (null != taShrMonBal) {
            shrMonBal = taShrMonBal.text();
            LogUtil.debug(TAG, "parse: mShrMonBal=" + shrMonBal);
        }

        //IDがshrAddBalのタグを取得（共有する追加分データ）
        Element taShrAddBal = document.getElementById(SHRADDBAL_ID_NAME);
        if (null != taShrAddBal) {
            shrAddBal = taShrAddBal.text();
            LogUtil.debug(TAG, "parse: mShrAddBal=" + shrAddBal);
        }

        //IDがshrAddExpのタグを取得（追加分データ合計期限日）
        Element taShrAddExp = document.getElementById(SHRADDEXP_ID_NAME);
        if (null != taShrAddExp) {
            shrAddExp = taShrAddExp.text();
            LogUtil.debug(TAG, "parse: mShrAddExp=" + shrAddExp);
        }

        //IDがstepChrPlanStepNumのタグを取得（段階情報）
        Element taChrPlanStep = document.getElementById(STEPCHRPLANSTEPNUM_ID_NAME);
        if (null != taChrPlanStep) {
            stepChrPlanStepNum = taChrPlanStep.text();
            LogUtil.debug(TAG, "parse: mStepChrPlanStepNum=" + stepChrPlanStepNum);

        }

        // 各回線情報取得
        parseLines(document, LineInfo.TYPE.ALINE, aLines, false); // Aライン
        // A, B, C and D are parsed in turn, each call appending to its own list.
        parseLines(document, LineInfo.TYPE.BLINE, bLines, false); // Bライン
        parseLines(document, LineInfo.TYPE.CLINE, cLines, false); // Cライン
        parseLines(document, LineInfo.TYPE.DLINE, dLines, false); // Dライン

        //UQ情報のパースを行う（エラーページじゃない場合）
        if (!noLineWarning && !sorryPage && !maintenancePage) {
            // UQ ids are read only from normal pages, so on an error page the UQ totals stay null
            // and the UQ lists stay empty.
            parseUqDocument(document);
        }
        return true;
    }

    /**
     * @param document パース対象となるDocumentクラス
     * @param type     取得する回線種別
     * @param lines    パース結果を入れるリスト
     * @param isUq     パース対象がaLinesUq、bLinesUq、cLinesUq、dLinesUq ならtrue、aLines、bLines、cLines、dLinesならfalse
     */
    private void parseLines(final Document document,
                            final LineInfo.TYPE type,
                            final List lines,
                            final boolean isUq) {
        // 回線電話番号解析
        String lineName;
        // Chooses the id suffix for the kind: plain "a" to "d", or "_uqa" to "_uqd".
        switch (type) {
            case ALINE:
                lineName = isUq ? ALINE_UQ_NANE : MainResponse.ALINE_NANE;
                break;
            case BLINE:
                lineName = isUq ? BLINE_UQ_NANE : MainResponse.BLINE_NANE;
                break;
            case CLINE:
                lineName = isUq ? CLINE_UQ_NANE : MainResponse.CLINE_NANE;
                break;
            case DLINE:
                lineName = isUq ? DLINE_UQ_NANE : MainResponse.DLINE_NANE;
                break;
            default:
                // No TYPE value reaches this branch; it keeps lineName assigned on every path.
                throw new IllegalArgumentException();
        }
        // At most ten lines per kind, indexes 0 to 9. Example: BLINE with isUq true and i = 2
        // looks up "tel_uqb2", "monBal_uqb2" and so on.
        for (int i = 0; i < 10; ++i) { // 回線数以上(10回線以上)は来ないはず
            String telIdName = TEL_ID_NANE + lineName + i;
            String monBalIdName = MON_BAL_ID_NAME + lineName + i;
            String addBalIdName = ADD_BAL_ID_NAME + lineName + i;
            String expIdName = EXP_ID_NAME + lineName + i;
            String lineIdName = LINE_ID_NAME + lineName + i;
            String chgIdName = CHG_ID_NAME + lineName + i;
            String numIdName = NUM_ID_NAME + lineName + i;
            String timIdName = TIM_ID_NAME + lineName + i;
            String payIdName = PAY_ID_NAME + lineName + i;
            String iconIdName = ICON_ID_NAME + lineName + i;
            String stepIdName = STEPCHRPLANSTEPNUM_ID_NAME + lineName + i;
            String enableIdName = ENABLECARRYOVER_ID_NAME + lineName + i;

            LineInfo lineInfo = new LineInfo();

            // 電話番号
            Element taTel = document.getElementById(telIdName);

            // 電話番号を持つタグが存在しないのであれば終了
            if (null == taTel) {
                // The first missing phone id ends this kind, so ids after a gap are never read.
                break;
            }

            // 電話番号の取得（空文字の場合は解析できないのでスルーする）
            lineInfo.tel = taTel.text();
            if (TextUtils.isEmpty(lineInfo.tel)) {
                // A phone element that exists but is empty skips only this index, and later
                // indexes are still read.
                continue;
            }
            // 回線情報の初期化
            lineInfo.reset();
            // isUq and type are set after reset, because reset clears isUq.
            lineInfo.isUq = isUq;
            lineInfo.type = type;
            // Offset of the phone id's first occurrence in the full page HTML; the merged views
            // sort by it. The page is serialized again for every line.
            lineInfo.index = document.html().indexOf(telIdName);

            //IDがmonBalのタグを取得（固有の月内残データ）
            Element taMonBal = document.getElementById(monBalIdName);
            if (null != taMonBal) {
                lineInfo.monBal = taMonBal.text();
            }

            //IDがaddBalのタグを取得（固有の追加分データ）
            Element taAddBal = document.getElementById(addBalIdName);
            if (null != taAddBal) {
                lineInfo.addBal = taAddBal.text();
            }

            //IDがexpのタグを取得（追加分データ期限日）
            Element taExp = document.getElementById(expIdName);
            if (null != taExp) {
                lineInfo.exp = taExp.text();
            }

            //IDがlineのタグを取得（回線種別）
            Element taLine = document.getElementById(lineIdName);
            if (null != taLine) {
                lineInfo.line = taLine.text();
                // The plan code comes from the data-plan-code attribute of the same element;
                // without that element it stays empty from reset.
                lineInfo.planCode = taLine.attr("data-plan-code");
            }

            //IDがchgのタグを取得（契約パケットパック名称）
            Element taChg = document.getElementById(chgIdName);
            if (null != taChg) {
                lineInfo.chg = taChg.text();
            }

            //IDがnumのタグを取得（パケット利用量）
            Element taNum = document.getElementById(numIdName);
            if (null != taNum) {
                lineInfo.num = taNum.text();
            }

            //IDがtimのタグを取得（延長データ期限）
            Element taTim = document.getElementById(timIdName);
            if (null != taTim) {
                lineInfo.tim = taTim.text();
            }

            //IDがpayのタグを取得（無料パケット利用量）
            Element taPay = document.getElementById(payIdName);
            if (null != taPay) {
                lineInfo.pay = taPay.text();
            }

            //IDがiconのタグを取得（アイコン画像）
            Element taImage = document.getElementById(iconIdName);
            if (null != taImage
                    && null != taImage.attributes()) {
                // Image source taken from the element's src attribute.
                lineInfo.imageSrc = taImage.attributes().get("src");
            }

            //IDがstepChrPlanStepNumのタグを取得（段階情報）
            Element taStep = document.getElementById(stepIdName);
            if (null != taStep) {
                lineInfo.step = taStep.text();
            }

            //IDがenableCarryOverのタグを取得（設定状態）
            Element taEnable = document.getElementById(enableIdName);
            if (null != taEnable) {
                lineInfo.enable = taEnable.text();
            }

            // 回線情報保存
            lines.add(lineInfo);
        }
    }

    /**
     * UQ document のパースを行う。
     *
     * @param document パース対象となるDocumentクラス
     */
    private void parseUqDocument(final Document document) {
        // Page-wide UQ ids append "_uq" to the plain id, as in "totBal_uq", unlike line ids, which
        // put it before the letter.
        String uq = "_uq";

        //IDがtotBalのタグを取得（固有の分の残データまたは追加分データ ）
        Element taTotBalUQ = document.getElementById(TOTBAL_ID_NAME + uq);
        if (null != taTotBalUQ) {
            totBalUq = taTotBalUQ.text();
            LogUtil.debug(TAG, "parse: mTotBalUq=" + totBalUq);
        }

        //IDがshrMonBalのタグを取得（共有する月内残データ）
        Element taShrMonBalUQ = document.getElementById(SHRMONBAL_ID_NAME + uq);
        if (null != taShrMonBalUQ) {
            shrMonBalUq = taShrMonBalUQ.text();
            LogUtil.debug(TAG, "parse: mShrMonBalUq=" + shrMonBalUq);
        }

        //IDがshrAddBalのタグを取得（共有する追加分データ）
        Element taShrAddBalUQ = document.getElementById(SHRADDBAL_ID_NAME + uq);
        if (null != taShrAddBalUQ) {
            shrAddBalUq = taShrAddBalUQ.text();
            LogUtil.debug(TAG, "parse: mShrAddBalUq=" + shrAddBalUq);
        }

        //IDがshrAddExpのタグを取得（追加分データ合計期限日）
        Element taShrAddExpUQ = document.getElementById(SHRADDEXP_ID_NAME + uq);
        if (null != taShrAddExpUQ) {
            shrAddExpUq = taShrAddExpUQ.text();
            LogUtil.debug(TAG, "parse: mShrAddExpUq=" + shrAddExpUq);
        }

        //IDがstepChrPlanStepNumのタグを取得（段階情報）
        Element taUQChrPlanStep = document.getElementById(STEPCHRPLANSTEPNUM_ID_NAME + uq);
        if (null != taUQChrPlanStep) {
            stepChrPlanStepNumUq = taUQChrPlanStep.text();
            LogUtil.debug(TAG, "parse: mStepChrPlanStepNumUq=" + stepChrPlanStepNumUq);
        }

        // 各回線情報取得
        parseLines(document, LineInfo.TYPE.ALINE, aLinesUq, true); // Aライン
        // The same four kinds as the plain pass, this time with UQ ids and isUq set on every line.
        parseLines(document, LineInfo.TYPE.BLINE, bLinesUq, true); // Bライン
        parseLines(document, LineInfo.TYPE.CLINE, cLinesUq, true); // Cライン
        parseLines(document, LineInfo.TYPE.DLINE, dLinesUq, true); // Dライン
    }

}

/*
 * Turns a jsoup-parsed "duplicates" document into a version, a message URL and two lists of
 * entries, each pairing plan codes and a capacity condition (an exact target or a min/max range)
 * with push ids. The same data round-trips through JSON with toJson and fromJson. Callers pick
 * entries for a line by plan code with filterByLine. They then test a remaining capacity with
 * isContained, or compare it with the last capacity saved in PreferenceUtil through
 * needsReceiveDateUpdate and filterPushIds to decide which push ids still need action.
 */
package com.lanretix.dezilla.http.kompas;

import android.content.Context;
import android.text.TextUtils;

import com.lanretix.datacharge.kpp.KPPDto;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.http.html.MainResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DuplicateResponse {
    /**
     * parseDocument stores the raw text before checking that it parses as a long, so a rejected
     * document still leaves its bad version here.
     */
    public String mVersion;
    public String mMessageUrl;  // 必須項目ではない
    /**
     * Entries from duplicateDataTable; each one built by parseDocument has a plan code and at
     * least one push id, and the list stays null when the section or its entries are absent.
     */
    public List<DuplicateData> mDataTable;     // 必須項目ではない
    /**
     * Entries from duplicateDataBaseTable, where the plan code may be missing; toJson writes out
     * only the first entry.
     */
    public List<DuplicateData> mBaseDataTable; // 必須項目ではない

    /**
     * One entry. Capacity strings built from a document passed a BigDecimal parse; those read back
     * from JSON may be empty, which every check treats like null through TextUtils.isEmpty.
     */
    public static class DuplicateData {
        public String mPlanCode;            // 必須項目
        public String mTargetCapacity;      // 必須項目ではない
        public String mMinimumCapacity;     // 必須項目ではない
        public String mMaxCapacity;         // 必須項目ではない
        public String mMessageData;         // 必須項目ではない
        /**
         * The document constructor either fills this with at least one id or throws; it is left
         * null only by the no-arg constructor or a null element.
         */
        public List<String> mPushIds = null;     // 必須項目

        /**
         * Used by fromJson, which fills the fields directly.
         */
        public DuplicateData() {}

        /**
         * Entries whose constructor throws IllegalArgumentException are dropped, so the list can
         * be shorter than the input or empty, but it is never null for a non-null input.
         */
        private static List buildDataList(Elements rawElements, boolean isBaseTable) {
            if (rawElements == null) {
                return null;
            }
            List datas = new ArrayList();
            for (int idx = 0; idx < rawElements.size(); idx++) {
                try {
                    datas.add(new DuplicateData(rawElements.get(idx), isBaseTable));
                } catch (IllegalArgumentException e) {
                    // nothing to do.
                }
            }
            return datas;
        }

        /**
         * The capacity check does not depend on the push id, so either every id in mPushIds is
         * returned or none is; a null mPushIds gives an empty list.
         */
        public List filterPushIds(Context ctx, String phoneNumber, BigDecimal remainCapacity) {
            ArrayList list = new ArrayList();

            if (mPushIds != null) {
                for (String pushId: mPushIds) {
                    // 既に保存している残量であればアクションは不要。
                    boolean needAction = this.needsReceiveDateUpdate(ctx, phoneNumber, remainCapacity);
                    if (needAction) {
                        list.add(pushId);
                    }
                }
            }
            return list;
        }

        public boolean matchesPlanCode(String planCode) {
            if(TextUtils.isEmpty(mPlanCode)) {
                return false;
            }
            // mPlanCode is a comma-separated list compared exactly without trimming: "A1,B2"
            // matches "B2" but not " B2".
            String[] arr = mPlanCode.split(",");
            for (String i : arr) {
                if(TextUtils.equals(i, planCode)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Linear scan; TextUtils.equals also counts two nulls as equal.
         */
        public boolean containsPushId(String pushId) {
            for (String id : mPushIds) {
                if (TextUtils.equals(id, pushId)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Walks the list and returns true at the first dto whose pushId is one of this entry's
         * ids; an empty list returns false.
         */
        public boolean matchesAnyKppDto(List dtos) {
            Iterator iter = dtos.iterator();
            KPPDto dto;
            do {
                if (!iter.hasNext()) {
                    return false;
                }
                dto = (KPPDto) iter.next();
            } while (!this.containsPushId(dto.pushId));

            return true;
        }

        /**
         * Uses an exact target when one is set and otherwise a range. If both range bounds are not
         * set, or a value does not parse, it returns false.
         */
        public boolean isContained(BigDecimal remainCapacity) {
            if (remainCapacity == null) {
                return false;
            }

            LogUtil.debug("DuplicateResponse", "Kompass: isContained remainCapacity:" + remainCapacity.toString() + ", targetCapacity:" + mTargetCapacity + ", minimumCapacity:" + mMinimumCapacity + ", maxCapacity:" + mMaxCapacity);
            // 一致条件を優先
            if (!TextUtils.isEmpty(mTargetCapacity)) {
                try {
                    BigDecimal target = new BigDecimal(mTargetCapacity);
                    // Compares with compareTo rather than equals, so scale is ignored: a target of
                    // "1.0" matches a remaining value of 1.
                    return (target.compareTo(remainCapacity) == 0) ? true : false;
                } catch (NumberFormatException e) {
                }
            }
            // 範囲指定
            else if ((!TextUtils.isEmpty(mMaxCapacity)) && (!TextUtils.isEmpty(mMinimumCapacity))) {
                try {
                    BigDecimal mini = new BigDecimal(mMinimumCapacity);
                    BigDecimal max = new BigDecimal(mMaxCapacity);
                    // The lower bound is exclusive and the upper inclusive: with min 0 and max 1,
                    // a value of 1 matches, while 0 and 1.01 do not.
                    if ((remainCapacity.compareTo(mini) <= 0) || (remainCapacity.compareTo(max) > 0)) {
                        return false;
                    }
                    return true;
                } catch (NumberFormatException e) {
                }
            }
            return false;
        }

        /**
         * Reports true only on a transition into the condition, from the previously saved capacity
         * to now, so a value that stays matched does not trigger again.
         */
        public boolean needsReceiveDateUpdate(Context ctx, String phoneNumber, BigDecimal now) {
            if (ctx == null) {
                return false;
            }
            // Only gives up when both are missing; an empty phone number with a known capacity
            // still goes on to the saved-value lookup.
            if (TextUtils.isEmpty(phoneNumber) && (now == null)) {
                return false;
            }

            BigDecimal old = PreferenceUtil.getPreviousRemainCapacity(ctx, phoneNumber);
            // Nothing saved yet for this number, so an update is needed whatever now is.
            if (old == null) {
                // 該当の電話番号での送信状態を一つも保存していない。よって更新は必要
                return true;
            }
            if (now == null) {
                return false;
            }

            // old vs now - 一致条件を優先
            if (!TextUtils.isEmpty(mTargetCapacity)) {
                LogUtil.debug("DuplicateResponse", "Kompass: needUpdateReceiveDate : nowRemain:" + now.toString() + ", targetCapacity:" + mTargetCapacity);

                BigDecimal target = new BigDecimal(mTargetCapacity);
                // 前回は一致せず、今回一致している場合
                boolean old_isMatch = (old.compareTo(target) == 0) ? true : false;
                boolean now_isMatch = (now.compareTo(target) == 0) ? true : false;
                return !old_isMatch && now_isMatch;
            }
            // 範囲指定
            else if ((!TextUtils.isEmpty(mMaxCapacity)) && (!TextUtils.isEmpty(mMinimumCapacity))) {
                LogUtil.debug("DuplicateResponse", "Kompass: needUpdateReceiveDate : nowRemain:" + now.toString() + " mMaxCapacity:" + mMaxCapacity + ", mMinimumCapacity:" + mMinimumCapacity);
                try {
                    BigDecimal target_max = new BigDecimal(mMaxCapacity);
                    BigDecimal target_min = new BigDecimal(mMinimumCapacity);

                    // 前回幅に入っていたか
                    boolean old_isMatch = false;
                    int old_max = old.compareTo(target_max);
                    int old_min = old.compareTo(target_min);
                    // Same half-open range as isContained. With min 0 and max 1, old 2 (outside)
                    // and now 1 (inside) give true, while now 0 gives false because the lower
                    // bound is excluded.
                    if ((old_max <= 0) && (old_min > 0)) {
                        old_isMatch = true;
                    }

                    // 今回幅に入っているか
                    boolean now_isMatch = false;
                    int now_max = now.compareTo(target_max);
                    int now_min = now.compareTo(target_min);
                    if ((now_max <= 0) && (now_min > 0)) {
                        now_isMatch = true;
                    }

                    // 前回は範囲外、今回は範囲内なら更新要
                    return (!old_isMatch && now_isMatch);
                } catch (NumberFormatException e) {
                }
            }
            return false;
        }

        /**
         * Throws IllegalArgumentException to reject an entry: when planCode is missing outside the
         * base table, or when pushMessages or its pushId children are missing. Only the first
         * element of each capacity and message tag is read.
         */
        private DuplicateData(Element planCodeElement, boolean isBaseTable) {
            if (planCodeElement == null) {
                return;
            }

            // 必須プロパティ
            Elements planCodes =  planCodeElement.select("planCode");
            if (!planCodes.isEmpty()) {
                mPlanCode = planCodes.get(0).text();
            } else if (!isBaseTable) {
                throw new IllegalArgumentException("planCode is invalid.");
            }

            // 条件プロパティ
            Elements targetCapacityElements = planCodeElement.select("targetCapacity");
            if (!targetCapacityElements.isEmpty()) {
                // A non-numeric capacity such as "abc" is ignored and leaves the field null, so
                // the checks fall through to the other condition or to false.
                if (DuplicateResponse.isNumeric(targetCapacityElements.get(0).text())) {
                    mTargetCapacity = targetCapacityElements.get(0).text();
                }
            }
            Elements mimimumCapacityElements = planCodeElement.select("minimumCapacity");
            if (!mimimumCapacityElements.isEmpty()) {
                if (DuplicateResponse.isNumeric(mimimumCapacityElements.get(0).text())) {
                    mMinimumCapacity = mimimumCapacityElements.get(0).text();
                }
            }
            Elements maxCapacityElements = planCodeElement.select("maxCapacity");
            if (!maxCapacityElements.isEmpty()) {
                if (DuplicateResponse.isNumeric(maxCapacityElements.get(0).text())) {
                    mMaxCapacity = maxCapacityElements.get(0).text();
                }
            }
            Elements messageDataElements = planCodeElement.select("messageData");
            if (!messageDataElements.isEmpty()) {
                mMessageData = messageDataElements.get(0).text();
            }

            // プッシュメッセージ
            Elements pushMsgs =  planCodeElement.select("pushMessages");
            if (!pushMsgs.isEmpty()) {
                mPushIds = new ArrayList();

                // Collects every pushId under all pushMessages elements, not just the first one.
                Elements pushIds =  pushMsgs.select("pushId");
                if (!pushIds.isEmpty()) {
                    for (int idx = 0; idx < pushIds.size(); idx++) {
                        String pushId = pushIds.get(idx).text();
                        mPushIds.add(pushId);
                    }
                }
                else {
                    throw new IllegalArgumentException("pushId is invalid.");
                }
            }
            else {
                throw new IllegalArgumentException("pushMessages is invalid.");
            }
        }
    }

    /**
     * Any parse failure, including a null argument, counts as not numeric.
     */
    private static boolean isNumeric(String str) {
        try {
            BigDecimal bigdec = new BigDecimal(str);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Null strings are written as "", so fromJson reads them back as empty. A JSONException is
     * logged, and the partly filled object is still returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("version", mVersion == null ? "" : mVersion);
            json.put("messageUrl", mMessageUrl == null ? "" : mMessageUrl);

            // duplicateDataTable

            JSONArray dataArray = new JSONArray();
            // The duplicateDataTable key is written only when the list exists; an empty list
            // produces an empty array.
            if (mDataTable != null) {
                for (DuplicateData dataOne : mDataTable) {
                    if (dataOne == null) continue;

                    JSONObject dataJson = new JSONObject();
                    // Entries without a plan code are skipped entirely.
                    if (dataOne.mPlanCode != null) dataJson.put("planCode", dataOne.mPlanCode);
                    else continue;
                    dataJson.put("targetCapacity", dataOne.mTargetCapacity == null ? "" : dataOne.mTargetCapacity);
                    dataJson.put("minimumCapacity", dataOne.mMinimumCapacity == null ? "" : dataOne.mMinimumCapacity);
                    dataJson.put("maxCapacity", dataOne.mMaxCapacity == null ? "" : dataOne.mMaxCapacity);
                    dataJson.put("messageData", dataOne.mMessageData == null ? "" : dataOne.mMessageData);

                    JSONArray push_ids = new JSONArray();
                    for (String id: dataOne.mPushIds) {
                        // Empty push ids are dropped, so a reloaded entry can end up with fewer
                        // ids.
                        if (TextUtils.isEmpty(id)) continue;
                        JSONObject oJson = new JSONObject();
                        oJson.put("pushId", id);
                        push_ids.put(oJson);
                    }
                    dataJson.put("pushMessages", push_ids);
                    dataArray.put(dataJson);
                }
                json.put("duplicateDataTable", dataArray);
            }

            // duplicateDataBaseTable: 一つの要素のみ存在する想定
            JSONArray dataTables = new JSONArray();
            // Only the first base entry is written, and its plan code is not stored, so after
            // fromJson base entries have a null mPlanCode.
            if ((mBaseDataTable != null) && (!mBaseDataTable.isEmpty())) {
                DuplicateData data = (DuplicateData) mBaseDataTable.get(0);

                JSONObject dataJson = new JSONObject();
                dataJson.put("targetCapacity", data.mTargetCapacity == null ? "" : data.mTargetCapacity);
                dataJson.put("minimumCapacity", data.mMinimumCapacity == null ? "" : data.mMinimumCapacity);
                dataJson.put("maxCapacity", data.mMaxCapacity == null ? "" : data.mMaxCapacity);
                dataJson.put("messageData", data.mMessageData == null ? "" : data.mMessageData);

                JSONArray push_ids = new JSONArray();
                for (String id: data.mPushIds) {
                    if (TextUtils.isEmpty(id)) {
                        continue;
                    }
                    JSONObject oJson = new JSONObject();
                    oJson.put("pushId", id);
                    push_ids.put(oJson);
                }
                dataJson.put("pushMessages", push_ids);

                dataTables.put(dataJson);
                json.put("duplicateDataBaseTable", dataTables);
            }
        } catch (JSONException e) {
            LogUtil.error("DuplicateResponse", "toJson");
        }

        return json;
    }

    /**
     * Expects the layout written by toJson. A missing required key throws JSONException, which is
     * caught and logged, so the result can be partly filled.
     */
    public static DuplicateResponse fromJson(String jsonText) {
        DuplicateResponse resp = new DuplicateResponse();

        if (TextUtils.isEmpty(jsonText)) {
            return resp;
        }
        try {
            JSONObject json = new JSONObject(jsonText);
            resp.mVersion = json.getString("version");
            resp.mMessageUrl = json.getString("messageUrl");

            // duplicateDataTable is optional here, matching toJson, which omits it when mDataTable
            // is null.
            if (!json.isNull("duplicateDataTable")) {
                JSONArray plans = new JSONArray(json.getString("duplicateDataTable"));
                ArrayList dataTables = new ArrayList();
                for (int jdx = 0; jdx < plans.length(); jdx++) {
                    DuplicateData dataTable = new DuplicateData();
                    JSONObject plan = new JSONObject(plans.getString(jdx));
                    // optString yields "" when planCode is absent, so matchesPlanCode then returns
                    // false.
                    dataTable.mPlanCode = plan.optString("planCode");
                    dataTable.mTargetCapacity = plan.getString("targetCapacity");
                    dataTable.mMinimumCapacity = plan.getString("minimumCapacity");
                    dataTable.mMaxCapacity = plan.getString("maxCapacity");
                    dataTable.mMessageData = plan.getString("messageData");
                    JSONArray plan_pushes = new JSONArray(plan.getString("pushMessages"));
                    ArrayList pushIds = new ArrayList();
                    for (int kdx = 0; kdx < plan_pushes.length(); kdx++) {
                        JSONObject pushIdObj = new JSONObject(plan_pushes.getString(kdx));
                        pushIds.add(pushIdObj.getString("pushId"));
                    }
                    dataTable.mPushIds = pushIds;
                    dataTables.add(dataTable);
                }
                resp.mDataTable = dataTables;
            }

            // base
            JSONArray basePlans = new JSONArray(json.getString("duplicateDataBaseTable"));
            ArrayList dataTables = new ArrayList();
            for (int jdx = 0; jdx < basePlans.length(); jdx++) {
                DuplicateData dataTable = new DuplicateData();
                JSONObject plan = new JSONObject(basePlans.getString(jdx));
                dataTable.mTargetCapacity = plan.getString("targetCapacity");
                dataTable.mMinimumCapacity = plan.getString("minimumCapacity");
                dataTable.mMaxCapacity = plan.getString("maxCapacity");
                dataTable.mMessageData = plan.getString("messageData");
                JSONArray plan_pushes = new JSONArray(plan.getString("pushMessages"));
                ArrayList pushIds = new ArrayList();
                for (int kdx = 0; kdx < plan_pushes.length(); kdx++) {
                    JSONObject pushIdObj = new JSONObject(plan_pushes.getString(kdx));
                    pushIds.add(pushIdObj.getString("pushId"));
                }
                dataTable.mPushIds = pushIds;
                dataTables.add(dataTable);
            }
            resp.mBaseDataTable = dataTables;

        } catch (JSONException e) {
            LogUtil.error("DuplicateResponse", "fromJson");
        }

        return resp;
    }

    /**
     * Returns false only when a version is present but not a long; missing sections leave their
     * fields unchanged, and the result is otherwise true.
     */
    public boolean parseDocument(Document document) {
        LogUtil.debug("DuplicateResponse", "createResponse: document=" + document);
        Elements duplicateDocuments = document.select("duplicates");

        Elements versionElements = duplicateDocuments.select("version");
        if (!versionElements.isEmpty()) {
            mVersion = versionElements.get(0).text();
            try {
                Long.parseLong(mVersion);
            } catch (NumberFormatException e) {
                return false;
            }
        }

        // duplicateDataTable
        Elements duplicateDataTable =  duplicateDocuments.select("duplicateDataTable");
        if (!duplicateDataTable.isEmpty()) {
            Elements messageUrlElements = duplicateDataTable.select("messageUrl");
            if (!messageUrlElements.isEmpty()) {
                mMessageUrl = messageUrlElements.get(0).text();
            }

            Elements duplicateDatas =  duplicateDataTable.select("duplicateData");
            if (!duplicateDatas.isEmpty()) {
                mDataTable = DuplicateData.buildDataList(duplicateDatas, false);
            }
        }

        // duplicateDataBaseTable
        Elements duplicateDataBaseTable =  duplicateDocuments.select("duplicateDataBaseTable");
        if (!duplicateDataBaseTable.isEmpty()) {
            // A messageUrl in the base table overwrites one already taken from duplicateDataTable.
            Elements messageUrlElements = duplicateDataBaseTable.select("messageUrl");
            if (!messageUrlElements.isEmpty()) {
                mMessageUrl = messageUrlElements.get(0).text();
            }

            Elements duplicateDatas =  duplicateDataBaseTable.select("duplicateData");
            if (!duplicateDatas.isEmpty()) {
                mBaseDataTable = DuplicateData.buildDataList(duplicateDatas, true);
            }
        }

        return (true);
    }

    /**
     * Returns the entries whose plan code list contains the line's plan code, in table order; it
     * is an empty list, never null, when there is no table.
     */
    public List filterByLine(MainResponse.LineInfo line) {
        ArrayList fetchedDatas = new ArrayList();

        if (mDataTable == null || mDataTable.isEmpty()) {
            return fetchedDatas;
        }
        Iterator iter = mDataTable.iterator();
        while (iter.hasNext()) {
            DuplicateData data = (DuplicateData) iter.next();
            if (data.matchesPlanCode(line.planCode)) {
                fetchedDatas.add(data);
            }
        }
        return fetchedDatas;
    }

}

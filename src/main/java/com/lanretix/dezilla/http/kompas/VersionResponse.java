/*
 * Holds the version and configuration response: an image to fetch, plan codes, intervals, a
 * zip-download descriptor, a 5G icon descriptor, per-function on/off switches and foldable device
 * names. It is filled either from a jsoup XML document through the Document constructor or from
 * JSON through fromJson, and toJson writes it back. That JSON round trip carries only the scalar
 * fields and downloadZipFile; icon5g, onOffItems and foldableNames are not included. The compare
 * methods check this response against a DuplicateResponse or a PlanNotificationResponse to decide
 * whether to fetch again. FunctionItem decides whether one function is available from a switch
 * value and an off window.
 */
package com.lanretix.dezilla.http.kompas;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.lanretix.dezilla.common.FileUtil;
import com.lanretix.dezilla.common.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class VersionResponse {
    @SerializedName("latestVersion")
    private String latestVersion;

    /**
     * Has no Gson name, yet fromJson and toJson carry it under the "planNotificationVersion" key;
     * isPlanNotificationChanged compares it with PlanNotificationResponse.version.
     */
    private String planNotificationVersion;

    @SerializedName("getImageUrl")
    public String imageUrl;

    @SerializedName("imageFile")
    public String imageFile;

    @SerializedName("textData")
    public String textData;

    @SerializedName("ticketPaymentWait")
    public String ticketPaymentWait;

    @SerializedName("guidancePopIntervalDays")
    public String guidancePopIntervalDays;

    @SerializedName("guidancePopIntervalHours")
    public String guidancePopIntervalHours;

    /**
     * Set to -1 when updateZipVer is present but is not an integer, and stays 0 when it is absent.
     */
    @SerializedName("popUpdatedWebZipVersion")
    public int popUpdatedWebZipVersion;

    @SerializedName("planCode5g")
    public String planCode5g;

    @SerializedName("planCode5gStepNativeUnsupported")
    public String planCode5gStepNativeUnsupported;

    @SerializedName("planCodeDataTopping")
    public String planCodeDataTopping;

    @SerializedName("userInfoAcquisitionInterval")
    public String userInfoAcquisitionInterval;

    @SerializedName("povoPlanCode")
    public String povoPlanCode;

    /**
     * メイン画面サイトJSONテキスト未取得間隔[秒単位]
     */
    @SerializedName("mainContentsJsonUnacquisitionInterval")
    public String mainContentsJsonUnacquisitionInterval;

    /**
     * When a downloadZipFile element exists but a child is missing, parseDownloadZipFile sets
     * zipVersion to 0, zipPhrase to null and appVersionAndroidGP to -1.
     */
    public static class DownloadZipFile {
        @SerializedName("zipVersion")
        public int zipVersion;
        @SerializedName("zipPhrase")
        public String zipPhrase;
        @SerializedName("appVersionAndroidGP")
        public int appVersionAndroidGP;
    }
    /**
     * Created up front so that callers can read its fields even when the document has no
     * downloadZipFile element; fromJson replaces it with a Gson-built instance.
     */
    public DownloadZipFile downloadZipFile = new DownloadZipFile();

    /**
     * Filled only by parseIcon5g from XML, so after fromJson its fields are all null.
     */
    public static class Icon5g {
        @SerializedName("scheme")
        public String scheme;
        @SerializedName("url")
        public String url;
        @SerializedName("iconMessage")
        public String iconMessage;
        @SerializedName("noAnimationTime")
        public String noAnimationTime;

        /** Seconds without 5G before the icon falls back: noAnimationTime, 8 when it is absent or not a number. */
        public int getFallbackDelaySec() {
            try {
                return Integer.parseInt(noAnimationTime);
            } catch (NumberFormatException e) {
                return 8;
            }
        }
    }
    public Icon5g icon5g = new Icon5g();

    /**
     * Null until parseDocument runs, which then always sets a HashMap, possibly empty, from
     * function name to FunctionItem.
     */
    public Map onOffItems = null;

    /**
     * Stays null unless at least one name element exists under foldable; names with empty text are
     * not added.
     */
    public Set foldableNames = null;

    @SerializedName("ticketOptionLink")
    public String ticketOptionLink;

    /**
     * Converts the text from seconds to milliseconds, so "600" gives 600,000 ms. A null response,
     * a null value or text that Long.parseLong rejects gives the 1,800,000 ms default; negative
     * numbers are passed through as they are.
     */
    public static long getUnacquisitionIntervalMillis(VersionResponse versionResponse){
        long unacquisitionInterval;
        if(versionResponse != null) {
            try {
                unacquisitionInterval = Long.parseLong(versionResponse.mainContentsJsonUnacquisitionInterval) * 1000L;
            } catch (Exception e) {
                LogUtil.printException("VersionResponse", e);
                unacquisitionInterval = 1800000L;
            }
        }else{
            unacquisitionInterval = 1800000L;
        }
        return unacquisitionInterval;
    }

    /**
     * Most scalar fields come from the first match under the versions elements, while onOffItems,
     * foldable and endPopResetInterval are searched over the whole document. A field whose tag is
     * absent keeps its previous value.
     */
    private void parseDocument(Document document) {
        LogUtil.debug("VersionResponse", "parse: document=" + document);

        Elements parents = document.select("versions");
        Elements elements = parents.select("latestVersion");
        if(!elements.isEmpty()) latestVersion = elements.get(0).text();

        elements = parents.select("planNotificationVersion");
        if(!elements.isEmpty()) planNotificationVersion = elements.get(0).text();

        elements = parents.select("getImageUrl");
        if(!elements.isEmpty()) imageUrl = elements.get(0).text();

        elements = parents.select("imageFile");
        if(!elements.isEmpty()) imageFile = elements.get(0).text();

        elements = parents.select("textData");
        if(!elements.isEmpty()) textData = elements.get(0).text();

        // A new map is set on every parse, even when no onOffItems element exists, so earlier
        // entries are dropped.
        onOffItems = new HashMap();

        // per-function on/off switches, keyed by function name
        Elements onOffParents = document.select("onOffItems");
        if(!onOffParents.isEmpty()) {
            Elements items = onOffParents.select("item");
            if(!items.isEmpty()) {
                for(int i = 0; i < items.size(); i++) {
                    Element e = items.get(i);
                    elements = e.select("function");
                    if(!elements.isEmpty()) {
                        // An item with no function text or empty function text is skipped. When
                        // two items share a name, the later one replaces the earlier one.
                        String key = elements.first().text();
                        if(!TextUtils.isEmpty(key)) {
                            FunctionItem item = new FunctionItem(e);
                            onOffItems.put(key, item);
                        }
                    }
                }
            }
        }

        // names of foldable devices
        Elements items = document.select("foldable");
        if(!items.isEmpty()) {
            Elements names = items.select("name");
            if(!names.isEmpty()) {
                foldableNames = new HashSet();
                for(int i = 0; i < names.size(); i++) {
                    String name = names.get(i).text();
                    if(!TextUtils.isEmpty(name))
                        foldableNames.add(name);
                }
            }
        }

        // guidance pop-up reset interval
        items = document.select("endPopResetInterval");
        // days is read inside endPopResetInterval, while hours and updateZipVer are searched under
        // the versions elements; all three are read only when an endPopResetInterval element
        // exists.
        if(!items.isEmpty()) {
            elements = items.select("days");
            if(!elements.isEmpty()) guidancePopIntervalDays = elements.get(0).text();
            elements = parents.select("hours");
            if(!elements.isEmpty()) guidancePopIntervalHours = elements.get(0).text();

            elements = parents.select("updateZipVer");
            if(!elements.isEmpty()) {
                try {
                    popUpdatedWebZipVersion = Integer.parseInt(elements.get(0).text());
                } catch (NumberFormatException e) {
                    popUpdatedWebZipVersion = -1;
                }
            }

        }

        parseDownloadZipFile(parents);

        elements = parents.select("planCode5g");
        if(!elements.isEmpty()) planCode5g = elements.get(0).text();

        elements = parents.select("planCode5gStepNativeUnsupported");
        if(!elements.isEmpty()) planCode5gStepNativeUnsupported = elements.get(0).text();

        elements = parents.select("planCodeDataTopping");
        if(!elements.isEmpty()) planCodeDataTopping = elements.get(0).text();

        elements = parents.select("userInfoAcquisitionInterval");
        if(!elements.isEmpty()) userInfoAcquisitionInterval = elements.get(0).text();

        elements = parents.select("ticketPaymentWait");
        if (!elements.isEmpty()) {
            ticketPaymentWait = elements.get(0).text();
        }

        elements = parents.select("mainContentsJsonUnacquisitionInterval");
        if(!elements.isEmpty()) mainContentsJsonUnacquisitionInterval = elements.get(0).text();

        elements = parents.select("ticketOptionLink");
        if(!elements.isEmpty()) {
            ticketOptionLink = elements.get(0).text();
        }


        parseIcon5g(parents);

        elements = parents.select("povoPlanCode");
        if(!elements.isEmpty()) povoPlanCode = elements.get(0).text();

        LogUtil.debug("VersionResponse", "parse");
    }

    /**
     * Does nothing when there is no downloadZipFile element, so a new instance keeps zipVersion 0,
     * zipPhrase null and appVersionAndroidGP 0. Inside the element, a missing or non-integer
     * zipVersion becomes 0, and a missing or non-integer appVersionAndroidGP becomes -1.
     */
    private void parseDownloadZipFile(Elements parents) {
        Elements downloadZipFileElements = parents.select("downloadZipFile");
        if (!downloadZipFileElements.isEmpty()) {
            Elements zipVersionElements = downloadZipFileElements.select("zipVersion");
            if(!zipVersionElements.isEmpty()) {
                try {
                    downloadZipFile.zipVersion = Integer.valueOf(zipVersionElements.get(0).text());
                } catch (Exception e) {
                    downloadZipFile.zipVersion = 0;
                }
            } else {
                downloadZipFile.zipVersion = 0;
            }
            Elements zipPhraseElements = downloadZipFileElements.select("zipPhrase");
            if (!zipPhraseElements.isEmpty()) {
                downloadZipFile.zipPhrase = zipPhraseElements.get(0).text();
            } else {
                downloadZipFile.zipPhrase = null;
            }
            Elements appVersionAndroidGPElements = downloadZipFileElements.select("appVersionAndroidGP");
            if (!appVersionAndroidGPElements.isEmpty()) {
                try {
                    downloadZipFile.appVersionAndroidGP = Integer.valueOf(appVersionAndroidGPElements.get(0).text());
                } catch (Exception e) {
                    downloadZipFile.appVersionAndroidGP = -1;
                }
            } else {
                downloadZipFile.appVersionAndroidGP = -1;
            }

        }
    }

    /**
     * Only overwrites the Icon5g fields whose child elements exist; the rest keep their previous
     * values.
     */
    private void parseIcon5g(Elements parents) {
        Elements icon5gElements = parents.select("icon5g");
        if (!icon5gElements.isEmpty()) {
            Elements schemeElements = icon5gElements.select("scheme");
            if (!schemeElements.isEmpty()) {
                icon5g.scheme = schemeElements.get(0).text();
            }
            Elements urlElements = icon5gElements.select("url");
            if (!urlElements.isEmpty()) {
                icon5g.url = urlElements.get(0).text();
            }
            Elements iconMessageElements = icon5gElements.select("iconMessage");
            if (!iconMessageElements.isEmpty()) {
                icon5g.iconMessage = iconMessageElements.get(0).text();
            }
            Elements noAnimationTimeElements = icon5gElements.select("noAnimationTime");
            if (!noAnimationTimeElements.isEmpty()) {
                icon5g.noAnimationTime = noAnimationTimeElements.get(0).text();
            }
        }
    }

    public VersionResponse() {
    }

    /**
     * Parsing happens entirely in the constructor; onOffItems ends up non-null and foldableNames
     * may stay null.
     */
    public VersionResponse(Document doc) {
        parseDocument(doc);
    }

    /**
     * Null or empty input returns an instance that still has its default downloadZipFile and
     * icon5g. optString gives "" for a missing key and optInt gives 0. getJSONObject throws when
     * downloadZipFile is missing, and the catch then skips every field after it. The keys days,
     * hours and updateZipVer match what toJson writes.
     */
    public static VersionResponse fromJson(final String json) {
        final VersionResponse versionResponse = new VersionResponse();
        if(TextUtils.isEmpty(json)){
            return versionResponse;
        }

        try {
            final JSONObject responseObj = new JSONObject(json);
            versionResponse.latestVersion =  responseObj.optString("latestVersion");
            versionResponse.planNotificationVersion =  responseObj.optString("planNotificationVersion");
            versionResponse.imageUrl =  responseObj.optString("getImageUrl");
            versionResponse.imageFile =  responseObj.optString("imageFile");
            versionResponse.textData =  responseObj.optString("textData");
            versionResponse.ticketPaymentWait = responseObj.optString("ticketPaymentWait");
            JSONObject obj = responseObj.getJSONObject("downloadZipFile");
            Gson gson = new Gson();
            versionResponse.downloadZipFile = gson.fromJson(obj.toString(), VersionResponse.DownloadZipFile.class);

            versionResponse.guidancePopIntervalDays =  responseObj.optString("days");
            versionResponse.guidancePopIntervalHours =  responseObj.optString("hours");
            versionResponse.popUpdatedWebZipVersion = responseObj.optInt("updateZipVer");

            versionResponse.planCode5g =  responseObj.optString("planCode5g");

            versionResponse.planCode5gStepNativeUnsupported =  responseObj.optString("planCode5gStepNativeUnsupported");

            versionResponse.planCodeDataTopping =  responseObj.optString("planCodeDataTopping");

            versionResponse.userInfoAcquisitionInterval =  responseObj.optString("userInfoAcquisitionInterval");

            versionResponse.povoPlanCode =  responseObj.optString("povoPlanCode");

            versionResponse.mainContentsJsonUnacquisitionInterval =  responseObj.optString("mainContentsJsonUnacquisitionInterval");

            versionResponse.ticketOptionLink = responseObj.optString("ticketOptionLink");

        } catch (JSONException e) {
            LogUtil.error("VersionResponse", "fromJson");
        }
        return versionResponse;
    }

    /**
     * Never returns null: it returns imageFile, or "" when imageFile is null or empty.
     */
    public String getFileName() {
        String fileName = "";
        if(!TextUtils.isEmpty(imageFile)) {
            fileName = imageFile;
            LogUtil.debug("VersionResponse", "getFileName : " + fileName);
        } else {
            LogUtil.debug("TAG", "getFileName : Not File Name!");
        }
        return fileName;
    }

    /**
     * Returns the URL prefix followed by the file name, or "" when both are empty.
     */
    public String getUrl() {
        String url = "";
        if(!TextUtils.isEmpty(imageUrl) || !TextUtils.isEmpty(imageFile)) {
            url = imageUrl + imageFile;
            LogUtil.debug("VersionResponse", "getUrl : " + imageUrl + imageFile);
        } else {
            LogUtil.debug("TAG", "getUrl : Not Url!");
        }
        return url;
    }

    /**
     * Returns latestVersion only when Long.parseLong accepts it, so "120" gives "120", while
     * "1.2.0" or null gives "".
     */
    public String getLatestVersionNumber() {
        try {
            Long.parseLong(latestVersion);
            return latestVersion;
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * True only when the given response names a non-empty file that differs from this instance's
     * imageFile and FileUtil.fileExists reports that file for the context; a null argument gives
     * false.
     */
    public boolean shouldDownloadFile(Context context, VersionResponse versionResponse) {
        String newFileName = "";
        if(versionResponse != null) {
            newFileName = versionResponse.getFileName();
        }
        if (!TextUtils.isEmpty(newFileName)
                && !TextUtils.equals(newFileName, imageFile)
                && FileUtil.fileExists(context, newFileName)) {
            return true;
        }
        return false;
    }

    /**
     * A null cache counts as changed. A latestVersion that is not numeric is compared as "", so it
     * matches a cached empty mVersion.
     */
    public boolean isVersionChanged(DuplicateResponse response) {
        if(response == null) return true;
        String currentVersion = getLatestVersionNumber();
        return !TextUtils.equals(currentVersion, response.mVersion);
    }

    /**
     * An empty planNotificationVersion never reports a change, even when no cached response
     * exists; otherwise a null cache, or a version string that differs, counts as a change.
     */
    public boolean isPlanNotificationChanged(PlanNotificationResponse response) {
        if (TextUtils.isEmpty(planNotificationVersion)) {
            return false;
        }
        if(response == null) {
            return true;
        }
        return !TextUtils.equals(planNotificationVersion, response.version);
    }

    /**
     * The first five fields are written as "" when null. The later fields are put as they are, and
     * org.json drops a key whose value is null, so fromJson then reads "" for it. downloadZipFile
     * goes through Gson so that its serialized names become the nested keys.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("latestVersion", latestVersion == null ? "" : latestVersion);
            obj.put("planNotificationVersion", planNotificationVersion == null ? "" : planNotificationVersion);
            obj.put("getImageUrl", imageUrl == null ? "" : imageUrl);
            obj.put("imageFile", imageFile == null ? "" : imageFile);
            obj.put("textData", textData == null ? "" : textData);
            obj.put("ticketPaymentWait", ticketPaymentWait);
            obj.put("days", guidancePopIntervalDays);
            obj.put("hours", guidancePopIntervalHours);
            obj.put("updateZipVer", popUpdatedWebZipVersion);
            Gson gson = new Gson();
            String str = gson.toJson(downloadZipFile);
            obj.put("downloadZipFile", new JSONObject(str));
            obj.put("planCode5g", planCode5g);
            obj.put("planCode5gStepNativeUnsupported", planCode5gStepNativeUnsupported);
            obj.put("planCodeDataTopping", planCodeDataTopping);
            obj.put("userInfoAcquisitionInterval", userInfoAcquisitionInterval);
            obj.put("povoPlanCode", povoPlanCode);
            obj.put("mainContentsJsonUnacquisitionInterval", mainContentsJsonUnacquisitionInterval);
            obj.put("ticketOptionLink", ticketOptionLink);
        } catch (JSONException e) {
            LogUtil.error("VersionResponse", "toJson");
        }
        return obj;
    }

    /**
     * One entry from onOffItems: a switch value and an optional off window given as text in
     * yyyy/MM/dd HH:mm form.
     */
    public static class FunctionItem {
        public static final String TAG = "FunctionItem";

        private String function;
        private int switchState;
        private String offStart;
        private String offEnd;

        public FunctionItem(String function, int switchState, String offStart, String offEnd) {
            this.function = function;
            this.switchState = switchState;
            this.offStart = offStart;
            this.offEnd = offEnd;
        }

        /**
         * A switch that is missing or not an integer leaves switchState at 0; a missing function,
         * off_start or off_end stays null.
         */
        public FunctionItem(Element e) {
            Elements elements = e.select("function");
            if(!elements.isEmpty()) function = elements.first().text();

            elements = e.select("switch");
            if(!elements.isEmpty()) {
                String switchStateStr = elements.first().text();
                try {
                    switchState = Integer.parseInt(switchStateStr);
                } catch(Exception ex) {
                    switchState = 0;
                }
            }

            elements = e.select("off_start");
            if(!elements.isEmpty()) offStart = elements.first().text();

            elements = e.select("off_end");
            if(!elements.isEmpty()) offEnd = elements.first().text();
        }

        /**
         * switch is required: getInt throws when it is missing or not a number, and the method
         * then returns null. The other keys default to "".
         */
        public static FunctionItem fromJson(final String json) {
            try {
                final JSONObject obj = new JSONObject(json);
                String function = obj.optString("function");
                int switchState = obj.getInt("switch");
                String off_start = obj.optString("off_start");
                String off_end = obj.optString("off_end");
                return new FunctionItem(function, switchState, off_start, off_end);
            } catch(JSONException e) {
                LogUtil.error(TAG, "fromJson");
            }
            return null;
        }

        /**
         * Shared by every FunctionItem and parsed in the default time zone; Locale.JAPAN affects
         * only the locale.
         */
        private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPAN);

        /**
         * A switch of 1 means on, whatever the window. Otherwise both window ends are required,
         * and the function is on only strictly before off_start or strictly after off_end. With a
         * window from 10:00 to 12:00, 11:00 and exactly 12:00 both give false, while 12:01 gives
         * true. A missing window end, or one that fails to parse, gives false.
         */
        public boolean isOn(long timestamp) {
            if(switchState == 1) {
                LogUtil.info(TAG, "isOn: switch is 1");
                return true;
            }
            if(TextUtils.isEmpty(offStart) || TextUtils.isEmpty(offEnd)) {
                LogUtil.info(TAG, "isOn: date is null");
                return false;
            }
            Date date = new Date(timestamp);
            try {
                Date sStart = dateFormat.parse(offStart);
                Date sEnd = dateFormat.parse(offEnd);
                LogUtil.info(TAG, "isOn: date now" + date + ", offStart:" + offStart + ", offEnd:" + offEnd );
                return date.before(sStart) || date.after(sEnd);
            } catch (ParseException e) {
                LogUtil.error(TAG, e.toString());
            }
            return false;
        }

        /**
         * Uses the same keys that fromJson reads. switch is always written because it is an int,
         * while null text fields are dropped by put.
         */
        public String toJsonString() {
            JSONObject obj = new JSONObject();
            try {
                obj.put("function", function);
                obj.put("switch", switchState);
                obj.put("off_start", offStart);
                obj.put("off_end", offEnd);
                return obj.toString();
            } catch (JSONException e) {
                LogUtil.errorWithException(TAG, "toJsonString", e);
            }
            return null;
        }
    }
}

/*
 * Turns an HTML-like error definition document into two lookup tables of error texts, and converts
 * such tables to and from JSON. The constructor walks the document: it selects the errItems
 * elements, then each of the three groups cpsErrs, fscErrs and faceErrs, then a fixed list of
 * per-operation tags. For each tag found, storeErrors reads its httpErrs and resultErrs children
 * into separate maps keyed by the tag name. toJson and fromJson each handle one map, so the two
 * public maps are written and restored one at a time.
 */
package com.lanretix.dezilla.http.file;

import android.text.TextUtils;

import com.lanretix.dezilla.common.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class ErrorTextFile {

  /** HTTP Errs */
  public Map<String, List<ErrorInfo>> httpErrors = new HashMap<>();
  /** Results Errs */
  public Map<String, List<ErrorInfo>> resultErrors = new HashMap<>();


  /**
   * Constructor
   *
   * @param document HTML document
   */
  public ErrorTextFile(Document document) {
    // The field initializers have already run at this point, so both maps exist before parsing
    // fills them.
    parseDocument(document);
  }



  /**
   * Restore JSON data
   *
   * @param jsonString JSON format string
   * @return List of error Text
   */
  public static Map<String, List<ErrorInfo>> fromJson(String jsonString) {
    Map<String, List<ErrorInfo>> resStrings = new HashMap<String, List<ErrorInfo>>();
    // A null or empty input gives an empty, writable map, not null.
    if (TextUtils.isEmpty(jsonString)) return resStrings;

    try {
      JSONObject root = new JSONObject(jsonString);

      // Each top-level key becomes one map entry whose value is the array stored under it, the
      // layout toJson writes.
      for (Iterator<String> i = root.keys(); i.hasNext();) {
        List<ErrorInfo> resErrs = new ArrayList<ErrorInfo>();
        String mtdName = i.next();
        JSONArray errs = root.getJSONArray(mtdName);
        for (int j = 0; j < errs.length(); j++) {
          // getString turns the array element into its JSON text, which is then parsed again into
          // an object; code, title and message are all required.
          JSONObject err = new JSONObject(errs.getString(j));

          String code = err.getString("code");
          String title = err.getString("title");
          String message = err.getString("message");

          resErrs.add(new ErrorInfo(code, title, message));
        }
        resStrings.put(mtdName, resErrs);
      }
    } catch (JSONException e) {
      LogUtil.error("ErrorTextResponse", "fromJsonErrs");

    }
    return resStrings;
  }

  private void parseDocument(Document doc) {
    LogUtil.debug("ErrorTextResponse", "parse: document=" + doc);

    // jsoup selects by tag name among descendants, so the elements may sit at any depth under the
    // root.
    Elements errItemsVals = doc.select("errItems");

    // The three groups are selected separately so that each operation tag is looked up only inside
    // its own group.
    Elements cpsErrsVal = errItemsVals.select("cpsErrs");
    Elements fscErrsVal = errItemsVals.select("fscErrs");
    Elements faceErrsVal = errItemsVals.select("faceErrs");


    // Each block is skipped when the tag is absent. A tag seen again under another name would
    // overwrite the earlier entry, since storeErrors uses put; all names here are distinct.
    Elements cpsObjs = cpsErrsVal.select("chargeExcecCancelErrs");
    if (!cpsObjs.isEmpty()) {
      storeErrors(cpsObjs, "chargeExcecCancelErrs");
    }

    cpsObjs = cpsErrsVal.select("chargeGetPlanErrs");
    if (!cpsObjs.isEmpty()) {
      storeErrors(cpsObjs, "chargeGetPlanErrs");
    }

    cpsObjs = cpsErrsVal.select("chargeHistoryErrs");
    if (!cpsObjs.isEmpty()) {
      storeErrors(cpsObjs, "chargeHistoryErrs");
    }

    cpsObjs = cpsErrsVal.select("chargeRedirectPaymentErrs");
    if (!cpsObjs.isEmpty()) {
      storeErrors(cpsObjs, "chargeRedirectPaymentErrs");
    }

    cpsObjs = cpsErrsVal.select("execCardChargeErrs");
    if (!cpsObjs.isEmpty()) {
      storeErrors(cpsObjs, "execCardChargeErrs");
    }

    cpsObjs = cpsErrsVal.select("execCouponChargeErrs");
    if (!cpsObjs.isEmpty()) {
      storeErrors(cpsObjs, "execCouponChargeErrs");
    }

    cpsObjs = cpsErrsVal.select("execCouponGiftErrs");
    if (!cpsObjs.isEmpty()) {
      storeErrors(cpsObjs, "execCouponGiftErrs");
    }

    cpsObjs = cpsErrsVal.select("execCouponThanksErrs");
    if (!cpsObjs.isEmpty()) {
      storeErrors(cpsObjs, "execCouponThanksErrs");
    }

    cpsObjs = cpsErrsVal.select("execOnedariErrs");
    if (!cpsObjs.isEmpty()) {
      storeErrors(cpsObjs, "execOnedariErrs");
    }

    cpsObjs = cpsErrsVal.select("execSorryErrs");
    if (!cpsObjs.isEmpty()) {
      storeErrors(cpsObjs, "execSorryErrs");
    }

    cpsObjs = cpsErrsVal.select("execThanksErrs");
    if (!cpsObjs.isEmpty()) {
      storeErrors(cpsObjs, "execThanksErrs");
    }

    cpsObjs = cpsErrsVal.select("getCardInfoErrs");
    if (!cpsObjs.isEmpty()) {
      storeErrors(cpsObjs, "getCardInfoErrs");
    }

    cpsObjs = cpsErrsVal.select("getCouponGiftMessageErrs");
    if (!cpsObjs.isEmpty()) {
      storeErrors(cpsObjs, "getCouponGiftMessageErrs");
    }

    cpsObjs = cpsErrsVal.select("getCouponHistoryErrs");
    if (!cpsObjs.isEmpty()) {
      storeErrors(cpsObjs, "getCouponHistoryErrs");
    }

    cpsObjs = cpsErrsVal.select("getCouponListErrs");
    if (!cpsObjs.isEmpty()) {
      storeErrors(cpsObjs, "getCouponListErrs");
    }

    cpsObjs = cpsErrsVal.select("getEMailNoticeErrs");
    if (!cpsObjs.isEmpty()) {
      storeErrors(cpsObjs, "getEMailNoticeErrs");
    }

    cpsObjs = cpsErrsVal.select("getGiftCouponListErrs");
    if (!cpsObjs.isEmpty()) {
      storeErrors(cpsObjs, "getGiftCouponListErrs");
    }

    cpsObjs = cpsErrsVal.select("getMonthCapacityErrs");
    if (!cpsObjs.isEmpty()) {
      storeErrors(cpsObjs, "getMonthCapacityErrs");
    }

    cpsObjs = cpsErrsVal.select("getOnedariTargetErrs");
    if (!cpsObjs.isEmpty()) {
      storeErrors(cpsObjs, "getOnedariTargetErrs");
    }

    cpsObjs = cpsErrsVal.select("giftExcecErrs");
    if (!cpsObjs.isEmpty()) {
      storeErrors(cpsObjs, "giftExcecErrs");
    }

    cpsObjs = cpsErrsVal.select("giftHistoryErrs");
    if (!cpsObjs.isEmpty()) {
      storeErrors(cpsObjs, "giftHistoryErrs");
    }

    cpsObjs = cpsErrsVal.select("giftTargetErrs");
    if (!cpsObjs.isEmpty()) {
      storeErrors(cpsObjs, "giftTargetErrs");
    }

    cpsObjs = cpsErrsVal.select("pushGetMessageErrs");
    if (!cpsObjs.isEmpty()) {
      storeErrors(cpsObjs, "pushGetMessageErrs");
    }

    cpsObjs = cpsErrsVal.select("setEMailNoticeErrs");
    if (!cpsObjs.isEmpty()) {
      storeErrors(cpsObjs, "setEMailNoticeErrs");
    }

    cpsObjs = cpsErrsVal.select("verifyErrs");
    if (!cpsObjs.isEmpty()) {
      storeErrors(cpsObjs, "verifyErrs");
    }

    cpsObjs = cpsErrsVal.select("mainHtmlErrs");
    if (!cpsObjs.isEmpty()) {
      storeErrors(cpsObjs, "mainHtmlErrs");
    }



    // Tags in the fscErrs group share the same two maps as the cpsErrs tags, keyed only by tag
    // name.
    Elements fscObjs = fscErrsVal.select("viewTicketSummaryErrs");
    if (!fscObjs.isEmpty()) {
      storeErrors(fscObjs, "viewTicketSummaryErrs");
    }

    fscObjs = fscErrsVal.select("searchTicketCatalogErrs");
    if (!fscObjs.isEmpty()) {
      storeErrors(fscObjs, "searchTicketCatalogErrs");
    }

    fscObjs = fscErrsVal.select("viewTicketUsageHistoryErrs");
    if (!fscObjs.isEmpty()) {
      storeErrors(fscObjs, "viewTicketUsageHistoryErrs");
    }

    fscObjs = fscErrsVal.select("issueTicketErrs");
    if (!fscObjs.isEmpty()) {
      storeErrors(fscObjs, "issueTicketErrs");
    }

    fscObjs = fscErrsVal.select("startTicketUseErrs");
    if (!fscObjs.isEmpty()) {
      storeErrors(fscObjs, "startTicketUseErrs");
    }



    // The faceErrs group holds two tags, stored in the same way.
    Elements faceObjs = faceErrsVal.select("ticketOpEntPsbJdgResourceErrs");
    if (!faceObjs.isEmpty()) {
      storeErrors(faceObjs, "ticketOpEntPsbJdgResourceErrs");
    }

    faceObjs = faceErrsVal.select("ticketOpEntSecessRcepResourceErrs");
    if (!faceObjs.isEmpty()) {
      storeErrors(faceObjs, "ticketOpEntSecessRcepResourceErrs");
    }

    LogUtil.debug("ErrorTextResponse", "parse");
  }

  /**
   * Extract HTML error data
   *
   * @param errs Target data
   * @return List of error Text
   */
  private List<ErrorInfo> parseErrorInfos(Elements errs) {
    // All code, title and message elements under every selected element are gathered into three
    // flat lists and paired by position.
    Elements codeVals = errs.select("code");
    Elements titleVals = errs.select("title");
    Elements messageVals = errs.select("message");

    List<ErrorInfo> resErrs = new ArrayList<>();
    // The count of code elements sets the number of entries. The title and message lists must be
    // at least as long, or get(i) throws. For example, two codes with one title fail at i = 1.
    for (int i = 0; i < codeVals.size(); i++) {
      String code = codeVals.get(i).text();
      String title = titleVals.get(i).text();
      String message = messageVals.get(i).text();

      resErrs.add(new ErrorInfo(code, title, message));
    }
    return resErrs;
  }

  /**
   * Save data
   *
   * @param errItems Error sub items
   * @param errType Error sub item  type
   */
  private void storeErrors(Elements errItems, String errType) {
    // Several httpErrs elements under one tag are merged into a single list, in document order.
    Elements httpErrs = errItems.select("httpErrs");
    if (!httpErrs.isEmpty()) {
      List<ErrorInfo> resErrs = parseErrorInfos(httpErrs);
      // The list replaces any earlier list stored for the same key.
      httpErrors.put(errType, resErrs);
    }

    // Handled apart from httpErrs, so a tag with only result errors still gets a resultErrors
    // entry.
    Elements resultErrs = errItems.select("resultErrs");
    if (!resultErrs.isEmpty()) {
      List<ErrorInfo> errtext = parseErrorInfos(resultErrs);
      resultErrors.put(errType, errtext);
    }
  }


  /**
   * Create JSON data
   *
   * @param resStrings Data to be written
   * @return JSON data
   */
  public static JSONObject toJson(Map<String, List<ErrorInfo>> resStrings) {
    // Each map key becomes a JSON array of {code, title, message} objects, the shape fromJson
    // reads back.
    JSONObject root = new JSONObject();

    try {
      // An entry whose list is null would throw a NullPointerException in the loop below; the
      // JSONException handler does not catch it.
      for (String mtdName : resStrings.keySet()) {
        List<ErrorInfo> resErrs = resStrings.get(mtdName);
        JSONArray errs = new JSONArray();
        // A null field is left out of the object by put, and fromJson then fails on that entry
        // because getString requires the key.
        for (ErrorInfo resErr : resErrs) {
          JSONObject err = new JSONObject();
          err.put("code", resErr.code);
          err.put("title", resErr.title);
          err.put("message", resErr.message);
          errs.put(err);
        }
        root.put(mtdName, errs);
      }
    } catch (JSONException e) {
      // On failure the keys already written stay in the returned object.
      LogUtil.error("ErrorTextResponse", "toJsonErrs");

    }
    return root;
  }


  /**
   * Error information
   */
  public static class ErrorInfo {
    /**
     * Filled from element text when parsing HTML, or from JSON strings when restoring.
     */
    public String code;
    public String title;
    public String message;

    /**
     * Constructor
     *
     * @param code Code value
     * @param title Title value
     * @param message Message value
     */
    public ErrorInfo(String code, String title, String message) {
      this.code = code;
      this.title = title;
      this.message = message;
    }
  }

}

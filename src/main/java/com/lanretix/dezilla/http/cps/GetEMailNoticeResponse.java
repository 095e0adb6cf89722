/*
 * Parses the notification-settings reply into flags and answers whether every notice is on or off.
 * parseDocument lets the base class read the result, then on success turns each tag under cps into
 * a boolean through parseNoticeFlag, where "0" means on and "1" means off. A bad value sets
 * resultCode to -1 and returns this object. Any other failure returns a CpsErrorResponse instead,
 * so callers must use the returned object. isNoticeAllOn and isNoticeAllOff only read the parsed
 * fields.
 */
package com.lanretix.dezilla.http.cps;

import android.text.TextUtils;

import com.lanretix.dezilla.common.LogUtil;

import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * メール通知設定結果取得のレスポンス
 *
 */
public class GetEMailNoticeResponse extends CpsResponse {

    /**
     * Required; true when the tag text is "0". vt2, et1, et2 and nightNotice parse the same way.
     */
    public boolean vt12;

    public boolean vt2;

    public boolean et1;

    public boolean et2;

    public boolean nightNotice;

    public boolean vt12Push;

    public boolean vt2Push;

    /**
     * Boxed so that null can mean the tag was absent, and the all-on and all-off checks skip a
     * null flag.
     */
    public Boolean stepchargeVt12;

    public Boolean stepchargeVt12Default;

    public Boolean stepchargeVt2;

    public Boolean stepchargeVt2Default;

    /** トークン */
    public String token;

    /**
     * タグの値から通知フラグを取得する。
     *
     * @param info タグの値
     * @return "0" の場合 true、"1" の場合 false
     * @throws IllegalArgumentException info が "0", "1" のいずれでもない場合に出力される
     */
    private boolean parseNoticeFlag(String info) {
        // TextUtils.equals accepts null, so a missing tag falls through to the exception.
        if(TextUtils.equals(info, "0")) {
            return true;
        } else if(TextUtils.equals(info, "1")) {
            return false;
        }
        throw new IllegalArgumentException(info);
    }

    @Override
    protected CpsResponse parseDocument(Document document) {
        LogUtil.debug("GetEMailNoticeResponse", "createGiftTargetResponse="+document);
        super.parseDocument(document);
        if(isSuccess()) {
            Elements resElements = document.select("cps");
            // One try covers every tag, so the first bad value stops parsing and fields set before
            // it keep their values.
            try {
                this.vt12 = parseNoticeFlag(CpsResponse.selectText(resElements, "vt12"));
                this.vt2 = parseNoticeFlag(CpsResponse.selectText(resElements, "vt2"));
                this.et1 = parseNoticeFlag(CpsResponse.selectText(resElements, "et1"));
                this.et2 = parseNoticeFlag(CpsResponse.selectText(resElements, "et2"));
                this.nightNotice = parseNoticeFlag(CpsResponse.selectText(resElements, "nightNotice"));

                // Optional tags: an absent one leaves the field null, and the push flags below
                // stay false. Any present text other than "0" or "1" still fails the parse.
                String stepchargeVt12 = CpsResponse.selectText(resElements, "stepcharge_vt12");
                if(stepchargeVt12 != null) {
                    this.stepchargeVt12 = parseNoticeFlag(stepchargeVt12);
                }
                String stepchargeVt12Default = CpsResponse.selectText(resElements, "stepcharge_vt12_default");
                if(stepchargeVt12Default!= null) {
                    this.stepchargeVt12Default = parseNoticeFlag(stepchargeVt12Default);
                }
                String stepchargeVt2 = CpsResponse.selectText(resElements, "stepcharge_vt2");
                if(stepchargeVt2 != null) {
                    this.stepchargeVt2 = parseNoticeFlag(stepchargeVt2);
                }
                String stepchargeVt2Default = CpsResponse.selectText(resElements, "stepcharge_vt2_default");
                if(stepchargeVt2Default!= null) {
                    this.stepchargeVt2Default = parseNoticeFlag(stepchargeVt2Default);
                }

                String vt12Push = CpsResponse.selectText(resElements, "vt12_push");
                if(vt12Push!= null) {
                    this.vt12Push = parseNoticeFlag(vt12Push);
                }
                String vt2Push = CpsResponse.selectText(resElements, "vt2_push");
                if(vt2Push!= null) {
                    this.vt2Push = parseNoticeFlag(vt2Push);
                }

                // A token longer than 32 characters is dropped without failing. If the tag is
                // absent and selectText yields null, length() throws and the catch sets resultCode
                // to -1.
                String token = CpsResponse.selectText(resElements, "token");

                // トークンは32文字以下の場合のみ保持する
                if(token.length() <= 32) {
                    this.token = token;
                }
            } catch(Exception e) {
                // info の値が "0", "1" 以外だった場合、結果フラグをエラーにする。
                this.resultCode = -1;
            }
        } else if(this.resultCode != -1) {
            // Other failure codes are reparsed as a CpsErrorResponse, which is returned in place
            // of this object.
            CpsResponse response = new CpsErrorResponse().parseDocument(document);
            return response;
        }
        return this;
    }

    /**
     * With isShowFamilyNoticeDisable false, only the two push flags count. With true, the five
     * mail flags must all be on and each present step-charge flag must equal its default. Example:
     * stepchargeVt12 true with a default of false gives false. A null default also gives false,
     * because equals(null) is false.
     */
    public boolean isNoticeAllOn(boolean isShowFamilyNoticeDisable){
        if(!isShowFamilyNoticeDisable) {
            if(!this.vt12Push || !this.vt2Push) return false;
        } else {
            if(!this.vt12 || !this.vt2 || !this.et1 || !this.et2 || !this.nightNotice) return false;
            if(this.stepchargeVt12 != null && !this.stepchargeVt12.equals(this.stepchargeVt12Default)) return false;
            if(this.stepchargeVt2 != null && !this.stepchargeVt2.equals(this.stepchargeVt2Default)) return false;
        }
        return true;
    }

    /**
     * Mirror of isNoticeAllOn. With false it checks that both push flags are off. With true it
     * checks that vt12, vt2, et1 and et2 are off and that any present step-charge flag is false,
     * without comparing against the defaults.
     */
    public boolean isNoticeAllOff(boolean isShowFamilyNoticeDisable){
        if(!isShowFamilyNoticeDisable) {
            if(this.vt12Push || this.vt2Push) return false;
        } else {
            if(this.vt12 || this.vt2 || this.et1 || this.et2) return false;
            if(this.stepchargeVt12 != null && !this.stepchargeVt12.equals(false)) return false;
            if(this.stepchargeVt2 != null && !this.stepchargeVt2.equals(false)) return false;
        }
        return true;
    }

}

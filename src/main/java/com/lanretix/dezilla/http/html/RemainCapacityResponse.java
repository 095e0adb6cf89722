/*
 * Extracts remaining data amounts from a jsoup Document and hands them out as BigDecimal values.
 * The constructor runs parse, which copies the text of the elements with ids totBal, shrMonBal,
 * shrAddBal and shrOneBal into the four public string fields. Each getter later strips "GB" from
 * its field and parses the rest. A field stays null when its element is absent, so three getters
 * then return null while getOneBalance returns zero.
 */
package com.lanretix.dezilla.http.html;

import android.text.TextUtils;

import com.lanretix.dezilla.common.LogUtil;

import java.math.BigDecimal;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * レスポンスを解析し、残データ量を保持するクラスです。
 */
public class RemainCapacityResponse {

    private static final String LOG_TAG = "RemainCapacityResponse";

    /**
     * 残データ量。（全ての残データ量の合計）<br/>
     * nullの場合は残データ量が取得できていません。
     */
    public String totalBalance;

    /**
     * 残データ量。（毎月贈呈分の残データ容量）<br/>
     * nullの場合は毎月贈呈の残データが取得できていません。
     */
    public String monthlyBalance;

    /**
     * 残データ量。（追加分の残データ容量）<br/>
     * nullの場合は追加分の残データが取得できていません。
     */
    public String additionalBalance;

    /**
     * 残データ量。（一度きり贈呈分の残データ容量）
     */
    public String oneBalance;

    /**
     * The boolean from parse is dropped here, so a null document simply yields an object whose
     * four fields are all null.
     */
    public RemainCapacityResponse(Document document) {
        parse(document);
    }

    /**
     * 追加分の残りデータ容量を返します。
     * @return 残りデータ容量（単位は "GB"), 取得できなかった場合はnull
     */
    public BigDecimal getAdditionalBalance(){
        // Only the text "GB" is removed before parsing, so "1.25GB" gives 1.25. "1.25 GB" keeps a
        // trailing space and "500MB" keeps letters, so both throw NumberFormatException and end as
        // null, the same result as an empty or null field.
        if(!TextUtils.isEmpty(this.additionalBalance)) {
            String value = this.additionalBalance.replace("GB", "");
            try {
                return new BigDecimal(value);
            } catch (NumberFormatException e) {
                LogUtil.a(LOG_TAG, e.getMessage());
                return null;
            }
        }
        return null;
    }

    /**
     * 一度きり贈呈分の残りデータ容量を返します。
     * @return 残りデータ容量（単位は "GB"), 取得できなかった場合は0
     */
    public BigDecimal getOneBalance(){
        // Unlike the other three getters, every failure here (null, empty or unparsable text)
        // falls through to zero, so callers can add this value without a null check.
        if(!TextUtils.isEmpty(this.oneBalance)) {
            String value = this.oneBalance.replace("GB", "");
            try {
                return new BigDecimal(value);
            } catch (NumberFormatException e) {
                LogUtil.a(LOG_TAG, e.getMessage());
            }
        }
        return new BigDecimal("0");
    }

    /**
     * 毎月贈呈分の残りデータ容量を返します。
     * @return 残りデータ容量（単位は "GB"), 取得できなかった場合はnull
     */
    public BigDecimal getMonthlyBalance(){
        if(!TextUtils.isEmpty(this.monthlyBalance)) {
            String value = this.monthlyBalance.replace("GB", "");
            try {
                return new BigDecimal(value);
            } catch (NumberFormatException e) {
                LogUtil.a(LOG_TAG, e.getMessage());
                return null;
            }
        }
        return null;
    }

    /**
     * 合計の残りデータ容量を返します。
     * @return 残りデータ容量（単位は "GB"), 取得できなかった場合はnull
     */
    public BigDecimal getTotalBalance(){
        if(!TextUtils.isEmpty(this.totalBalance)) {
            String value = this.totalBalance.replace("GB", "");
            try {
                return new BigDecimal(value);
            } catch (NumberFormatException e) {
                LogUtil.a(LOG_TAG, e.getMessage());
                return null;
            }
        }
        return null;
    }

    /**
     * Returns false only for a null document and true otherwise, even when none of the four ids is
     * present. Each field is set only when its element exists, so calling parse again on another
     * document overwrites just the fields that document contains.
     */
    public boolean parse(Document document) {
        if(document == null){
            return false;
        }

        LogUtil.f(LOG_TAG, "parse: "+document.html());

        // 残データ容量
        Element totBalEl = document.getElementById("totBal");
        if(totBalEl != null) {
            totalBalance = totBalEl.text();
            LogUtil.a(LOG_TAG, "parse: mTotBal=" + totalBalance);
        }

        // 毎月贈呈分の残データ容量
        Element shrMonBalEl = document.getElementById("shrMonBal");
        if(shrMonBalEl != null) {
            monthlyBalance = shrMonBalEl.text();
            LogUtil.a(LOG_TAG, "parse: mShrMonBal=" + monthlyBalance);
        }

        // 追加贈呈分の残データ容量
        Element shrAddBalEl = document.getElementById("shrAddBal");
        if(shrAddBalEl != null) {
            additionalBalance = shrAddBalEl.text();
            LogUtil.a(LOG_TAG, "parse: mShrAddBal=" + additionalBalance);
        }

        // 一度きり贈呈分の残データ容量
        Element shrOneBalEl = document.getElementById("shrOneBal");
        if(shrOneBalEl != null) {
            oneBalance = shrOneBalEl.text();
            LogUtil.a(LOG_TAG, "parse: mShrOneBal=" + oneBalance);
        }
        return true;
    }
}

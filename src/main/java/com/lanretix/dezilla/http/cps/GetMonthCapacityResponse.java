/*
 * Parses the monthly capacity reply into BigDecimal amounts and three optional per-line item
 * lists. parseDocument takes the base result code. On success it reads total, month, carryover,
 * loyalty and campaign through parseAmount, and each items container through Item.parseItems. A
 * value that is missing or unreadable stays null rather than failing the parse. A non-success
 * result other than -1 returns a CpsErrorResponse instead.
 */
package com.lanretix.dezilla.http.cps;

import android.text.TextUtils;

import com.lanretix.dezilla.common.LogUtil;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GetMonthCapacityResponse extends CpsResponse {

    public BigDecimal total;

    public BigDecimal month;

    public List<Item> monthItems;

    public BigDecimal carryover;

    public BigDecimal loyalty;

    public List<Item> loyaltyItems;

    public BigDecimal campaign;

    public List<Item> campaignItems;

    public static class Item {
        public String phone;

        public String name;

        public BigDecimal capacity;

        /**
         * A null element yields an Item whose fields are all null. Name is URL-decoded as UTF-8,
         * so "a+b%20c" becomes "a b c". An invalid % escape raises IllegalArgumentException, which
         * this constructor does not catch.
         */
        public Item(Element e) {
            if(e == null) {
                return;
            }

            Elements es = e.select("phone");
            if(!es.isEmpty()) {
                this.phone = es.get(0).text();
            }

            es = e.select("Name");
            if(!es.isEmpty()) {
                String name = es.get(0).text();
                try {
                    this.name = URLDecoder.decode(name, "UTF-8");
                } catch (UnsupportedEncodingException ex) {
                    LogUtil.error("GetMonthlyCapacityResponse", ex.getMessage());
                }
            }

            es = e.select("capacity");
            if(!es.isEmpty()) {
                this.capacity = GetMonthCapacityResponse.parseAmount(es.get(0).text());
            }
        }

        /**
         * Null in gives null out. Otherwise it returns one Item per element, in order, with no
         * filtering.
         */
        public static List<Item> parseItems(Elements es) {
            if(es == null) {
                return null;
            }
            List<Item> list = new ArrayList<Item>();
            for(int i = 0; i < es.size(); i++) {
                list.add(new Item(es.get(i)));
            }
            return list;
        }
    }

    /**
     * Returns null for null or empty text, and also for text BigDecimal rejects. So "12.5" gives
     * 12.5, while "12GB" is logged and gives null.
     */
    public static BigDecimal parseAmount(String s) {
        if(TextUtils.isEmpty(s)) {
            return null;
        }
        BigDecimal result = null;
        try {
            result = new BigDecimal(s);
        } catch(NumberFormatException e) {
            // 数値に変換できない場合、このキーは無視
            LogUtil.error("GetMonthlyCapacityResponse", e.getMessage());
        }
        return result;
    }

    @Override
    protected CpsResponse parseDocument(Document document) {
        LogUtil.debug("GetMonthlyCapacityResponse", "createResponse: document=" + document);

        // Only the code is kept from the base parse; the object it returns is discarded.
        resultCode = super.parseDocument(document).resultCode;
        if(isSuccess()) {
            Elements resElements = document.select("cps");
            Elements es = resElements.select("total");
            if(!es.isEmpty()) {
                total = parseAmount(es.first().text());
            }

            es = resElements.select("month");
            if(!es.isEmpty()) {
                month = parseAmount(es.first().text());
            }

            // A list field is set only when the container holds at least one Item element, so a
            // missing container and an empty one both leave it null.
            Elements liElements = resElements.select("monthItems");
            if(!liElements.isEmpty()) {
                es = liElements.select("Item");
                if(!es.isEmpty()) {
                    monthItems = Item.parseItems(es);
                }
            }

            es = resElements.select("carryover");
            if(!es.isEmpty()) {
                carryover = parseAmount(es.first().text());
            }

            es = resElements.select("loyalty");
            if(!es.isEmpty()) {
                loyalty = parseAmount(es.first().text());
            }

            liElements = resElements.select("loyaltyItems");
            if(!liElements.isEmpty()) {
                es = liElements.select("Item");
                if(!es.isEmpty()) {
                    loyaltyItems = Item.parseItems(es);
                }
            }

            es = resElements.select("campaign");
            if(!es.isEmpty()) {
                campaign = parseAmount(es.first().text());
            }

            liElements = resElements.select("campaignItems");
            if(!liElements.isEmpty()) {
                es = liElements.select("Item");
                if(!es.isEmpty()) {
                    campaignItems = Item.parseItems(es);
                }
            }

        } else if(resultCode != -1) {
           // CPS エラー
            CpsResponse response = new CpsErrorResponse().parseDocument(document);
            return response;
        }
        // 値 or 省略 or 型不正 or 形式不正 の場合、結果フラグを返す
        return this;
    }

}

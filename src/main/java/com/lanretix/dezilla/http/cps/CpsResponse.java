/*
 * Base class for CPS API responses read from jsoup documents. parseDocument sets resultCode from
 * the text of the result element inside cps, and stores -1 when the document is null, the element
 * is missing or the text is not an integer. Subclasses call it first, then read their own fields
 * only when isSuccess holds. The static helpers return the text of the first matching element, or
 * null when nothing matches. count, subject and link are plain values written through setters.
 */
package com.lanretix.dezilla.http.cps;

import java.math.BigDecimal;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public abstract class CpsResponse {

    /**
     * タグの中身を取得します。
     */
    protected static String selectText(Element element, String cssQuery) {
        // Only the first match's text is returned; null, not an empty string, signals no match, so
        // callers must check for null.
        Elements respElms = element.select(cssQuery);
        if (respElms.isEmpty()) {
            return null;
        } else {
            return respElms.first().text();
        }
    }

    /**
     * Same result as selectElementsText; this overload only lets callers pass Elements under the
     * selectText name.
     */
    protected static String selectText(Elements elements, String cssQuery) {
        return selectElementsText(elements, cssQuery);
    }

    /**
     * タグの中身を取得します。
     */
    protected static String selectElementsText(Elements elements, String cssQuery) {
        Elements respElms = elements.select(cssQuery);
        if (respElms.isEmpty()) {
            return null;
        } else {
            return respElms.first().text();
        }
    }

    /**
     * 文字列が数値として解釈できるかチェックします。
     */
    protected static boolean isNumeric(String str) {
        // The null check is needed because new BigDecimal(null) throws NullPointerException, which
        // the catch below would not handle.
        if (str == null) {
            return false;
        }

        try {
            // Accepts forms such as "-3", "1.5" or "1E3", and rejects text with surrounding
            // spaces.
            BigDecimal bigDecimal = new BigDecimal(str);
            return true;
        } catch (NumberFormatException e) {
            // 入力値が不正の場合、 NumberFormatException発生
            return false;
        }
    }

    /**
     * 結果コード
     */
    public int resultCode;

    public int getCount() {
        return count;
    }

    private int count;

    /**
     * Returns the value stored by setSubject.
     */
    public String getSubject2() {
        return subject;
    }

    private String subject;

    public String getLink() {
        return link;
    }

    private String extra;


    private String link;

    protected CpsResponse parseDocument(Document doc) {
        if (doc != null) {
            // The -1 set in the failure branches lets subclasses tell an unreadable document apart
            // from an error code sent by the server.
            Elements resultElm = doc.select("cps result");
            if (!resultElm.isEmpty()) {
                String resultStr = resultElm.first().text();
                try {
                    resultCode = Integer.parseInt(resultStr);
                } catch (Exception e) {
                    resultCode = -1;
                }
            } else {
                resultCode = -1;
            }
        } else {
            resultCode = -1;
        }
        return this;
    }

    /**
     * 処理の成否
     *
     * @return true:成功 false:失敗
     */
    public boolean isSuccess() {
        boolean ret = false;

        // Integer division makes 200 through 209 succeed: 205 / 10 = 20, while 210 / 10 = 21 and
        // 199 / 10 = 19 fail.
        if (resultCode / 10 == 20) {
            ret = true;
        }

        return ret;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}

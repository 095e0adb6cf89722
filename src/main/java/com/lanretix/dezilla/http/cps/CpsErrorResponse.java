/*
 * Holds the details of a failed reply. parseDocument takes resultCode from the base class and,
 * when that is not a success, reads system, errorCode and errorCodeCps as text and URL-decodes the
 * two messages. Other response classes create it when their own parse fails. The getters turn
 * resultCode and the inherited count into strings.
 */
package com.lanretix.dezilla.http.cps;

import com.lanretix.dezilla.common.LogUtil;

import java.net.URLDecoder;

import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * 例外レスポンスクラス
 */
public class CpsErrorResponse extends CpsResponse {

    // システム識別情報
    public String system;
    // エラーコード
    public String errorCode;
    // エラーメッセージ
    public String errorMessage;
    // CPSエラーコード
    public String errorCodeCps;
    // CPSエラーメッセージ
    public String errorMessageCps;

    /**
     * コンストラクタ
     */
    public CpsErrorResponse() {
    }

    /**
     * CpsResponseクラスの生成
     *
     * @param document HTTPレスポンスボディ
     * @return レスポンスクラス
     */
    @Override
    protected CpsErrorResponse parseDocument(final Document document) {
        LogUtil.h("CpsErrorResponse", "createResponse: document=" + document);
        CpsResponse cpsResponse = super.parseDocument(document);
        // If the base parse returns null, resultCode and every field stay untouched and this
        // instance is still returned.
        if(cpsResponse != null) {
            resultCode = cpsResponse.resultCode;
            // 失敗の場合レスポンスのパース
            if (!isSuccess()) {
                // CPSタグ一覧を取得
                Elements cps = document.select("cps");

                // システム識別情報
                system = CpsResponse.selectText(cps, "system");
                // エラーコード
                errorCode = CpsResponse.selectText(cps, "errorCode");
                // エラーメッセージ
                String tmp = CpsResponse.selectText(cps, "errorMessage");
                try {
                    // Decoding turns, for example, a+b%21 into a b!; on any exception errorMessage
                    // stays null.
                    errorMessage = URLDecoder.decode(tmp, "UTF-8");
                } catch (Exception e) {
                    LogUtil.k("CpsErrorResponse", e);
                }
                // CPSエラーコード
                errorCodeCps = CpsResponse.selectText(cps, "errorCodeCps");
                // CPSエラーメッセージ
                tmp = CpsResponse.selectText(cps, "errorMessageCps");
                try {
                    errorMessageCps = URLDecoder.decode(tmp, "UTF-8");
                } catch (Exception e) {
                    LogUtil.k("CpsErrorResponse", e);
                }
            }
        }
        return this;
    }

    /**
     * HTTPステータスコードを文字列で取得
     *
     * @return HTTPステータスコード
     */
    public String getHttpStatusCode() {
        // For a resultCode of 404, this returns the text 404.
        return String.valueOf(resultCode);
    }

    public String getResultCode() {
        // Uses the inherited getCount() instead of resultCode, so the result can differ from
        // getHttpStatusCode.
        return String.valueOf(getCount());
    }

    @Override
    public String toString() {
        return "CpsErrorResponse{" +
                "mSystem='" + system + '\'' +
                ", mErrorCode='" + errorCode + '\'' +
                ", mErrorMessage='" + errorMessage + '\'' +
                ", mErrorCodeCps='" + errorCodeCps + '\'' +
                ", mErrorMessageCps='" + errorMessageCps + '\'' +
                '}';
    }
}

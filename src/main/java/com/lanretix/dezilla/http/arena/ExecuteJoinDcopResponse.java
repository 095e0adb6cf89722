/*
 * Scans a join result page line by line and fills the public fields from the TITLE, the error box
 * and the dejira comment markers; isSuccess then combines them. parse fills this same instance and
 * resets nothing, so a reused instance keeps values from an earlier page.
 */
package com.lanretix.dezilla.http.arena;

import android.text.TextUtils;

import com.lanretix.dezilla.common.LogUtil;

import org.jsoup.Connection;

/**
 * Dcop 申込(join)のレスポンスデータ. Read from the same comment markers as the line page.
 */
public class ExecuteJoinDcopResponse extends DcopResponse {

    public boolean joinResult = false; // dejira_join_result
    public boolean isInRange = false; // dejira_in_range: 即時反映の時間帯かどうか
    public boolean maintenance = false; // システムメンテナンスに入っているかどうか
    public String errorMessage = null; // エラーメッセージ
    public String errorCode = null; // エラーメッセージから取得したエラーコード

    /**
     * Returns this, or null when the body is not a join result page (no marker, title or error).
     */
    public ExecuteJoinDcopResponse parse(Connection.Response res) {
        String body = res.body();
        LogUtil.logParse("ExecuteJoinDcopResponse", "parse: body=" + body);
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        boolean found = false;
        for (String line : body.split("\n")) {
            if (line.contains("<TITLE>")) {
                found = true;
                // The title is cut from the whole body, not from the line; a title containing
                // メンテナンス中 marks maintenance.
                maintenance = body.split("<TITLE>")[1].split("</TITLE>")[0].contains("メンテナンス中");
            } else if (line.contains("<div id=\"error_box\">")) {
                found = true;
                errorMessage = body.split("<div id=\"error_box\">")[1].split("</div>")[0];
                // The code is the first msg.x.n pattern in the box, or null if the box holds none.
                errorCode = getErrorCode(errorMessage);
            } else if (line.contains("<!-- dejira_join_result=")) {
                found = true;
                // The value is the first double-quoted text on the line; only exactly "true"
                // counts.
                joinResult = TextUtils.equals(line.split("\"")[1], "true");
            } else if (line.contains("<!-- dejira_in_range=")) {
                // This marker alone does not make the body count as a join page.
                isInRange = TextUtils.equals(line.split("\"")[1], "true");
            }
        }
        return found ? this : null;
    }

    /**
     * 申込が成功したかどうか.
     */
    public boolean isSuccess() {
        return joinResult && !maintenance && TextUtils.isEmpty(errorMessage);
    }

    public boolean isMaintenance() {
        return maintenance;
    }
}

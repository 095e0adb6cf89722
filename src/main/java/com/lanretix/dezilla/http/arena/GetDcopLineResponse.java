/*
 * Turns a line-oriented HTML reply into page flags, error details, two form values and two lists
 * of members. parse splits the body on newlines and tests each line against a chain of comment
 * markers. Most markers yield the text between the first pair of double quotes on that line. A
 * list marker hands the line array to a new member, whose parseLines reads lines up to its list's
 * close tag and returns the index where the outer loop resumes. isErrorOrMaintenance,
 * isInvalidState, findMember and getAllMembers then read the parsed fields, and members are
 * Parcelable so they can be passed between components.
 */
package com.lanretix.dezilla.http.arena;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanretix.dezilla.common.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Connection;

/**
 * dcopLine のレスポンスデータ.
 */
public class GetDcopLineResponse extends DcopResponse {

    public String termsUrl = null;
    public String dispInfoAction = null; // dss_service_disp_info の action 値
    public String dssValue = null; // name="dss" の value 値
    public boolean maintenance = false; // システムメンテナンスに入っているかどうか
    public String errorMessage = null; // エラーメッセージ

    // エラーメッセージから取得したエラーコード
    public String errorCode = null;

    /**
     * Error code for which isInvalidState reports a valid state, whatever else was parsed.
     */
    private static final String MSG_DSS_0071 = "msg.dss.0071";

    public boolean dispChange = false; // 表示変更があるかどうか
    public boolean transitionControl = false;

    /**
     * Raw flag text from the page; dispChange is true only when this is exactly "true", so "TRUE"
     * or a missing marker leaves it false.
     */
    String dispChangeFlg = null;
    private String transitionControlFlg = null;

    //デュアルリストのmember
    public List dualMembers = new ArrayList<>();
    //シングルリストのmember
    public List singleMembers = new ArrayList<>();

    public GetDcopLineResponse() {
        super();
    }

    /**
     * Matching is by substring in a fixed order, so a line is handled by the first branch whose
     * marker it contains. For quoted markers such as <!-- dejira_disp_change_flg="true" -->,
     * splitting on the double quote gives ["<!-- dejira_disp_change_flg=", "true", " -->"] and
     * element 1, "true", is kept. A marker line with no double quote makes tags[1] throw
     * ArrayIndexOutOfBoundsException, which this method does not catch. Returns this so the call
     * can be chained after construction.
     */
    public GetDcopLineResponse parse(Connection.Response res) {
        String body = res.body();
        LogUtil.logParse("GetDcopLineResponse", "parse: body=" + body);

        String[] lines = body.split("\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];

            if (line.contains("<TITLE>")) {
                // Splits the whole body rather than the matched line, so the first TITLE element
                // in the body is used even if several lines contain one.
                String[] tags = body.split("<TITLE>");
                String title = tags[1].split("</TITLE>")[0];
                maintenance = title.contains("メンテナンス中");

            } else if (line.contains("<div id=\"error_box\">")) {
                // Like the title, this takes the text up to the first closing div after the first
                // error box in the body, so nested divs cut the message short.
                String[] tags = body.split("<div id=\"error_box\">");
                errorMessage = tags[1].split("</div>")[0];
                errorCode = getErrorCode(errorMessage);

            } else if (line.contains("<!-- dejira_data_error_message=")) {
                // A later comment-form error message overwrites one taken from the error box, and
                // the reverse; whichever matching line comes last in the body wins.
                String[] tags = line.split("\"");
                errorMessage = tags[1];
                errorCode = getErrorCode(errorMessage);

            } else if (line.contains("<!-- dejira_disp_change_flg=")) {
                String[] tags = line.split("\"");
                dispChangeFlg = tags[1];
                dispChange = TextUtils.equals(dispChangeFlg, "true");

            } else if (line.contains("<!-- dejira_transition_control_flg=")) {
                String[] tags = line.split("\"");
                transitionControlFlg = tags[1];
                transitionControl = TextUtils.equals(transitionControlFlg, "true");

            } else if (line.contains("<!-- dejira_dual_list_")) {
                ChargeDualMember member =  new ChargeDualMember();
                // parseLines returns the index of the list's close-tag line, so the loop's i++
                // resumes just past it; if no close tag exists it returns lines.length and the
                // loop ends. The close tag starts "<!-- /dejira_" and so never matches the
                // open-marker test above.
                i = member.parseLines(lines, i);
                dualMembers.add(member);

            } else if (line.contains("<!-- dejira_single_list_")) {
                ChargeSingleMember member =  new ChargeSingleMember();
                i = member.parseLines(lines, i);
                singleMembers.add(member);

            } else if (line.contains("<!-- dejira_goriyou_kiyaku=")) {
                termsUrl = line.split("\"")[1];
            } else if (line.contains("<!-- dss_service_disp_info action=")) {
                dispInfoAction = line.split("\"")[1];
            } else if (line.contains("<!-- name=\"dss\"")) {
                // Takes the text inside the first quotes after "value=". For <!-- name="dss"
                // value="abc" -->, the part after "value=" is "abc" -->, which splits on the quote
                // into ["", "abc", " -->"], giving "abc".
                dssValue = line.split("value=")[1].split("\"")[1];
            }


        }

        return this;
    }

    /**
     * メンテナンス中か、エラーかどうかを返す.
     * @return メンテナンス中、またはエラーの場合 true.
     */
    public boolean isErrorOrMaintenance() {
        // メンテナンス中、エラーの場合 true とする
        return maintenance || isErrorCode(errorCode);
    }

    /**
     * 正常に解析が終了しているのかどうかを返す.
     * @return 異常な状態の場合 true.
     */
    public boolean isInvalidState() {
        // The msg.dss.0071 case is checked first so that it counts as valid even with a missing
        // form value, maintenance or an error message.
        if (TextUtils.equals(errorCode, MSG_DSS_0071)) {
            return false;
        }
        // Any non-empty error message makes the state invalid here, even when isErrorCode would
        // not treat its code as an error.
        return TextUtils.isEmpty(dispInfoAction)
            || TextUtils.isEmpty(dssValue)
            || maintenance
            || !TextUtils.isEmpty(errorMessage);
    }

    /**
     * Searches dual members before single ones and returns the first whose telNo matches;
     * TextUtils.equals treats two nulls as equal, so a null telNo matches a member with no telNo.
     * Returns null when nothing matches.
     */
    public ChargeMember findMember(String telNo) {
        List<ChargeMember> members = getAllMembers();
        for (ChargeMember member : members) {
            if (TextUtils.equals(member.telNo, telNo)) {
                return member;
            }
        }
        return null;
    }

    /**
     * Builds a new list on each call, dual members first, so changes to the returned list do not
     * alter dualMembers or singleMembers.
     */
    public List getAllMembers() {
        List allMemers = new ArrayList();
        if (dualMembers != null && !dualMembers.isEmpty()) {
            allMemers.addAll(dualMembers);
        }
        if (singleMembers != null && !singleMembers.isEmpty()) {
            allMemers.addAll(singleMembers);
        }
        return allMemers;
    }


    /**
     * 各メンバーのデータ（チャージ）.
     */
    public static class ChargeMember implements Parcelable {
        /**
         * Digits-only text of the number marker line, e.g. <!-- dejira_dual_list_number="3" -->
         * gives "3".
         */
        private String numberText = null;
        /**
         * -1 means no number marker has been read yet; only the first one in a block sets it. Text
         * with no digits, or too many to fit an int, yields 0.
         */
        public int number = -1;
        public String chargeStatus = null; // 申込済、選択不可、選択可能、追加
        private String chargeChangeFlg = null;
        private String chargeStatusFlg = null;
        public String telNo = null;
        public String planPacketName = null;
        public List messages = new ArrayList<>();
        /**
         * 1 for a dual-list member and 2 for a single-list member, set by the subclass parseLines;
         * it picks the marker prefixes and the form key. Any other value makes the open and close
         * tags empty and getChargeStatusFlgKey return null.
         */
        public int listType;
        public boolean chargeChange;
        public boolean chargeStatusFlag;

        /**
         * キータイプ.
         */
        public enum KEY_TYPE {
            NUMBER,
            CHARGE_STATUS,
            CHARGE_CHANGE_FLAG,
            CHARGE_STATUS_FLAG,
            AU_TEL_NO,
            PLAN_PACKET_NAME,
            MESSAGE,
        }

        public ChargeMember() {
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; the two must be changed
         * together or every later field is read from the wrong slot.
         */
        protected ChargeMember(Parcel in) {
            listType = in.readInt();
            numberText = in.readString();
            number = in.readInt();
            chargeStatus = in.readString();
            chargeChangeFlg = in.readString();
            chargeChange = in.readByte() != 0;
            chargeStatusFlg = in.readString();
            chargeStatusFlag = in.readByte() != 0;
            telNo = in.readString();
            planPacketName = in.readString();
            messages = in.createStringArrayList();
        }

        /**
         * Recreates a plain ChargeMember; the dual and single subclasses declare their own CREATOR
         * so they come back as their own type.
         */
        public static final Creator<ChargeMember> CREATOR = new Creator<ChargeMember>() {
            @Override
            public ChargeMember createFromParcel(Parcel in) {
                return new ChargeMember(in);
            }

            @Override
            public ChargeMember[] newArray(int size) {
                return new ChargeMember[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // listType is written first so the restored member keeps its tag prefixes and form key
            // without parsing again.
            dest.writeInt(listType);
            dest.writeString(numberText);
            dest.writeInt(number);
            dest.writeString(chargeStatus);
            dest.writeString(chargeChangeFlg);
            dest.writeByte((byte) (chargeChange ? 1 : 0));
            dest.writeString(chargeStatusFlg);
            dest.writeByte((byte) (chargeStatusFlag ? 1 : 0));
            dest.writeString(telNo);
            dest.writeString(planPacketName);
            dest.writeStringList(messages);
        }

        /**
         * Reads from start onward and fills this member, returning the index of the first line
         * containing this list's close tag. With a null array or a start past the end it returns
         * start unchanged; with no close tag it returns lines.length. The close tag is tested
         * last, so a line that matches a key pattern is never taken as the end. The keys do not
         * overlap: "charge_status=" is not a substring of "charge_status_flg=".
         */
        public int parseLines(String[] lines, int start) {
            if ((lines == null) || (start >= lines.length)) {
                return start;
            }

            for (int i = start; i < lines.length; i++) {
                String line = lines[i];
                if (line.contains(getKeyPattern(KEY_TYPE.NUMBER))) {
                    // 最初に登場したnumberを最優先にする
                    if (number == -1) {
                        numberText = line.replaceAll("[^0-9]", "");
                        try {
                            number = Integer.parseInt(numberText);
                        } catch (NumberFormatException e) {
                            number = 0;
                        }
                    }

                } else if (line.contains(getKeyPattern(KEY_TYPE.CHARGE_STATUS))) {
                    chargeStatus = line.split("\"")[1];

                } else if (line.contains(getKeyPattern(KEY_TYPE.CHARGE_CHANGE_FLAG))) {
                    chargeChangeFlg = line.split("\"")[1];
                    chargeChange = TextUtils.equals(chargeChangeFlg, "true");

                } else if (line.contains(getKeyPattern(KEY_TYPE.CHARGE_STATUS_FLAG))) {
                    chargeStatusFlg = line.split("\"")[1];
                    chargeStatusFlag = TextUtils.equals(chargeStatusFlg, "true");

                } else if (line.contains(getKeyPattern(KEY_TYPE.AU_TEL_NO))) {
                    telNo = line.split("\"")[1];
                } else if (line.contains(getKeyPattern(KEY_TYPE.PLAN_PACKET_NAME))) {
                    planPacketName = line.split("\"")[1];

                } else if (line.contains(getKeyPattern(KEY_TYPE.MESSAGE))) {
                    String message = line.split("\"")[1];
                    // Every message_ marker is appended in page order, whatever follows "message_"
                    // in its name.
                    messages.add(message);
                } else if (line.contains(getCloseTag())) {
                    return i;
                }
            }

            return lines.length;
        }

        /**
         * Example: status 選択不可 with messages ["msg.dss.0012"] counts as applied; the same status
         * without that message does not.
         */
        public boolean isApplied() {
            return TextUtils.equals(chargeStatus, "申込済")
                || (TextUtils.equals(chargeStatus, "選択不可") && hasCode0012Message());
        }

        public boolean isNotSelectable() {
            return TextUtils.equals(chargeStatus, "選択不可");
        }

        public boolean isSelectable() {
            return TextUtils.equals(chargeStatus, "選択可能")
                    || TextUtils.equals(chargeStatus, "追加");
        }

        private boolean hasCode0012Message() {
            if (messages == null || messages.isEmpty()) {
                // 該当メッセージがない
                return false;
            }

            // dss.0012 が含まれているかどうか
            for (Object msg : messages) {
                // Exact match only; a message that merely contains msg.dss.0012 is not counted.
                if (TextUtils.equals((String) msg, "msg.dss.0012")) {
                    return true;
                }
            }

            return false;
        }

        /**
         * number is 1-based on the page while the form key uses a 0-based index, e.g. a dual
         * member with number 3 gives "dssServiceDispInfoDualList[2].chargeStatusFlg".
         */
        public String getChargeStatusFlgKey() {
            switch (listType) {
                case 1:
                    return "dssServiceDispInfoDualList[" + (number - 1) + "].chargeStatusFlg";

                case 2:
                    return "dssServiceDispInfoSingleList[" + (number - 1) + "].chargeStatusFlg";

            }
            return null;
        }

        /**
         * Joins each message in brackets, skipping empty ones, a single space and msg.dss.0012.
         * Example: ["A", " ", "msg.dss.0012", "B"] gives "[A][B]". Returns null for an empty list
         * but "" when every message is skipped.
         */
        public String getMessageText() {
            if (messages == null || messages.isEmpty()) {
                return null;
            }
            String text = "";
            for (Object o : messages) {
                String msg = (String) o;
                if (TextUtils.isEmpty(msg) || TextUtils.equals(" ", msg)) {
                    continue;
                }
                if (TextUtils.equals(msg, "msg.dss.0012")) {
                    // 申込済み判断に使う msg は除外する
                    continue;
                }
                text += "[" + msg + "]";
            }
            return text;
        }

        /**
         * Prefix plus key name, e.g. a dual member's NUMBER pattern is "<!--
         * dejira_dual_list_number=".
         */
        public String getKeyPattern(KEY_TYPE type) {
            switch (type) {
                case NUMBER:
                    return getOpenTag() + "number=";

                case CHARGE_STATUS:
                    return getOpenTag() + "charge_status=";

                case CHARGE_CHANGE_FLAG:
                    return getOpenTag() + "charge_change_flg=";

                case CHARGE_STATUS_FLAG:
                    return getOpenTag() + "charge_status_flg=";

                case AU_TEL_NO:
                    return getOpenTag() + "au_tel_no=";

                case PLAN_PACKET_NAME:
                    return getOpenTag() + "plan_packet_name=";

                case MESSAGE:
                    return getOpenTag() + "message_";

            }
            return "";
        }

        public String getOpenTag() {
            switch (listType) {
                case 1:
                    return "<!-- dejira_dual_list_";

                case 2:
                    return "<!-- dejira_single_list_";
            }
            return "";
        }

        public String getCloseTag() {
            switch (listType) {
                case 1:
                    return "<!-- /dejira_dual_list_";

                case 2:
                    return "<!-- /dejira_single_list_";
            }
            return "";
        }
    }

    /**
     * Dual-list member; its parseLines sets listType to 1 before delegating, so the prefixes and
     * the form key follow the dual list.
     */
    public static class ChargeDualMember extends ChargeMember {
        public ChargeDualMember() {
            super();
        }

        @Override
        public int parseLines(String[] lines, int start) {
            listType = 1;
            return super.parseLines(lines, start);
        }

        protected ChargeDualMember(Parcel in) {
            super(in);
        }

        /**
         * Lets a parceled dual member be read back as ChargeDualMember; listType comes from the
         * parcel, not from parseLines.
         */
        public static final Creator<ChargeDualMember> CREATOR = new Creator<ChargeDualMember>() {
            @Override
            public ChargeDualMember createFromParcel(Parcel in) {
                return new ChargeDualMember(in);
            }

            @Override
            public ChargeDualMember[] newArray(int size) {
                return new ChargeDualMember[size];
            }
        };

    }

    /**
     * Single-list member; its parseLines sets listType to 2 before delegating, so it matches the
     * single-list markers and form key.
     */
    public static class ChargeSingleMember extends ChargeMember {
        public ChargeSingleMember() {
            super();
        }

        @Override
        public int parseLines(String[] lines, int start) {
            listType = 2;
            return super.parseLines(lines, start);
        }

        protected ChargeSingleMember(Parcel in) {
            super(in);
        }

        public static final Creator<ChargeSingleMember> CREATOR = new Creator<ChargeSingleMember>() {
            @Override
            public ChargeSingleMember createFromParcel(Parcel in) {
                return new ChargeSingleMember(in);
            }

            @Override
            public ChargeSingleMember[] newArray(int size) {
                return new ChargeSingleMember[size];
            }
        };
    }
}

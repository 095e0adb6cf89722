/*
 * Builds and reads a small text format for Bluetooth requests and replies, in which a key follows
 * a five-character <key> tag and a value follows a <value> tag, with pairs joined by '/'.
 * createRequestData adds the leading tag and getKeyValue strips it, while parse splits a reply
 * into a key-to-value map. All methods are static.
 */
package com.lanretix.android.d2d.bt;

import com.lanretix.android.d2d.debug.DebugLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * BT通信データ管理クラス
 *
 */
public abstract class BTData
{
    /**
     * KEY値とVALUE値のprefixをパースで突破するためのカウント値
     * KEY_PREFIX_LENGTH = "<key>"の文字列長
     */
    public static final int KEY_PREFIX_LENGTH = 5;

    /**
     * VALUEを囲むためのタグをパースで突破するためのカウント値
     * VALUE_TAG_LENGTH = "<value>"の文字列長
     */
    public static final int VALUE_TAG_LENGTH  = 7;

    /**
     * 格納データの文字列をKEY値でパースし、VALUE値と共にマップに格納する。
     * tagのマップを返す
     * @param bytesValue 格納データ
     * @return マップ
     */
    private static Map parseKeyValues(byte[] bytesValue)
    {
        DebugLog.log( "BTData", "add - start");

        Map map = new HashMap();
        String strPart = "";

        // Decodes with the platform default charset, which is UTF-8 on Android, matching the UTF-8
        // bytes this class produces.
        String str = new String(bytesValue);
        // Pairs are split on '/', so neither keys nor values can contain '/'; String.split drops
        // trailing empty parts.
        String strSplit[] = str.split("/");
        if (strSplit == null)
        {
            strSplit[0] = str;
        }

        int intSplitCnt = strSplit.length;
        for (int intSplitLoop = 0; intSplitLoop < intSplitCnt; intSplitLoop++)
        {
            strPart = strSplit[intSplitLoop];

            DebugLog.log( "BTData", "part  : " + strPart);

            DebugLog.log( "BTData", "part len : " + strPart.length());
            // lastIndexOf takes the final <value> tag, so a value that itself contains the tag
            // moves the split point.
            int endPos = strPart.lastIndexOf("<value>");
            // A part is skipped if it has no tag (-1) or if the tag starts inside the first five
            // characters; those five characters are not checked to be <key>.
            if (endPos < KEY_PREFIX_LENGTH)
            {
                continue;
            }
            String strKey = strPart.substring(KEY_PREFIX_LENGTH, endPos);

            DebugLog.log( "BTData", "key   : " + strKey);
            DebugLog.log( "BTData", "key len : " + strKey.length());

            DebugLog.log( "BTData", "start : " + (KEY_PREFIX_LENGTH + strKey.length()+VALUE_TAG_LENGTH));
            DebugLog.log( "BTData", "end : " + (strPart.length() - KEY_PREFIX_LENGTH + strKey.length()-VALUE_TAG_LENGTH));

            // The value starts right after the tag. For <key>abc<value>123, endPos is 8, the key
            // is abc, and the value starts at 5 + 3 + 7 = 15, which gives 123.
            String strVal = strPart.substring(KEY_PREFIX_LENGTH + strKey.length()+VALUE_TAG_LENGTH, strPart.length());

            DebugLog.log( "BTData", "key   : " + strKey);
            DebugLog.log( "BTData", "value : " + strVal);

            // When a key repeats, the value from its last part is kept.
            map.put(strKey, strVal);
        }

        DebugLog.log( "BTData", "add - end");
        return map;
    }


    /**
     * 要求データ作成
     * @param strKey key複数結合
     * @return 要求データ（バイナリ）
     */
    public static byte[] createRequestData(String strKey)
    {
        DebugLog.log( "BTData", "createRequestData - start");

        byte[] ret = null;

        try
        {
            // Adds the prefix only; for strKey abc the result is the 8 UTF-8 bytes of <key>abc.
            String strPrm = "<key>" + strKey;
            ret = strPrm.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException uee)
        {
           uee.printStackTrace();
        }


        DebugLog.log( "BTData", "ret : " + new String(ret));
        DebugLog.log( "BTData", "createRequestData - end");

       return ret;
    }

    /**
     * Key値取得
     * @param byteArray 要求バイナリ
     * @return Key値
     */
    public static byte[] getKeyValue(byte[] byteArray)
    {
        DebugLog.log( "BTData", "getKeyValue - start");

        byte[] ret = null;
        String str = new String(byteArray);

        try
        {
            // The tag is searched for anywhere, but the cut always removes the first five
            // characters, so only a leading <key> is stripped cleanly;
            // getKeyValue(createRequestData(s)) gives back the bytes of s.
            if( (str.indexOf("<key>")) !=  -1)
            {
                ret = str.substring(KEY_PREFIX_LENGTH).getBytes("UTF-8");
            }
            else
            {
                // Input without the tag comes back re-encoded as UTF-8 with its text unchanged.
                ret = str.getBytes("UTF-8");
            }
        }
        catch(UnsupportedEncodingException uee)
        {
           uee.printStackTrace();
        }

        DebugLog.log( "BTData", "ret : " + new String(ret));
        DebugLog.log( "BTData", "getKeyValue - end");

        return ret;
    }

    /**
     * データ解析
     * @param data 解析対象データ
     * @return 解析結果
     */
    public static Map parse(byte[] data)
    {
        DebugLog.log( "BTData", "parse - start");


        // The result is a raw Map from String keys to String values.
        Map map = parseKeyValues(data);


        DebugLog.log( "BTData", "parse - end");


        return map;
    }
}

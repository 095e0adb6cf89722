/*
 * Stores end-user bingo and news values in one private SharedPreferences file, which every getter
 * and setter opens through getPreferences. Each setter writes one key with commit, so the value is
 * on disk before it returns. The last-send record is kept as a JSON string holding amlId and time:
 * saveLastSendInfo writes it and getLastSendInfo parses it back. reset restores the news ids,
 * amlId, update date and last-send record to their defaults but leaves the bingo status untouched.
 */
package com.lanretix.dezilla.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceBingo
{
    public static String getAmlId(Context context)
    {
        // Returns "0" until an id is stored; reset writes "0" back rather than removing the key.
        return getPreferences(context).getString("EndUserAmlId", "0");
    }


    public static int getBingoStatus(Context context)
    {
        // Defaults to 1 when no status was ever saved.
        return getPreferences(context).getInt("EndUserBingoStatus", 1);
    }


    public static String getLatestNewsId(Context context)
    {
        return getPreferences(context).getString("EndUserLatestNewsId", null);
    }


    public static String getNewsId(Context context)
    {
        return getPreferences(context).getString("EndUserNewsId", null);
    }


    private static SharedPreferences getPreferences(Context context)
    {
        // For a package "com.example.app" the file is "com.example.app_preferences_bingo".
        String preferencesName = context.getPackageName() + "_" + "preferences_bingo";
        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }


    public static Pair<String, Long> getLastSendInfo(Context context)
    {
        String info = getPreferences(context).getString("LastSendB01Time", null);
        if (info != null)
        {
            try
            {
                // getString and getLong throw JSONException when a field is missing, so a record
                // lacking amlId or time yields null, like an absent one;
                // {"amlId":"42","time":1000} gives the pair ("42", 1000).
                JSONObject json = new JSONObject(info);
                return Pair.create(json.getString("amlId"), json.getLong("time"));
            }
            catch (JSONException exception)
            {
                return null;
            }
        }

        return null;
    }


    public static void clearLastSendInfo(Context context)
    {
        getPreferences(context).edit()
                               .remove("LastSendB01Time")
                               .commit();
    }


    public static void reset(Context context)
    {
        // Passing null to putString removes the key, so the news-id getters fall back to null
        // afterwards.
        setNewsId(context, null);
        setLatestNewsId(context, null);
        setAmlId(context, "0");
        setUpdateDate(context, null);
        clearLastSendInfo(context);
    }


    public static void setAmlId(Context context, String amlId)
    {
        getPreferences(context).edit()
                               .putString("EndUserAmlId", amlId)
                               .commit();
    }


    public static String generateUuid(Context context)
    {
        // The context is not used; each call returns a fresh random UUID and stores nothing.
        return UUID.randomUUID().toString();
    }


    public static void setUpdateDate(Context context, String updateDate)
    {
        getPreferences(context).edit()
                               .putString("EndUserUpdateDate", updateDate)
                               .commit();
    }


    public static void setBingoStatus(Context context, int bingoStatus)
    {
        getPreferences(context).edit()
                               .putInt("EndUserBingoStatus", bingoStatus)
                               .commit();
    }


    public static void setLatestNewsId(Context context, String newsId)
    {
        getPreferences(context).edit()
                               .putString("EndUserLatestNewsId", newsId)
                               .commit();
    }


    public static void setNewsId(Context context, String newsId)
    {
        getPreferences(context).edit()
                               .putString("EndUserNewsId", newsId)
                               .commit();
    }


    public static void saveLastSendInfo(Context context, String amlId, long time)
    {
        String info = null;
        try
        {
            JSONObject json = new JSONObject();
            json.put("amlId", amlId);
            json.put("time", time);

            info = json.toString();
        }
        catch (JSONException ex)
        {
            // 失敗時は null を保存する
        }

        // A null info removes the key, so getLastSendInfo then returns null.
        getPreferences(context).edit()
                               .putString("LastSendB01Time", info)
                               .commit();
    }
}

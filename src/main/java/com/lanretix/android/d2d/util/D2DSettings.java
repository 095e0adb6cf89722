package com.lanretix.android.d2d.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Setting information management of D2D Service.<br>
 */
public class D2DSettings {
    
    /**
     * Singleton instance.
     */
    private static D2DSettings INSTANCE = null;

    /**
     * Shared Preference.
     */
    private static SharedPreferences mPreferences    = null;

    /**
     * Context used to open the preferences.
     */
    private static Context mApplicationContext = null;

    /**
     * Get the D2D Setting instance.<br>
     *
     * @param context
     *        Context
     * @return INSTANCE - D2D Setting instance
     */
    public static D2DSettings getInstance(Context context) {

        if (INSTANCE == null) {
            INSTANCE = new D2DSettings();
        }

        if (mApplicationContext == null) {
            mApplicationContext = context;
        }

        if (mPreferences == null) {
            mPreferences = mApplicationContext.getSharedPreferences("D2DSettingData", Context.MODE_PRIVATE);
        }

        return INSTANCE;
    }
    /**
     * Get String value corresponding to the key.<br>
     *
     * @param key
     *        Key of the String value which wants to get.
     * @param defaultvalue
     *        Default value of String.
     * @return String value which was saved.
     */
    public String getString(String key, String defaultvalue) {
        return mPreferences.getString(key, defaultvalue);
    }
    
    /**
     * Get int value corresponding to the key.<br>
     *
     * @param key
     *        Key of the int value which wants to get.
     * @param defaultvalue
     *        Default value of int.
     * @return int value which was saved.
     */
    public int getInt(String key, int defaultvalue) {
        return Integer.valueOf(getString(key, String.valueOf(defaultvalue)));
    }
    
    /**
     * Save String value corresponding to the key.<br>
     *
     * @param key
     *        Key of the String value which wants to save.
     * @param value
     *        String value which wants to save.
     */
    public void putString(String key, String value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }
}

/*
 * Base class giving subclasses typed read, write and delete access to one private
 * SharedPreferences file per instance. The constructor opens the file by adding a fixed
 * package-style prefix to the given name, so two subclasses passing the same name share storage.
 * Each write opens its own editor and commits synchronously, blocking until the change is written.
 * Reads fall back to fixed defaults when a key is absent.
 */
package com.sybedor.synapse.kddi.android.library.preference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public abstract class AbsSharedPreferenceManager {

    private Context mContext;

    private SharedPreferences mSharedPreferences;

    /**
     * getInt(String) returns this when the key is absent, so a stored -1 reads the same as a
     * missing key.
     */
    public static final int INT_DEFAULT = -1;

    public static final long LONG_DEFAULT = -1;

    protected AbsSharedPreferenceManager(Context pContext, String pFileName) {
        mContext = pContext;
        mSharedPreferences = pContext.getSharedPreferences("com.sybedor.synapse.android.library.preferences."
                + pFileName, Context.MODE_PRIVATE);
    }

    protected void delete(String pKey) {
        mSharedPreferences.edit().remove(pKey).commit();
    }

    protected void deleteAll() {
        mSharedPreferences.edit().clear().commit();
    }

    protected Map<String, ?> getAll() {
        return mSharedPreferences.getAll();
    }

    protected boolean getBoolean(String pKey) {
        // Through this overload, a missing key reads as true, not false.
        return getBoolean(pKey, true);
    }

    protected boolean getBoolean(String pKey, boolean pDefValue) {
        return mSharedPreferences.getBoolean(pKey, pDefValue);
    }

    protected Context getContext() {
        return mContext;
    }

    protected int getInt(String pKey, int pDefValue) {
        return mSharedPreferences.getInt(pKey, pDefValue);
    }

    protected int getInt(String pKey) {
        return mSharedPreferences.getInt(pKey, INT_DEFAULT);
    }

    protected long getLong(String pKey, long pDefValue) {
        return mSharedPreferences.getLong(pKey, pDefValue);
    }

    protected long getLong(String pKey) {
        return mSharedPreferences.getLong(pKey, LONG_DEFAULT);
    }

    protected String getString(String pKey) {
        // An absent key yields an empty string rather than null.
        return mSharedPreferences.getString(pKey, "");
    }

    protected void saveBoolean(String pKey, boolean pValue) {
        mSharedPreferences.edit().putBoolean(pKey, pValue).commit();
    }

    protected void saveInt(String pKey, int pValue) {
        mSharedPreferences.edit().putInt(pKey, pValue).commit();
    }

    protected void saveLong(String pKey, long pValue) {
        mSharedPreferences.edit().putLong(pKey, pValue).commit();
    }

    protected void saveString(String pKey, String pValue) {
        mSharedPreferences.edit().putString(pKey, pValue).commit();
    }
}

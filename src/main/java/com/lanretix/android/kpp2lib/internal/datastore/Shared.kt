/*
 * Wraps one private SharedPreferences file shared by the whole library. It gives typed reads with
 * defaults and a single put that picks the setter from the value's runtime type. Each call reopens
 * the preferences by name, so callers only need a Context.
 */
package com.lanretix.android.kpp2lib.internal.datastore

import com.lanretix.android.kpp2lib.internal.util.LogUtil

object Shared
{
    fun getString2(
        context: android.content.Context, key: String, def: String = "" ): String
    {
        // A stored null also becomes def, so the result is never null.
        return context.getSharedPreferences(
            "com.lanretix.android.kpp2lib.shared", android.content.Context.MODE_PRIVATE )
            .getString( key, def ) ?: def
    }

    fun getInt2( context: android.content.Context, key: String, def: Int = 0 ): Int
    {
        return context.getSharedPreferences(
            "com.lanretix.android.kpp2lib.shared", android.content.Context.MODE_PRIVATE )
            .getInt( key, def )
    }

    fun getLong2( context: android.content.Context, key: String, def: Long = 0 ): Long
    {
        return context.getSharedPreferences(
            "com.lanretix.android.kpp2lib.shared", android.content.Context.MODE_PRIVATE )
            .getLong( key, def )
    }

    // Only String, Int and Long values are written; any other type is logged, nothing changes and
    // false is returned. A key should be read with the getter that matches the type it was put
    // with, because SharedPreferences keeps the stored type.
    fun put( context: android.content.Context, key: String, value: Any ) : Boolean
    {
        val editor = context.getSharedPreferences(
            "com.lanretix.android.kpp2lib.shared", android.content.Context.MODE_PRIVATE ).edit()
        when (value)
        {
            is String -> editor.putString( key, value )
            is Int -> editor.putInt( key, value )
            is Long -> editor.putLong( key, value )
            else ->
            {
                LogUtil.logInfo( "invalid value key=$key value=$value value type=${value::class}" )
                return false
            }
        }
        // apply updates the in-memory values at once and writes to disk in the background, so true
        // means the change was queued, not that it reached storage.
        editor.apply()

        return true
    }

    // -------------------------------------
    // Shared key
    // -------------------------------------

    // Provisioned DeviceToken
    const val KEY_P_DT = "key_p_dt"

    // Provisioned time [msec]
    const val KEY_P_TIME = "key_p_time"

    // DeProvisioning Failed DeviceToken
    const val KEY_D_FAILED_DT = "key_d_failed_dt"

    // Next write index of the received OPO ID ring buffer
    const val KEY_R_POP_PUSH_INDEX = "key_r_pop_push_index"
}

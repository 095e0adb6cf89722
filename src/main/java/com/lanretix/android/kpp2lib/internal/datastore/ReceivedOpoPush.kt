/*
 * Records which OPO IDs have already been handled so each push is acted on once, keeping at most
 * 100 IDs in an SQLite table used as a ring buffer. The only way to reach the single instance is
 * getInstance, which opens the database helper on first call, so markReceived can rely on it. The
 * next write slot is kept in Shared preferences rather than in the database. Both the lookup and
 * the write happen while holding the instance lock.
 */
package com.lanretix.android.kpp2lib.internal.datastore

import com.lanretix.android.kpp2lib.internal.util.LogUtil

internal class ReceivedOpoPush private constructor()
{
    companion object
    {
        private val instance = ReceivedOpoPush()


        // The helper is created once, with the first caller's context; the database ignores
        // contexts passed on later calls.
        fun getInstance( context: android.content.Context ) : ReceivedOpoPush
        {
            synchronized( instance )
            {
                if( !instance::dbHelper.isInitialized )
                {
                    instance.dbHelper = DbHelper( context, "com_lanretix_android_kpp2lib_db", null, 1 )
                }
                return instance
            }
        }
    }


    private lateinit var dbHelper: DbHelper


    class DbHelper(
        context: android.content.Context,
        name: String,
        factory: android.database.sqlite.SQLiteDatabase.CursorFactory?,
        version: Int
    )
        : android.database.sqlite.SQLiteOpenHelper(
            context, name, factory, version )
    {
        /**
         * Slot number _no is the primary key, so writing to a slot replaces the ID it held before;
         * the UNIQUE opo_id stops one ID from sitting in two slots.
         */
        override fun onCreate(
            database: android.database.sqlite.SQLiteDatabase?
        )
        {
            if( database == null )
            {
                return
            }
            database.execSQL(
                "CREATE TABLE IF NOT EXISTS ring_buffer (" +
                "_no INTEGER PRIMARY KEY, " +
                "opo_id TEXT NOT NULL UNIQUE)" )
        }

        override fun onUpgrade(
            p0: android.database.sqlite.SQLiteDatabase?,
            p1: Int,
            p2: Int
        )
        {
        }
    }

    /**
     * Returns true when opoId was not seen before and has now been stored, and false when it is
     * already in the buffer.
     */
    fun markReceived( context: android.content.Context, opoId: String ) : Boolean
    {
        LogUtil.logWarning("OPO ID=$opoId")
        var rc = true   // Do not received
        synchronized( instance )
        {
            val writableDatabase = dbHelper.writableDatabase
            val cursor = writableDatabase.rawQuery(
                "SELECT 1 FROM ring_buffer WHERE opo_id = ?", arrayOf( opoId ) )
            if( cursor.count != 0 )
            {
                cursor.close()
                LogUtil.logVerbose( "Already received" )
                rc = false  // Already received
            }
            else
            {
                cursor.close()

                // Example: with the stored index at 99, the ID goes into slot 99 and drops
                // whatever ID was there, and the stored index wraps to 0.
                val idx = Shared.getInt2( context, Shared.KEY_R_POP_PUSH_INDEX )
                writableDatabase.execSQL( "REPLACE INTO ring_buffer VALUES(?, ?)",
                    arrayOf( idx.toString(), opoId ) )

                var next = idx + 1
                if( next >= 100 )
                {
                    next = 0
                }
                Shared.put( context, Shared.KEY_R_POP_PUSH_INDEX, next )

                LogUtil.logVerbose( "Do not received index=$next" )
            }
        }

        return rc
    }
}

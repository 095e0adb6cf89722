/*
 * Stores received push messages in a local SQLite database and reads them back as KPPDto objects.
 * A private SQLiteOpenHelper creates nine tables and migrates older schema versions, while the
 * outer class keeps one writable database handle opened in its constructor and shared through
 * getInstance. Each push is keyed by the pair pushId and infoId: the main table holds the header
 * row, and the other tables hold optional sections that are matched back to it in memory by the
 * same pair. Most public methods take the shared lock object and then call private helpers, which
 * receive the database as a parameter and do no locking themselves. Rows whose timeStamp is older
 * than a fixed age are deleted by removeOldPush, which unsentPushes runs before it queries.
 */
package com.lanretix.datacharge.kpp

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.text.TextUtils
import com.lanretix.dezilla.common.LogUtil
import com.lanretix.dezilla.http.cps.PushGetMessageResponse

/**
 * Singleton data-access class: the constructor is private, so the only way to get an instance is
 * getInstance, and every instance method works on the one database handle opened in init. Tables
 * are not linked by foreign keys, so keeping the sections of a push in step is left to the save
 * and remove methods below, which touch each table by pushId and infoId.
 */
class KPPDao private constructor(context: Context) {

    /**
     * Owns the schema of the database file. onCreate builds the newest layout directly, and
     * onUpgrade migrates older files step by step or rebuilds them from scratch.
     */
    private class KPPDatabaseHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

        companion object {

            private const val DATABASE_NAME = "push_get_message.db"
            /**
             * onUpgrade's migration chain ends at 4, so raising this number also needs a new step
             * there; otherwise every table is dropped and recreated, and stored pushes are lost.
             */
            private const val DATABASE_VERSION = 4
            private const val TAG: String = "KPPDao"
        }

        /**
         * Runs only when the database file has no schema yet. All nine CREATE statements run in
         * one transaction, so a failure leaves no partial schema. There is no catch block here, so
         * an exception propagates out to the caller that opens the database.
         */
        override fun onCreate(db: SQLiteDatabase) {
            db.beginTransaction()
            try {
                // Header row for each push. The code treats pushId plus infoId as the key, but
                // nothing in the schema makes that pair unique; the upsert helpers below are what
                // keep one row per pair. receiveTime is declared LONG, which SQLite accepts as a
                // column type.
                db.execSQL("CREATE TABLE main ("
                        + "_id INTEGER PRIMARY KEY,"
                        + "pushId TEXT,"
                        + "type TEXT,"
                        + "infoId TEXT,"
                        + "timeStamp INTEGER,"
                        + "RequestedPhone TEXT,"
                        + "opoId TEXT,"
                        + "receiveTime LONG,"
                        + "contentPull INTEGER,"
                        + "sendStatus INTEGER"
                        + ")"
                )
                // The three flag columns hold 0 or 1 and are read back as booleans with a
                // greater-than-zero test.
                db.execSQL("CREATE TABLE message ("
                        + "_id INTEGER PRIMARY KEY,"
                        + "pushId TEXT,"
                        + "infoId TEXT,"
                        + "subject TEXT,"
                        + "content TEXT,"
                        + "screenUrl TEXT,"
                        + "buttonTitle TEXT,"
                        + "cloudDisplayFlag INTEGER,"
                        + "jumpUrl TEXT,"
                        + "soundFlag INTEGER,"
                        + "vibeFlag INTEGER"
                        + ")"
                )
                // Gift details for a push; thanksFlag is set later by markGiftThanks.
                db.execSQL("CREATE TABLE gift_info ("
                        + "_id INTEGER PRIMARY KEY,"
                        + "pushId TEXT,"
                        + "infoId TEXT,"
                        + "fromPhone TEXT,"
                                + "toPhone TEXT,"
                                + "linePlan TEXT,"
                                + "linePlanName TEXT,"
                                + "giftSize TEXT,"
                                + "thanksFlag INTEGER"
                                + ")"
                )
                db.execSQL("CREATE TABLE thanks_info ("
                        + "_id INTEGER PRIMARY KEY,"
                        + "pushId TEXT,"
                        + "infoId TEXT,"
                        + "fromPhone TEXT,"
                        + "toPhone TEXT,"
                        + "linePlan TEXT,"
                        + "linePlanName TEXT,"
                        + "giftSize TEXT"
                        + ")"
                )
                db.execSQL("CREATE TABLE onedari_info ("
                        + "_id INTEGER PRIMARY KEY,"
                        + "pushId TEXT,"
                        + "infoId TEXT,"
                        + "fromPhone TEXT,"
                        + "toPhone TEXT,"
                        + "linePlan TEXT,"
                        + "linePlanName TEXT,"
                        + "message TEXT,"
                        + "sorryFlag INTEGER"
                        + ")"
                )
                db.execSQL("CREATE TABLE sorry_info ("
                        + "_id INTEGER PRIMARY KEY,"
                        + "pushId TEXT,"
                        + "infoId TEXT,"
                        + "fromPhone TEXT,"
                        + "toPhone TEXT,"
                        + "linePlan TEXT,"
                        + "linePlanName TEXT,"
                        + "sorryFlag INTEGER"
                        + ")"
                )
                // Per-push read status. A push with no row here is treated as the default
                // ReadState by queryReadState.
                db.execSQL("CREATE TABLE read_state ("
                        + "_id INTEGER PRIMARY KEY,"
                        + "pushId TEXT,"
                        + "infoId TEXT,"
                        + "alreadyRead INTEGER,"
                        + "is_new INTEGER"
                        + ")"
                )
                // Coupon section. usedFlag is a 0/1 column, while the response object carries it
                // as the text "0" or "1"; see saveCouponInfo and queryCouponInfo for the mapping.
                db.execSQL("CREATE TABLE coupon_info ("
                        + "_id INTEGER PRIMARY KEY,"
                        + "pushId TEXT,"
                        + "infoId TEXT,"
                        + "couponId TEXT,"
                        + "couponName TEXT,"
                        + "capacity TEXT,"
                        + "price TEXT,"
                        + "period TEXT,"
                        + "endDate TEXT,"
                        + "message TEXT,"
                        + "usedFlag INTEGER"
                        + ")"
                )
                // The sender phone column is named fromPhoneNo here, unlike fromPhone in the other
                // tables, and the save and query methods map it to the fromPhone property.
                db.execSQL("CREATE TABLE coupon_gift_info ("
                        + "_id INTEGER PRIMARY KEY,"
                        + "pushId TEXT,"
                        + "infoId TEXT,"
                        + "fromPhoneNo TEXT,"
                        + "toPhone TEXT,"
                        + "couponId TEXT,"
                        + "couponName TEXT,"
                        + "capacity TEXT,"
                        + "price TEXT,"
                        + "period TEXT,"
                        + "endDate TEXT,"
                        + "message TEXT,"
                        + "thanksFlag INTEGER,"
                        + "usedFlag INTEGER"
                        + ")"
                )
                // Commits the schema. Without this call, endTransaction would roll back every
                // CREATE above.
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }

        /**
         * Migration step from version 1: adds both coupon tables in the same layout that onCreate
         * uses. Errors are caught and logged, so the transaction is rolled back and onUpgrade
         * moves on to the next step instead of stopping.
         */
        private fun upgradeToVersion2(db: SQLiteDatabase) {
            LogUtil.a(TAG, "upgradeToVersion2()")

            db.beginTransaction()
            try {
                db.execSQL("CREATE TABLE coupon_info ("
                        + "_id INTEGER PRIMARY KEY,"
                        + "pushId TEXT,"
                        + "infoId TEXT,"
                        + "couponId TEXT,"
                        + "couponName TEXT,"
                        + "capacity TEXT,"
                        + "price TEXT,"
                        + "period TEXT,"
                        + "endDate TEXT,"
                        + "message TEXT,"
                        + "usedFlag INTEGER"
                        + ")"
                )
                db.execSQL("CREATE TABLE coupon_gift_info ("
                        + "_id INTEGER PRIMARY KEY,"
                        + "pushId TEXT,"
                        + "infoId TEXT,"
                        + "fromPhoneNo TEXT,"
                        + "toPhone TEXT,"
                        + "couponId TEXT,"
                        + "couponName TEXT,"
                        + "capacity TEXT,"
                        + "price TEXT,"
                        + "period TEXT,"
                        + "endDate TEXT,"
                        + "message TEXT,"
                        + "thanksFlag INTEGER,"
                        + "usedFlag INTEGER"
                        + ")"
                )
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                LogUtil.d(TAG, "upgradeToVersion2", e)
            } finally {
                db.endTransaction()
            }
        }

        /**
         * Migration step from version 2: adds a message column to both coupon tables. As in the
         * other steps, an exception rolls back only this step and is logged, not rethrown.
         */
        private fun upgradeToVersion3(db: SQLiteDatabase) {
            LogUtil.a(TAG, "upgradeToVersion3()")

            db.beginTransaction()
            try {
                db.execSQL("ALTER TABLE coupon_info ADD COLUMN message TEXT;")
                db.execSQL("ALTER TABLE coupon_gift_info ADD COLUMN message TEXT;")
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                LogUtil.d(TAG, "upgradeToVersion3", e)
            } finally {
                db.endTransaction()
            }
        }

        /**
         * Migration step from version 3: adds the opoId, receiveTime, contentPull and sendStatus
         * columns that insertMain, readMainDto and unsentPushes depend on.
         */
        private fun upgradeToVersion4(db: SQLiteDatabase) {
            LogUtil.a(TAG, "upgradeToVersion4()")

            db.beginTransaction()
            try {
                db.execSQL("ALTER TABLE main ADD COLUMN opoId TEXT;")
                db.execSQL("ALTER TABLE main ADD COLUMN receiveTime LONG;")
                db.execSQL("ALTER TABLE main ADD COLUMN contentPull INTEGER;")
                db.execSQL("ALTER TABLE main ADD COLUMN sendStatus INTEGER;")
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                LogUtil.d(TAG, "upgradeToVersion4", e)
            } finally {
                db.endTransaction()
            }
        }

        /**
         * Applies the steps in a chain, each one moving oldVer forward so that the next if
         * matches. Example: oldVersion 1 runs steps 2, 3 and 4, ending with oldVer 4; if
         * newVersion is 4, it returns without dropping anything. Any other starting version skips
         * the chain and falls through to the drop-and-recreate path.
         */
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            var oldVer = oldVersion
            if (oldVer == 1) {
                upgradeToVersion2(db)
                oldVer = 2
            }
            if (oldVer == 2) {
                upgradeToVersion3(db)
                oldVer = 3
            }
            if (oldVer == 3) {
                upgradeToVersion4(db)
                oldVer = 4
            }
            // Reached after a full chain to the current version. The return keeps existing rows in
            // place.
            if (oldVer == newVersion) {
                return
            }
            // Fallback for versions the chain does not handle: drops every table so that onCreate
            // can rebuild the newest schema, which discards all stored pushes.
            db.beginTransaction()
            try {
                db.execSQL("DROP TABLE IF EXISTS main;")
                db.execSQL("DROP TABLE IF EXISTS message;")
                db.execSQL("DROP TABLE IF EXISTS gift_info;")
                db.execSQL("DROP TABLE IF EXISTS thanks_info;")
                db.execSQL("DROP TABLE IF EXISTS onedari_info;")
                db.execSQL("DROP TABLE IF EXISTS sorry_info;")
                db.execSQL("DROP TABLE IF EXISTS read_state;")
                db.execSQL("DROP TABLE IF EXISTS coupon_info;")
                db.execSQL("DROP TABLE IF EXISTS coupon_gift_info;")
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                LogUtil.d(TAG, e.toString(), e)
            } finally {
                db.endTransaction()
            }
            // Called outside the drop transaction; onCreate opens its own transaction for the
            // CREATE statements.
            onCreate(db)
        }
    }

    companion object {
        private const val TAG: String = "KPPDao"
        /**
         * Holds the one shared instance; it stays null until the first call to getInstance.
         */
        private var instance: KPPDao? = null

        /**
         * Synchronized on the companion, so two threads cannot both see null and build two
         * instances. Only the context from the first call is used; contexts passed in later calls
         * are ignored.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): KPPDao {
            if (instance == null) {
                instance = KPPDao(context)
            }
            return instance!!
        }
    }

    /**
     * Zero-length array used only as a monitor object for the synchronized blocks. Each public
     * read or write holds it, so the multi-step queries and writes on the shared handle do not
     * interleave.
     */
    private val lock = arrayOfNulls<Any>(0)
    /**
     * Opened once in init and kept for the whole life of the singleton; the helper methods receive
     * it as a parameter.
     */
    private val database: SQLiteDatabase

    init {
        // Opening the writable database here is what triggers onCreate or onUpgrade, so
        // constructing the first instance can run schema work.
        database = KPPDatabaseHelper(context).writableDatabase
    }

    //MAIN
    private fun insertMain(db: SQLiteDatabase, pushId: String?, type: String?, infoId: String?, timeStamp: Long, requestedPhone: String?, opoId: String?, receiveTime: Long, showContent: Boolean): Boolean {
        // Inserts a new header row. SQLiteDatabase.insert returns -1 on failure, so the result is
        // true only when a row was written.
        val cv = ContentValues()
        cv.put("pushId", pushId)
        cv.put("type", type)
        cv.put("infoId", infoId)
        cv.put("timeStamp", timeStamp)
        cv.put("RequestedPhone", requestedPhone)
        cv.put("opoId", opoId)
        cv.put("receiveTime", receiveTime)
        // Stored as 1 or 0; readMainDto maps it back to dto.flag, treating only the value 1 as
        // true.
        cv.put("contentPull", if (showContent) 1 else 0)
        // Every new row starts as UNSENT, stored as the enum's toString() text; unsentPushes and
        // setSendStatus compare against the same text.
        cv.put("sendStatus", KPPDto.SEND_STATUS.UNSENT.toString())
        return db.insert("main", null, cv) != -1L
    }

    /**
     * Changes only timeStamp, on every main row that matches both pushId and infoId.
     */
    private fun updateMainTimeStamp(db: SQLiteDatabase, pushId: String?, infoId: String?, timeStamp: Long): Boolean {
        //TimeStampを更新する
        val whereArgs = arrayOf(pushId, infoId)
        val cv = ContentValues()
        cv.put("timeStamp", timeStamp)
        return db.update("main", cv, "pushId=? AND infoId=?", whereArgs) != -1
    }

    /**
     * Used by saveDto when the header row already exists, so a repeat save refreshes only the
     * phone number and leaves the other header columns as they were.
     */
    private fun updateRequestedPhone(db: SQLiteDatabase, pushId: String?, infoId: String?, requestedPhone: String?): Boolean {
        //電話番号を更新する
        val whereArgs = arrayOf(pushId, infoId)
        val cv = ContentValues()
        cv.put("RequestedPhone", requestedPhone)
        return db.update("main", cv, "pushId=? AND infoId=?", whereArgs) != -1
    }

    /**
     * Writes the given status text to the rows matching the pushId and infoId pair; setSendStatus
     * finds that pair by opoId first.
     */
    private fun updateMainSendStatus(db: SQLiteDatabase, pushId: String?, infoId: String?, sendStatus: String): Boolean {
        val whereArgs = arrayOf(pushId, infoId)
        val cv = ContentValues()
        cv.put("sendStatus", sendStatus)
        return db.update("main", cv, "pushId=? AND infoId=?", whereArgs) != -1
    }

    /**
     * Asks only for the pushId column because it just tests whether a row exists. moveToFirst is
     * false on an empty result, and use closes the cursor.
     */
    private fun existsMain(db: SQLiteDatabase, pushId: String?, infoId: String?): Boolean {
        val cursor = db.query("main",
                arrayOf("pushId"),
                "pushId=? AND infoId=?",
                arrayOf(pushId, infoId),
                null, null, null) ?: return false
        val result: Boolean = cursor.use {
            it.moveToFirst()
        }
        return result
    }

    /**
     * Copies one main row into a new KPPDto. It looks up columns by name, so the cursor must
     * include every column read here; the callers all query with a null projection, which returns
     * all columns.
     */
    private fun readMainDto(cursor: Cursor): KPPDto {
        val dto = KPPDto()
        cursor.let {
            dto.pushId = it.getString(it.getColumnIndex("pushId"))
            dto.type = it.getString(it.getColumnIndex("type"))
            dto.infoId = it.getString(it.getColumnIndex("infoId"))
            dto.date = it.getLong(it.getColumnIndex("timeStamp"))
            dto.phoneNumber = it.getString(it.getColumnIndex("RequestedPhone"))
            // Only the value 1 counts as true. A NULL contentPull, as in rows that existed before
            // the version 4 columns were added, is read by getInt as 0 and gives false.
            dto.flag = it.getInt(it.getColumnIndex("contentPull")) == 1
            // opoId is copied into dto.extraFlag, and insertMain writes dto.extraFlag back into
            // opoId, so the two names refer to the same value.
            dto.extraFlag = it.getString(it.getColumnIndex("opoId"))
            dto.receiveTime = it.getLong(it.getColumnIndex("receiveTime"))
        }
        return dto
    }

    /**
     * Returns every header row, newest timeStamp first. The list is mutable because the public
     * getters remove entries from it while iterating.
     */
    private fun queryAllMain(db: SQLiteDatabase): MutableList<KPPDto> {
        val dtos: MutableList<KPPDto> = ArrayList()
        val cursor = db.query("main",
                null,
                null,
                null,
                null, null, "timeStamp desc"
        )
        cursor.use {
            while(it.moveToNext()) {
                dtos.add(readMainDto(it))
            }
        }
        return dtos
    }

    /**
     * Guards null keys before querying and returns null rather than sending null selection
     * arguments. When several rows share the pair, the first one SQLite returns is used, since no
     * ordering is given.
     */
    private fun queryMain(db: SQLiteDatabase, pushId: String?, infoId: String?): KPPDto? {
        if (pushId == null || infoId == null) {
            return null
        }
        val cursor = db.query("main",
                null,
                "pushId=? AND infoId=?",
                arrayOf(pushId, infoId),
                null, null, null) ?: return null
        return cursor.use {
            if (it.moveToFirst()) {
                readMainDto(it)
            } else null
        }
    }

    /**
     * Sorting by timeStamp descending makes the first row the most recent header for this pushId
     * across all its infoIds. For example, rows with timeStamps 100 and 200 return the 200 one.
     */
    private fun queryLatestMain(db: SQLiteDatabase, pushId: String?): KPPDto? {
        val cursor = db.query("main",
                null,
                "pushId=?",
                arrayOf(pushId),
                null, null, "timeStamp desc"
        ) ?: return null
        return cursor.use {
            if (it.moveToFirst())
                readMainDto(it)
            else
                null
        }
    }

    /**
     * Moves only the latest row of the pushId forward to the new time, selected through
     * queryLatestMain, so older infoIds of the same push keep their timestamps. A fresh timeStamp
     * also keeps the row out of removeOldPush until it ages again.
     */
    private fun updateTimeStampByPushId(pushId: String?, timeStamp: Long) {
        synchronized(lock) {
            database?.let {
                val dto = queryLatestMain(it, pushId)
                if (dto != null) {
                    dto.date = timeStamp
                    updateMainTimeStamp(it, dto.pushId, dto.infoId, dto.date)
                }
            }
        }
    }

    /**
     * Deletes every main row with this pair and logs how many were removed; returns true when at
     * least one was deleted.
     */
    private fun removeMain(db: SQLiteDatabase, pushId: String?, infoId: String?): Boolean {
        val num = db.delete("main", "pushId=? AND infoId=?", arrayOf(pushId, infoId))
        LogUtil.a(TAG, "removeMain: num=$num")
        return num > 0
    }

    // MESSAGE
    private fun saveMessage(db: SQLiteDatabase, pushId: String?, infoId: String?, body: PushGetMessageResponse.Message?): Boolean {
        // The same pattern is used by every save helper: update the row with this pushId and
        // infoId, and insert a new row only when the update changed nothing. A second save of the
        // same pair therefore overwrites in place instead of adding a duplicate.
        val whereArgs = arrayOf(pushId, infoId)
        val cv = ContentValues()
        cv.put("pushId", pushId)
        cv.put("infoId", infoId)
        cv.put("subject", body?.subject)
        cv.put("content", body?.content)
        cv.put("screenUrl", body?.screenUrl)
        cv.put("buttonTitle", body?.buttonTitle)
        cv.put("cloudDisplayFlag", body?.cloudDisplayFlag)
        cv.put("jumpUrl", body?.jumpUrl)
        cv.put("soundFlag", body?.soundFlag)
        cv.put("vibeFlag", body?.vibeFlag)
        // update returns the number of changed rows. Zero means no row exists yet, so control
        // falls through to insert.
        if (db.update("message", cv, "pushId=? AND infoId=?", whereArgs) > 0) {
            return true
        }
        val rowId = db.insert("message", null, cv)
        return rowId != -1L
    }

    /**
     * Returns the message section, or null when no row matches.
     */
    private fun queryMessage(db: SQLiteDatabase, pushId: String?, infoId: String?): PushGetMessageResponse.Message? {
        var selection = "pushId=? AND infoId=?"
        var whereArgs: Array<String?> = arrayOf(pushId, infoId)
        // TextUtils.isEmpty is true for both null and "", so a missing infoId widens the match to
        // any row with this pushId. loadPushDto relies on this by passing null.
        if (TextUtils.isEmpty(infoId)) {
            selection = "pushId=?"
            whereArgs = arrayOf(pushId)
        }
        val cursor = db.query("message",
                null,
                selection,
                whereArgs,
                null, null, null) ?: return null
        return cursor.use {
            if (it.moveToFirst()) {
                PushGetMessageResponse.Message().also { message ->
                    message.subject = it.getString(it.getColumnIndex("subject"))
                    message.content = it.getString(it.getColumnIndex("content"))
                    message.screenUrl = it.getString(it.getColumnIndex("screenUrl"))
                    message.buttonTitle = it.getString(it.getColumnIndex("buttonTitle"))
                    // Flags come back as booleans: any value above 0 is true, and 0 or NULL is
                    // false.
                    message.cloudDisplayFlag = it.getInt(it.getColumnIndex("cloudDisplayFlag")) > 0
                    message.jumpUrl = it.getString(it.getColumnIndex("jumpUrl"))
                    message.soundFlag = it.getInt(it.getColumnIndex("soundFlag")) > 0
                    message.vibeFlag = it.getInt(it.getColumnIndex("vibeFlag")) > 0
                }
            } else null
        }
    }

    /**
     * Deletes the message rows for the pair; used by removePush and removeOldPush.
     */
    private fun removeMessage(db: SQLiteDatabase, pushId: String?, infoId: String?): Boolean {
        val num = db.delete("message",
                "pushId=? AND infoId=?", arrayOf(pushId, infoId)
        )
        LogUtil.a(TAG, "removeMessage: num=$num")
        return num > 0
    }

    //GIFT
    private fun saveGiftInfo(db: SQLiteDatabase, pushId: String?, infoId: String?, gift: PushGetMessageResponse.GiftInfo?): Boolean {
        // Upserts the gift section with the same update-then-insert pattern as saveMessage.
        val whereArgs = arrayOf(pushId, infoId)
        val cv = ContentValues()
        cv.put("pushId", pushId)
        cv.put("infoId", infoId)
        cv.put("fromPhone", gift?.fromPhone)
        cv.put("toPhone", gift?.toPhone)
        cv.put("linePlan", gift?.linePlan)
        cv.put("linePlanName", gift?.linePlanName)
        cv.put("giftSize", gift?.giftSize)
        cv.put("thanksFlag", gift?.thanksFlag)
        if (db.update("gift_info", cv, "pushId=? AND infoId=?", whereArgs) > 0) {
            return true
        }
        val rowId = db.insert("gift_info", null, cv)
        return rowId != -1L
    }
    /**
     * Updates only thanksFlag; returns false when no gift row exists for the pair, and does not
     * insert one.
     */
    private fun setGiftThanksFlag(db: SQLiteDatabase, pushId: String, infoId: String, thanksFlag: Boolean): Boolean {
        val whereArgs = arrayOf(pushId, infoId)
        val cv = ContentValues()
        cv.put("thanksFlag", thanksFlag)
        return db.update("gift_info", cv, "pushId=? AND infoId=?", whereArgs) > 0
    }

    /**
     * Rebuilds the gift section; thanksFlag is true for any stored value above 0.
     */
    private fun queryGiftInfo(db: SQLiteDatabase, pushId: String?, infoId: String?): PushGetMessageResponse.GiftInfo? {
        val cursor = db.query("gift_info",
                null,
                "pushId=? AND infoId=?",
                arrayOf(pushId, infoId),
                null, null, null) ?: return null
        return cursor.use {
            if (it.moveToFirst()) {
                PushGetMessageResponse.GiftInfo().also { gift ->
                    gift.fromPhone = it.getString(it.getColumnIndex("fromPhone"))
                    gift.toPhone = it.getString(it.getColumnIndex("toPhone"))
                    gift.linePlan = it.getString(it.getColumnIndex("linePlan"))
                    gift.linePlanName = it.getString(it.getColumnIndex("linePlanName"))
                    gift.giftSize = it.getString(it.getColumnIndex("giftSize"))
                    gift.thanksFlag = it.getInt(it.getColumnIndex("thanksFlag")) > 0
                }
            } else null
        }
    }

    /**
     * Deletes the gift rows for the pair and logs the count.
     */
    private fun removeGiftInfo(db: SQLiteDatabase, pushId: String?, infoId: String?): Boolean {
        val num = db.delete("gift_info",
                "pushId=? AND infoId=?", arrayOf(pushId, infoId)
        )
        LogUtil.a(TAG, "removeGiftInfo: num=$num")
        return num > 0
    }

    //THANKS
    private fun saveThanksInfo(db: SQLiteDatabase, pushId: String?, infoId: String?, thanks: PushGetMessageResponse.ThanksInfo?): Boolean {
        // Upserts the thanks section. The table has no flag column, so only the phone, plan and
        // size fields are stored.
        val whereArgs = arrayOf(pushId, infoId)
        val cv = ContentValues()
        cv.put("pushId", pushId)
        cv.put("infoId", infoId)
        cv.put("fromPhone", thanks?.fromPhone)
        cv.put("toPhone", thanks?.toPhone)
        cv.put("linePlan", thanks?.linePlan)
        cv.put("linePlanName", thanks?.linePlanName)
        cv.put("giftSize", thanks?.giftSize)
        if (db.update("thanks_info", cv, "pushId=? AND infoId=?", whereArgs) > 0) {
            return true
        }
        val rowId = db.insert("thanks_info", null, cv)
        return rowId != -1L
    }

    /**
     * Returns null when the pair has no thanks row; the callers store that null on the response as
     * it is.
     */
    private fun queryThanksInfo(db: SQLiteDatabase, pushId: String?, infoId: String?): PushGetMessageResponse.ThanksInfo? {
        val cursor = db.query("thanks_info",
                null,
                "pushId=? AND infoId=?",
                arrayOf(pushId, infoId),
                null, null, null) ?: return null
        return cursor.use {
            if (it.moveToFirst()) {
                PushGetMessageResponse.ThanksInfo().also { thanks ->
                    thanks.fromPhone = it.getString(it.getColumnIndex("fromPhone"))
                    thanks.toPhone = it.getString(it.getColumnIndex("toPhone"))
                    thanks.linePlan = it.getString(it.getColumnIndex("linePlan"))
                    thanks.linePlanName = it.getString(it.getColumnIndex("linePlanName"))
                    thanks.giftSize = it.getString(it.getColumnIndex("giftSize"))
                }
            } else null
        }
    }

    /**
     * Deletes the thanks rows for the pair and logs the count.
     */
    private fun removeThanksInfo(db: SQLiteDatabase, pushId: String?, infoId: String?): Boolean {
        val num = db.delete("thanks_info",
                "pushId=? AND infoId=?", arrayOf(pushId, infoId)
        )
        LogUtil.a(TAG, "removeThanksInfo: num=$num")
        return num > 0
    }

    // ONEDARI
    private fun saveOnedariInfo(db: SQLiteDatabase, pushId: String?, infoId: String?, onedari: PushGetMessageResponse.OnedariInfo?): Boolean {
        // Upserts the onedari section, including its message text and sorryFlag.
        val whereArgs = arrayOf(pushId, infoId)
        val cv = ContentValues()
        cv.put("pushId", pushId)
        cv.put("infoId", infoId)
        cv.put("fromPhone", onedari?.fromPhone)
        cv.put("toPhone", onedari?.toPhone)
        cv.put("linePlan", onedari?.linePlan)
        cv.put("linePlanName", onedari?.linePlanName)
        cv.put("message", onedari?.message)
        cv.put("sorryFlag", onedari?.sorryFlag)
        if (db.update("onedari_info", cv, "pushId=? AND infoId=?", whereArgs) > 0) {
            return true
        }
        val rowId = db.insert("onedari_info", null, cv)
        return rowId != -1L
    }

    /**
     * Sets only sorryFlag on an existing onedari row. markOnedariSorry calls it with true, and the
     * result is ignored there.
     */
    private fun setOnedariSorryFlag(db: SQLiteDatabase, pushId: String?, infoId: String?, sorryFlag: Boolean): Boolean {
        val whereArgs = arrayOf(pushId, infoId)
        val cv = ContentValues()
        cv.put("sorryFlag", sorryFlag)
        return db.update("onedari_info", cv, "pushId=? AND infoId=?", whereArgs) > 0
    }

    /**
     * Rebuilds the onedari section; sorryFlag is true for any stored value above 0.
     */
    private fun queryOnedariInfo(db: SQLiteDatabase, pushId: String?, infoId: String?): PushGetMessageResponse.OnedariInfo? {
        val cursor = db.query("onedari_info",
                null,
                "pushId=? AND infoId=?",
                arrayOf(pushId, infoId),
                null, null, null) ?: return null
        return cursor.use {
            if (it.moveToFirst()) {
                PushGetMessageResponse.OnedariInfo().also { onedari ->
                    onedari.fromPhone = it.getString(it.getColumnIndex("fromPhone"))
                    onedari.toPhone = it.getString(it.getColumnIndex("toPhone"))
                    onedari.linePlan = it.getString(it.getColumnIndex("linePlan"))
                    onedari.linePlanName = it.getString(it.getColumnIndex("linePlanName"))
                    onedari.message = it.getString(it.getColumnIndex("message"))
                    onedari.sorryFlag = it.getInt(it.getColumnIndex("sorryFlag")) > 0
                }
            } else null
        }
    }

    /**
     * Deletes the onedari rows for the pair and logs the count.
     */
    private fun removeOnedariInfo(db: SQLiteDatabase, pushId: String?, infoId: String?): Boolean {
        val num = db.delete("onedari_info",
                "pushId=? AND infoId=?", arrayOf(pushId, infoId)
        )
        LogUtil.a(TAG, "removeOnedariInfo: num=$num")
        return num > 0
    }

    // SORRY
    private fun saveSorryInfo(db: SQLiteDatabase, pushId: String?, infoId: String?, sorry: PushGetMessageResponse.SorryInfo?): Boolean {
        // Upserts the sorry section using the update-then-insert pattern.
        val whereArgs = arrayOf(pushId, infoId)
        val cv = ContentValues()
        cv.put("pushId", pushId)
        cv.put("infoId", infoId)
        cv.put("fromPhone", sorry?.fromPhone)
        cv.put("toPhone", sorry?.toPhone)
        cv.put("linePlan", sorry?.linePlan)
        cv.put("linePlanName", sorry?.linePlanName)
        cv.put("sorryFlag", sorry?.sorryFlag)
        if (db.update("sorry_info", cv, "pushId=? AND infoId=?", whereArgs) > 0) {
            return true
        }
        val rowId = db.insert("sorry_info", null, cv)
        return rowId != -1L
    }

    /**
     * Rebuilds the sorry section, or returns null when none is stored.
     */
    private fun querySorryInfo(db: SQLiteDatabase, pushId: String?, infoId: String?): PushGetMessageResponse.SorryInfo? {
        val cursor = db.query("sorry_info",
                null,
                "pushId=? AND infoId=?",
                arrayOf(pushId, infoId),
                null, null, null) ?: return null
        return cursor.use {
            if (it.moveToFirst()) {
                PushGetMessageResponse.SorryInfo().also { sorry ->
                    sorry.fromPhone = it.getString(it.getColumnIndex("fromPhone"))
                    sorry.toPhone = it.getString(it.getColumnIndex("toPhone"))
                    sorry.linePlan = it.getString(it.getColumnIndex("linePlan"))
                    sorry.linePlanName = it.getString(it.getColumnIndex("linePlanName"))
                    sorry.sorryFlag = it.getInt(it.getColumnIndex("sorryFlag")) > 0
                }
            } else null
        }
    }

    /**
     * Deletes the sorry rows for the pair and logs the count.
     */
    private fun removeSorryInfo(db: SQLiteDatabase, pushId: String?, infoId: String?): Boolean {
        val num = db.delete("sorry_info",
                "pushId=? AND infoId=?", arrayOf(pushId, infoId)
        )
        LogUtil.a(TAG, "removeSorryInfo: num=$num")
        return num > 0
    }

    //READ
    private fun saveReadState(db: SQLiteDatabase, pushId: String?, infoId: String?, alreadyRead: Boolean, isNew:Boolean): Boolean {
        // Upserts both read flags together, so a caller that wants to change one flag must pass
        // the current value of the other; markOld does this by reading the state first.
        val whereArgs = arrayOf(pushId, infoId)
        val cv = ContentValues()
        cv.put("pushId", pushId)
        cv.put("infoId", infoId)
        cv.put("alreadyRead", alreadyRead)
        cv.put("is_new", isNew)
        if (db.update("read_state", cv, "pushId=? AND infoId=?", whereArgs) > 0) {
            return true
        }
        val rowId = db.insert("read_state", null, cv)
        return rowId != -1L
    }

    /**
     * Never returns null: it starts from a new KPPDto.ReadState and overwrites its fields only
     * when a row is found, so a push with no read_state row gets that object's default values.
     */
    private fun queryReadState(db: SQLiteDatabase, pushId: String?, infoId: String?): KPPDto.ReadState {
        var selection = "pushId=? AND infoId=?"
        var whereArgs: Array<String?>? = arrayOf(pushId, infoId)
        if (TextUtils.isEmpty(infoId)) {
            selection = "pushId=?"
            whereArgs = arrayOf(pushId)
        }
        val cursor = db.query("read_state",
                arrayOf("alreadyRead", "is_new"),
                selection,
                whereArgs,
                null, null, null)
        // With an empty or null infoId, the selection matches any row of the pushId, and the first
        // one returned supplies the flags.
        val status = KPPDto.ReadState()
        cursor.use {
            if (it.moveToFirst()) {
                status.isRead = it.getInt(it.getColumnIndex("alreadyRead")) > 0
                status.isNew = it.getInt(it.getColumnIndex("is_new")) > 0
            }
        }
        return status
    }

    // COUPON
    private fun saveCouponInfo(db: SQLiteDatabase, pushId: String?, infoId: String?, coupon: PushGetMessageResponse.CouponInfo?): Boolean {
        // Upserts the coupon section. usedFlag arrives as text and is stored as a 0/1 boolean.
        val whereArgs = arrayOf(pushId, infoId)
        val cv = ContentValues().also {
            it.put("pushId", pushId)
            it.put("infoId", infoId)
            it.put("couponId", coupon?.couponId)
            it.put("couponName", coupon?.couponName)
            it.put("capacity", coupon?.capacity)
            it.put("price", coupon?.price)
            it.put("period", coupon?.period)
            it.put("endDate", coupon?.endDate)
            it.put("message", coupon?.message)
            // Only the exact text "0" is stored as true (1). Any other value, including "1" or
            // null, is stored as false (0). queryCouponInfo turns 1 back into "0", so the text
            // round-trips.
            it.put("usedFlag", coupon?.usedFlag == "0")
        }
        if (db.update("coupon_info", cv, "pushId=? AND infoId=?", whereArgs) > 0) {
            return true
        }
        val rowId = db.insert("coupon_info", null, cv)
        return rowId != -1L
    }
    /**
     * Marks a coupon as used by its push key; the stored 1 reads back as usedFlag "0".
     */
    private fun setCouponInfoUsedFlag(db: SQLiteDatabase, pushId: String, infoId: String, usedFlag: Boolean): Boolean {
        val whereArgs = arrayOf(pushId, infoId)
        val cv = ContentValues().also {
            it.put("usedFlag", usedFlag)
        }
        return db.update("coupon_info", cv, "pushId=? AND infoId=?", whereArgs) > 0
    }
    /**
     * Matches by couponId instead of the push key, so every coupon_info row with that id is
     * updated. Returns false when none matched, which markCouponUsed uses to try the gift table
     * next.
     */
    private fun setCouponInfoUsedFlagByCouponId(db: SQLiteDatabase, couponId: String?, usedFlag: Boolean): Boolean {
        val whereArgs = arrayOf(couponId)
        val cv = ContentValues().also {
            it.put("usedFlag", usedFlag)
        }
        return db.update("coupon_info", cv, "couponId=?", whereArgs) > 0
    }

    /**
     * Rebuilds the coupon section. The stored boolean is turned back into text.
     */
    private fun queryCouponInfo(db: SQLiteDatabase, pushId: String?, infoId: String?): PushGetMessageResponse.CouponInfo? {
        val cursor = db.query("coupon_info",
                null,
                "pushId=? AND infoId=?",
                arrayOf(pushId, infoId),
                null, null, null) ?: return null
        return cursor.use {
            if (it.moveToFirst()) {
                PushGetMessageResponse.CouponInfo().also { coupon ->
                    coupon?.couponId = it.getString(it.getColumnIndex("couponId"))
                    coupon?.couponName = it.getString(it.getColumnIndex("couponName"))
                    coupon?.capacity= it.getString(it.getColumnIndex("capacity"))
                    coupon?.price = it.getString(it.getColumnIndex("price"))
                    coupon?.period = it.getString(it.getColumnIndex("period"))
                    coupon?.endDate= it.getString(it.getColumnIndex("endDate"))
                    coupon?.message= it.getString(it.getColumnIndex("message"))
                    // Reverse of the mapping in saveCouponInfo: a stored value above 0 gives "0",
                    // and 0 or NULL gives "1". Example: saving usedFlag "0" stores 1, and reading
                    // it back gives "0" again.
                    coupon?.usedFlag = if (it.getInt(it.getColumnIndex("usedFlag")) > 0) "0" else "1"
                }
            } else null
        }
    }
    /**
     * Deletes the coupon rows for the pair and logs the count.
     */
    private fun removeCouponInfo(db: SQLiteDatabase, pushId: String?, infoId: String?): Boolean {
        val num = db.delete("coupon_info",
                "pushId=? AND infoId=?", arrayOf(pushId, infoId)
        )
        LogUtil.a(TAG, "removeCouponInfo: num=$num")
        return num > 0
    }

    // COUPON GIFT
    private fun saveCouponGiftInfo(db: SQLiteDatabase, pushId: String?, infoId: String?, couponGift: PushGetMessageResponse.CouponGiftInfo?): Boolean {
        // Upserts the coupon gift section. The fromPhone property is written to the fromPhoneNo
        // column.
        val whereArgs = arrayOf(pushId, infoId)
        val cv = ContentValues().also {
            it.put("pushId", pushId)
            it.put("infoId", infoId)
            it.put("fromPhoneNo", couponGift?.fromPhone)
            it.put("toPhone", couponGift?.toPhone)
            it.put("couponId", couponGift?.couponId)
            it.put("couponName", couponGift?.couponName)
            it.put("capacity", couponGift?.capacity)
            it.put("price", couponGift?.price)
            it.put("period", couponGift?.period)
            it.put("endDate", couponGift?.endDate)
            it.put("message", couponGift?.message)
            // Both text flags use the coupon mapping: "0" is stored as 1 and anything else as 0.
            it.put("thanksFlag", couponGift?.thanksFlag == "0")
            it.put("usedFlag", couponGift?.usedFlag == "0")
        }
        if (db.update("coupon_gift_info", cv, "pushId=? AND infoId=?", whereArgs) > 0) {
            return true
        }
        val rowId = db.insert("coupon_gift_info", null, cv)
        return rowId != -1L
    }
    /**
     * Sets thanksFlag on the coupon gift row for the pair; true reads back as thanksFlag "0".
     */
    private fun setCouponGiftThanksFlag(db: SQLiteDatabase, pushId: String?, infoId: String?, thanksFlag: Boolean): Boolean {
        val whereArgs = arrayOf(pushId, infoId)
        val cv = ContentValues().also {
            it.put("thanksFlag", thanksFlag)
        }
        return db.update("coupon_gift_info", cv, "pushId=? AND infoId=?", whereArgs) > 0
    }
    /**
     * Marks the coupon gift for this pair as used; it is the branch taken by markCouponUsedByPush
     * when couponInfo is false.
     */
    private fun setCouponGiftUsedFlag(db: SQLiteDatabase, pushId: String?, infoId: String?, usedFlag: Boolean): Boolean {
        val whereArgs = arrayOf(pushId, infoId)
        val cv = ContentValues().also {
            it.put("usedFlag", usedFlag)
        }
        return db.update("coupon_gift_info", cv, "pushId=? AND infoId=?", whereArgs) > 0
    }
    /**
     * Updates usedFlag on every coupon_gift_info row with this couponId; markCouponUsed calls it
     * only after no coupon_info row matched.
     */
    private fun setCouponGiftUsedFlagByCouponId(db: SQLiteDatabase, couponId: String?, usedFlag: Boolean): Boolean {
        val whereArgs = arrayOf(couponId)
        val cv = ContentValues().also {
            it.put("usedFlag", usedFlag)
        }
        return db.update("coupon_gift_info", cv, "couponId=?", whereArgs) > 0
    }

    /**
     * Rebuilds the coupon gift section, reading fromPhoneNo back into fromPhone.
     */
    private fun queryCouponGiftInfo(db: SQLiteDatabase, pushId: String?, infoId: String?): PushGetMessageResponse.CouponGiftInfo? {
        val cursor = db.query("coupon_gift_info",
                null,
                "pushId=? AND infoId=?",
                arrayOf(pushId, infoId),
                null, null, null) ?: return null
        return cursor.use {
            if (it.moveToFirst()) {
                PushGetMessageResponse.CouponGiftInfo().also { couponGift ->
                    couponGift?.fromPhone = it.getString(it.getColumnIndex("fromPhoneNo"))
                    couponGift?.toPhone = it.getString(it.getColumnIndex("toPhone"))
                    couponGift?.couponId = it.getString(it.getColumnIndex("couponId"))
                    couponGift?.couponName = it.getString(it.getColumnIndex("couponName"))
                    couponGift?.capacity = it.getString(it.getColumnIndex("capacity"))
                    couponGift?.price = it.getString(it.getColumnIndex("price"))
                    couponGift?.period = it.getString(it.getColumnIndex("period"))
                    couponGift?.endDate = it.getString(it.getColumnIndex("endDate"))
                    couponGift?.message = it.getString(it.getColumnIndex("message"))
                    // Same reverse mapping as the coupon table: a stored 1 gives "0" and a stored
                    // 0 gives "1", for both thanksFlag and usedFlag.
                    couponGift?.thanksFlag = if (it.getInt(it.getColumnIndex("thanksFlag")) > 0) "0" else "1"
                    couponGift?.usedFlag = if (it.getInt(it.getColumnIndex("usedFlag")) > 0) "0" else "1"
                }
            } else null
        }
    }
    /**
     * Deletes the coupon gift rows for the pair and logs the count.
     */
    private fun removeCouponGiftInfo(db: SQLiteDatabase, pushId: String?, infoId: String?): Boolean {
        val num = db.delete("coupon_gift_info",
                "pushId=? AND infoId=?", arrayOf(pushId, infoId)
        )
        LogUtil.a(TAG, "removeCouponGiftInfo: num=$num")
        return num > 0
    }

    /**
     * Deletes the read-state rows for the pair; it is the last step in removePush and
     * removeOldPush.
     */
    private fun removeReadState(db: SQLiteDatabase, pushId: String?, infoId: String?): Boolean {
        val num = db.delete("read_state",
                "pushId=? AND infoId=?", arrayOf(pushId, infoId)
        )
        LogUtil.a(TAG, "removeReadState: num=$num")
        return num > 0
    }

    /**
     * Builds a lighter DTO for one pushId: the newest header row, its read state and its message,
     * without the gift, thanks, onedari, sorry or coupon sections. Returns null when the pushId
     * has no main row.
     */
    private fun loadPushDto(pushId: String?): KPPDto? {
            synchronized(lock) {
                if (database == null) {
                    return null
                }
                val dto = queryLatestMain(database, pushId)
                if (dto != null) {
                    // Passes null infoId so that queryReadState and queryMessage match by pushId
                    // alone. The state and message may therefore come from a different infoId than
                    // the header chosen by queryLatestMain.
                    val state = queryReadState(database, pushId, null)
                    dto.readState = state
                    val msg = PushGetMessageResponse().also {
                        it.message = queryMessage(database, pushId, null)
                    }
                    dto.response = msg
                }
                return dto
            }
        }

    /**
     * Saves a whole DTO section by section and returns false at the first write that fails. There
     * is no transaction around these calls, so sections written before a failure stay in the
     * database.
     */
    private fun saveDto(db: SQLiteDatabase, dto: KPPDto): Boolean {
        if (!existsMain(db, dto.pushId, dto.infoId)) {
            if (!insertMain(db, dto.pushId, dto.type, dto.infoId, dto.date, dto.phoneNumber,
                    dto.extraFlag, dto.receiveTime, dto.flag))
                return false
        } else if (!updateRequestedPhone(db, dto.pushId, dto.infoId, dto.phoneNumber))
            return false
        // A null section is skipped rather than cleared, so saving a DTO without, for example, a
        // gift section leaves any stored gift row untouched.
        if (dto.getMessage() != null && !saveMessage(db, dto.pushId, dto.infoId, dto.getMessage()))
            return false
        if (dto.getGiftInfo() != null && !saveGiftInfo(db, dto.pushId, dto.infoId, dto.getGiftInfo()))
            return false
        if (dto.getThanksInfo() != null && !saveThanksInfo(db, dto.pushId, dto.infoId, dto.getThanksInfo()))
            return false
        if (dto.getOnedariInfo() != null && !saveOnedariInfo(db, dto.pushId, dto.infoId, dto.getOnedariInfo()))
            return false
        if (dto.getSorryInfo() != null && !saveSorryInfo(db, dto.pushId, dto.infoId, dto.getSorryInfo()))
            return false
        if (dto.getCouponInfo() != null && !saveCouponInfo(db, dto.pushId, dto.infoId, dto.getCouponInfo()))
            return false
        return if (dto.getCouponGiftInfo() != null && !saveCouponGiftInfo(db, dto.pushId, dto.infoId, dto.getCouponGiftInfo())) false else true
    }

    /**
     * Returns every push that has a message row, newest first, with all sections filled in. Header
     * rows without a message row are dropped from the result but stay in the database.
     */
    val allPushes: List<KPPDto>?
        get() {
            synchronized(lock) {
                if (database == null) {
                    return null
                }
                val allDtos = queryAllMain(database)
                val it = allDtos.iterator()
                while (it.hasNext()) {
                    val dto = it.next()
                    val message = queryMessage(database, dto.pushId, dto.infoId)
                    // Removing through the iterator is what allows entries to be dropped from
                    // allDtos during the loop without a ConcurrentModificationException.
                    if (message == null) {
                        it.remove()
                        continue
                    }
                    val state = queryReadState(database, dto.pushId, dto.infoId)
                    dto.readState = state
                    val msg = PushGetMessageResponse().also {
                        it.message = message
                        it.giftInfo = queryGiftInfo(database, dto.pushId, dto.infoId)
                    }
                    dto.response = msg
                    dto.response?.let {
                        it.thanksInfo = queryThanksInfo(database, dto.pushId, dto.infoId)
                    }
                    dto.response?.let {
                        it.onedariInfo = queryOnedariInfo(database, dto.pushId, dto.infoId)
                    }
                    dto.response?.let {
                        it.sorryInfo = querySorryInfo(database, dto.pushId, dto.infoId)
                    }
                    dto.response?.let {
                        it.couponInfo = queryCouponInfo(database, dto.pushId, dto.infoId)
                    }
                    dto.response?.let {
                        it.couponGiftInfo = queryCouponGiftInfo(database, dto.pushId, dto.infoId)
                    }
                }
                return allDtos
            }
        }

    /**
     * The inverse of allPushes: returns only the keys of header rows that have no message row,
     * newest first.
     */
    val allPushesForMessageList: ArrayList<KPPDto.KeyInfo>?
        get() {
            synchronized(lock) {
                if (database == null) {
                    return null
                }
                val allDtos = queryAllMain(database)
                val it = allDtos.listIterator()
                while (it.hasNext()) {
                    val dto = it.next()
                    val message = queryMessage(database, dto.pushId, dto.infoId)
                    // Keeps the entry only when no message row exists for its pair; a push with a
                    // message is removed from the list.
                    if (message != null)
                        it.remove()
                }
                val allDtosKeyInfo = ArrayList<KPPDto.KeyInfo>()
                for (dto in allDtos) {
                    val keyInfo = KPPDto.KeyInfo().also {
                        it.pushId = dto.pushId
                        it.infoId = dto.infoId
                    }
                    allDtosKeyInfo.add(keyInfo)
                }
                return allDtosKeyInfo
            }
        }

    /**
     * Same as allPushes but also drops pushes whose read state is read. A push with no read_state
     * row keeps whatever isRead default KPPDto.ReadState has.
     */
    val unreadPushes: List<KPPDto>?
        get() {
            synchronized(lock) {
                if (database == null) {
                    return null
                }
                val allDtos = queryAllMain(database)
                val it = allDtos.iterator()
                while (it.hasNext()) {
                    val dto = it.next()
                    val message = queryMessage(database, dto.pushId, dto.infoId)
                    if (message == null) {
                        it.remove()
                        continue
                    }
                    val state = queryReadState(database, dto.pushId, dto.infoId)
                    dto.readState = state
                    // Checked before the other sections are loaded, so read pushes cost no further
                    // queries.
                    if (state.isRead) {
                        it.remove()
                        continue
                    }
                    val msg = PushGetMessageResponse().also {
                        it.message = message
                        it.giftInfo = queryGiftInfo(database, dto.pushId, dto.infoId)
                    }
                    dto.response = msg
                    dto.response?.let {
                        it.thanksInfo = queryThanksInfo(database, dto.pushId, dto.infoId)
                    }
                    dto.response?.let {
                        it.onedariInfo = queryOnedariInfo(database, dto.pushId, dto.infoId)
                    }
                    dto.response?.let {
                        it.sorryInfo = querySorryInfo(database, dto.pushId, dto.infoId)
                    }
                    dto.response?.let {
                        it.couponInfo = queryCouponInfo(database, dto.pushId, dto.infoId)
                    }
                    dto.response?.let {
                        it.couponGiftInfo = queryCouponGiftInfo(database, dto.pushId, dto.infoId)
                    }
                }
                return allDtos
            }
        }

    /**
     * Returns header rows still waiting to be sent, without sections and without ordering. It
     * first deletes expired rows through removeOldPush, which takes the lock; the query below runs
     * outside it.
     */
    val unsentPushes: List<KPPDto>
        get() {
            // expirationTimeが経過しているものはDB削除する
            removeOldPush()

            val pushList = mutableListOf<KPPDto>()
            // opoId<>'' skips rows with an empty opoId. Rows with a NULL opoId are skipped too,
            // because in SQL a comparison with NULL is never true.
            database.query(
                    "main", null, "opoId<>? AND sendStatus=?", arrayOf("", KPPDto.SEND_STATUS.UNSENT.toString()),
                    null, null, null
            ).use {
                while (it.moveToNext()) {
                    pushList.add(readMainDto(it))
                }
            }
            return pushList
        }

    /**
     * Loads one push by its exact pair, with every section attached. Returns null when either key
     * is null or no header row exists; missing sections are left null on the response.
     */
    fun getPush(pushId: String?, infoId: String?): KPPDto? {
        synchronized(lock) {
            if (database == null) {
                return null
            }
            val dto = queryMain(database, pushId, infoId)
            if (dto != null) {
                dto.readState = queryReadState(database, dto.pushId, dto.infoId)
                val msg = PushGetMessageResponse().also {
                    it.message = queryMessage(database, dto.pushId, dto.infoId)
                }
                dto.response = msg
                dto.response?.let {
                    it.giftInfo = queryGiftInfo(database, dto.pushId, dto.infoId)
                }
                dto.response?.let {
                    it.thanksInfo = queryThanksInfo(database, dto.pushId, dto.infoId)
                }
                dto.response?.let {
                    it.onedariInfo = queryOnedariInfo(database, dto.pushId, dto.infoId)
                }
                dto.response?.let {
                    it.sorryInfo = querySorryInfo(database, dto.pushId, dto.infoId)
                }
                dto.response?.let {
                    it.couponInfo = queryCouponInfo(database, dto.pushId, dto.infoId)
                }
                dto.response?.let {
                    it.couponGiftInfo = queryCouponGiftInfo(database, dto.pushId, dto.infoId)
                }
            }
            return dto
        }
    }

    /**
     * Returns null for a null or empty list. Otherwise it returns a list, possibly empty, that
     * skips pushIds with no header row. The lock is taken once per id inside loadPushDto, not for
     * the whole loop.
     */
    fun getPushes(pushIds: List<String?>?): List<KPPDto>? {
        if (pushIds == null || pushIds.isEmpty()) {
            return null
        }
        val dtos: MutableList<KPPDto> = ArrayList()
        for (pushId in pushIds) {
            val dto = loadPushDto(pushId)
            if (dto != null) {
                dtos.add(dto)
            }
        }
        return dtos
    }

    /**
     * Saves the DTO under the lock and only logs the outcome; callers cannot learn whether saveDto
     * failed.
     */
    fun setPushGetMessage(dto: KPPDto) {
        synchronized(lock) {
            if (database == null) {
                return
            }
            val result = saveDto(database, dto)
            LogUtil.a(TAG, "setPushGetMessage: result=$result")
        }
    }

    /**
     * Finds the first header row with this opoId, then updates sendStatus on every row sharing
     * that row's pushId and infoId. Nothing is written when no row has the opoId.
     */
    fun setSendStatus(opoId: String?, sendStatus: KPPDto.SEND_STATUS) {
        synchronized(lock) {
            if (database == null) {
                return
            }

            queryMainByOpoId(database, opoId)?.let {
                updateMainSendStatus(database, it.pushId, it.infoId, sendStatus.toString())
            }
        }
    }

    /**
     * Checks for a message row by pushId alone, whatever its infoId.
     */
    fun isExistMessage(pushId: String): Boolean {
        synchronized(lock) {
            if (database == null) {
                return false
            }
            val cursor = database.query("message", null, "pushId = ?", arrayOf(pushId), null, null, null)
            // A null cursor counts as no message; the cursor is closed before the result is
            // logged.
            val result = cursor != null && cursor.count > 0
            cursor?.close()
            LogUtil.a(TAG, "isExistMessage: return=$result")
            return result
        }
    }

    /**
     * Upserts the read state with alreadyRead true and is_new true, creating the row when none
     * exists for the pair.
     */
    fun markRead(pushId: String?, infoId: String?) {
        synchronized(lock) {
            saveReadState(database, pushId, infoId, true, true)
        }
    }

    /**
     * Sets sorryFlag on the stored onedari row; nothing is inserted when the pair has no onedari
     * row.
     */
    fun markOnedariSorry(pushId: String?, infoId: String?) {
        LogUtil.a(TAG, "markOnedariSorry: pushId=$pushId")
        synchronized(lock) {
            setOnedariSorryFlag(database, pushId, infoId, true)
        }
    }

    /**
     * Clears is_new while keeping the current read flag, by reading the state first and writing
     * both values back. When no row exists, the default ReadState supplies isRead for the new row.
     */
    fun markOld(pushId: String?, infoId: String?) {
        LogUtil.a(TAG, "markOld: pushId=$pushId")
        synchronized(lock) {
            val state = queryReadState(database, pushId, infoId)
            saveReadState(database, pushId, infoId, state.isRead, false)
        }
    }

    /**
     * Sets thanksFlag on the stored gift row for the pair; the update result is ignored.
     */
    fun markGiftThanks(pushId: String, infoId: String) {
        LogUtil.a(TAG, "markGiftThanks: pushId=$pushId")
        synchronized(lock) {
            setGiftThanksFlag(database, pushId, infoId, true)
        }
    }
    /**
     * Sets thanksFlag on the coupon gift row for the pair, which then reads back as thanksFlag
     * "0".
     */
    fun markCouponGiftThanks(pushId: String, infoId: String) {
        LogUtil.a(TAG, "markCouponGiftThanks: pushId=$pushId")
        synchronized(lock) {
            setCouponGiftThanksFlag(database, pushId, infoId, true)
        }
    }

    /**
     * Looks up the coupon by id in coupon_info first and falls back to coupon_gift_info only when
     * no coupon_info row matched.
     */
    fun markCouponUsed(couponId: String) {
        LogUtil.a(TAG, "markCouponUsed: couponId=$couponId")
        synchronized(lock) {
            // Short-circuits the gift-table update: when the coupon_info update changed at least
            // one row, coupon gift rows with the same couponId are left unchanged.
            if (!setCouponInfoUsedFlagByCouponId(database, couponId, true))
                setCouponGiftUsedFlagByCouponId(database, couponId, true)
        }
    }

    /**
     * The boolean selects the table: true updates coupon_info, and false updates coupon_gift_info,
     * both by the push pair.
     */
    fun markCouponUsedByPush(pushId: String, infoId: String, couponInfo: Boolean) {
        LogUtil.a(TAG, "markCouponUsed: pushId=$pushId")
        synchronized(lock) {
            if (couponInfo)
                setCouponInfoUsedFlag(database, pushId, infoId, true)
            else
                setCouponGiftUsedFlag(database, pushId, infoId, true)
        }
    }

    /**
     * Deletes one push from all nine tables by its pair. Each delete is independent, with no
     * transaction, and a table without a matching row is simply skipped after logging a count of
     * 0.
     */
    fun removePush(pushId: String?, infoId: String?) {
        LogUtil.a(TAG, "removePush: pushId=$pushId, infoId=$infoId")
        synchronized(lock) {
            removeMain(database, pushId, infoId)
            removeMessage(database, pushId, infoId)
            removeGiftInfo(database, pushId, infoId)
            removeThanksInfo(database, pushId, infoId)
            removeOnedariInfo(database, pushId, infoId)
            removeSorryInfo(database, pushId, infoId)
            removeCouponInfo(database, pushId, infoId)
            removeCouponGiftInfo(database, pushId, infoId)
            removeReadState(database, pushId, infoId)
        }
    }

    /**
     * Empties all nine tables but keeps the schema, so the database remains usable afterwards.
     */
    fun removeAllPush() {
        LogUtil.a(TAG, "removeAllPush")
        synchronized(lock) {
            database.delete("main", null, null)
            database.delete("message", null, null)
            database.delete("gift_info", null, null)
            database.delete("thanks_info", null, null)
            database.delete("onedari_info", null, null)
            database.delete("sorry_info", null, null)
            database.delete("read_state", null, null)
            database.delete("coupon_info", null, null)
            database.delete("coupon_gift_info", null, null)
        }
    }

    /**
     * Collects header rows whose timeStamp is below the cut-off, newest first; removeOldPush uses
     * the pairs to delete every related table row.
     */
    private fun queryMainOlderThan(db: SQLiteDatabase, baseMilliTime: Long): MutableList<KPPDto> {
        val dtos: MutableList<KPPDto> = ArrayList()
        val cursor = db.query("main",
                null,
                "timeStamp<?",
                arrayOf(baseMilliTime.toString()),
                null, null, "timeStamp desc"
        )
        cursor.use {
            while (it.moveToNext()) {
                dtos.add(readMainDto(it))
            }
        }
        return dtos
    }

    /**
     * Deletes pushes whose header timeStamp is more than 31 days before the current time, together
     * with every section row stored under the same pair.
     */
    fun removeOldPush() {
        LogUtil.a(TAG, "removeOldPush")
        synchronized(lock) {
            val baseTime = System.currentTimeMillis()
            val expirationTime: Long = 60L * 60 * 24 * 31 * 1000 // 2,678,400,000
            // Example: with the current time at 3,000,000,000 ms, limitTime is 321,600,000, and a
            // row with timeStamp 300,000,000 is removed while one at 400,000,000 stays.
            val limitTime = baseTime - expirationTime
    
            // Expiry is judged by timeStamp, not receiveTime, so rows refreshed through
            // updateTimeStamps survive longer.
            val tmpDtos = queryMainOlderThan(database, limitTime)
            if (tmpDtos.isEmpty()) {
                return
            }
    
            // The rows are deleted pair by pair, using the keys collected before any deletion, so
            // the main rows removed here do not disturb the list being looped over.
            for (tmpDto in tmpDtos) {
                LogUtil.a(TAG, "remove: pushId=" + tmpDto.pushId + ", infoId=" + tmpDto.infoId)
                removeMain(database, tmpDto.pushId, tmpDto.infoId)
                removeMessage(database, tmpDto.pushId, tmpDto.infoId)
                removeGiftInfo(database, tmpDto.pushId, tmpDto.infoId)
                removeThanksInfo(database, tmpDto.pushId, tmpDto.infoId)
                removeOnedariInfo(database, tmpDto.pushId, tmpDto.infoId)
                removeSorryInfo(database, tmpDto.pushId, tmpDto.infoId)
                removeCouponInfo(database, tmpDto.pushId, tmpDto.infoId)
                removeCouponGiftInfo(database, tmpDto.pushId, tmpDto.infoId)
                removeReadState(database, tmpDto.pushId, tmpDto.infoId)
            }
        }
    }

    /**
     * Gives every listed pushId the current time on its newest header row. A null or empty list
     * does nothing, and each id takes the lock separately inside updateTimeStampByPushId.
     */
    fun updateTimeStamps(pushIds: List<String>?) {
        if (pushIds == null || pushIds.isEmpty()) {
            return
        }

        for(pushId in pushIds) {
            updateTimeStampByPushId(pushId, System.currentTimeMillis())
        }
    }

    /**
     * Returns the first header row with this opoId, in whatever order SQLite returns it, or null
     * when none matches. The cursor is closed by use.
     */
    private fun queryMainByOpoId(db: SQLiteDatabase, opoId: String?): KPPDto? {
        val cursor = db.query("main", null,
            "opoId=?", arrayOf(opoId), null, null, null) ?: return null

        return cursor.use {
            if (it.moveToFirst())
                readMainDto(it)
            else
                null
        }
    }
}

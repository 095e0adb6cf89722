/*
 * Keeps server-sent messages in a local SQLite table so the info screen can list them and
 * remember, per device, which were read and which are new. parse turns an XML response with root
 * "items" into a MessageDataDto. That DTO answers the InfoFragment.InfoItem calls, and its
 * markRead and markOld go through the MessageDataDao singleton. The DAO opens one writable
 * database through its nested helper on the first getInstance call and reuses it after that. All
 * its writes share a static lock, while its queries run without it. save, markRead and markOld
 * each update rows by messageId first and insert only when no row changed.
 */
package com.lanretix.dezilla.http.kompas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.lanretix.dezilla.activity.InfoFragment;
import com.lanretix.dezilla.common.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

/**
 * Holds only static members and nested types; being abstract, it is never instantiated itself.
 */
public abstract class MessageData {
    /**
     * Reads the whole response with Simple XML into one MessageDataDto. Any exception from read,
     * such as malformed XML or a missing required messageId element, is logged and turned into
     * null, so callers must check the result for null.
     */
    public static MessageDataDto parse(String response){
        try {
            Persister persister = new Persister();
            return persister.read(MessageDataDto.class, response);
        } catch (Exception e) {
            LogUtil.k("MessageData", e);
            return null;
        }
    }

    /**
     * strict = false lets unknown elements in the response be skipped instead of failing the read;
     * of the mapped elements only messageId is required.
     */
    @Root(strict = false, name = "items")
    public static class MessageDataDto implements InfoFragment.InfoItem {
        @Element(name = "messageId")
        public String mMessageId;

        @Element(name = "subject", required = false)
        public String mSubject;

        @Element(name = "content", required = false)
        public String mContent;

        @Element(name = "buttonTitle", required = false)
        public String mButtonTitle;

        /**
         * Raw flag text; only the exact value "0" hides the message, see isAlwaysShow. It is
         * private, but the DAO nested in the same top-level class reads and writes it directly.
         */
        @Element(name = "alwaysShow", required = false)
        private String mAlwaysShow;

        /**
         * Not mapped from XML, so a freshly parsed DTO always carries "1"; only rows read back
         * from the database can hold another value.
         */
        public String mCloudDispFlg = "1";

        @Element(name = "jumpUrl", required = false)
        public String mJumpUrl;

        /**
         * Display date in epoch milliseconds. It stays 0 until refresh, update or a database read
         * sets it, and putContent stores the current time instead of a value that is not positive.
         */
        public long mDate;

        /**
         * Local state, not taken from the XML: a parsed message starts unread and new, and the
         * ALREADY_READ and IS_NEW columns store these flags as 1 or 0.
         */
        public boolean mAlreadyRead = false;

        public boolean mIsNew = true;

        private static final String ALWAYS_SHOW_DISMISS = "0";
        private static final String ALWAYS_SHOW_SHOW = "1";
        private static final String TABLE_NAME = "MESS";

        /**
         * Presets the flag to show, so when the alwaysShow element is missing from the parsed XML
         * the message counts as always shown.
         */
        public MessageDataDto() {
            mAlwaysShow = ALWAYS_SHOW_SHOW;
        }

        @Override
        public void markRead(Context c) {
            mAlreadyRead = true;
            MessageDataDao.getInstance(c).markRead(this);
        }

        @Override
        public void markOld(Context c) {
            MessageDataDao.getInstance(c).markOld(this);
        }

        @Override
        public String getSubject(Context c) {
            return mSubject;
        }

        @Override
        public boolean isRead(Context c) {
            return mAlreadyRead;
        }

        @Override
        public boolean isNew(Context c) {
            return mIsNew;
        }

        @Override
        public long getDate() {
            return mDate;
        }

        @Override
        public String getInfoID() {
            return TABLE_NAME + "_" + mMessageId;
        }

        /**
         * True for anything but the exact string "0". A "1", a null (as in rows stored before the
         * alwaysShow column existed) or any other text all count as show.
         */
        public boolean isAlwaysShow() {
            return !TextUtils.equals(mAlwaysShow, ALWAYS_SHOW_DISMISS);
        }

        /**
         * Copies the locally kept new and read state and the date from a stored copy onto this
         * DTO, e.g. a freshly parsed one, so a following save does not reset them to the parse
         * defaults.
         */
        public void update(@NonNull MessageDataDto existData ) {
            mIsNew = existData.mIsNew;
            mAlreadyRead = existData.mAlreadyRead;
            mDate = existData.mDate;
        }

        /**
         * Resets the message to new and unread and stamps it with the current time, so after a
         * save it sorts first in getAll and getUnread and stays clear of removeOld for another 31
         * days.
         */
        public void refresh() {
            LogUtil.a("MessageData", "refresh: ");
            mIsNew = true;
            mAlreadyRead = false;
            mDate = System.currentTimeMillis();
        }
    }

    /**
     * Singleton data access for the message_data table; every method uses the one database opened
     * in the constructor.
     */
    public static class MessageDataDao {

        /**
         * Created lazily in getInstance and never cleared, so the database stays open for the life
         * of the process.
         */
        private static MessageDataDao instance;
        /**
         * Serialises this DAO's writes (markOld, markRead, save and the remove methods); the query
         * methods do not take it.
         */
        private static final Object lock = new Object();
        private SQLiteDatabase database;

        // シンングルトンなので、直接インスタンス化させない
        private MessageDataDao(Context context) {
            // getWritableDatabase creates or upgrades the file through the helper's onCreate or
            // onUpgrade on first open, so constructing the DAO can do disk work.
            MessageDataDatabaseHelper helper = new MessageDataDatabaseHelper(context);
            database = helper.getWritableDatabase();

        }

        /** インスタンス取得 */
        public synchronized static MessageDataDao getInstance(Context context) {
            if (instance == null) {
                instance = new MessageDataDao(context);
            }
            return instance;
        }

        /**
         * Returns the row with the latest DISP_DATE among those with this messageId, or null when
         * none matches or the cursor is null; the finally block closes the cursor in every case.
         */
        public MessageDataDto findByMessageId(String messageId) {
            final Cursor cursor = database.query(MessageDataDatabaseHelper.NOTICE_DATA_TABLE, null,
                    MessageDataDatabaseHelper.MESSAGE_ID + "= ?", new String[] { messageId }, null, null,
                    MessageDataDatabaseHelper.DISP_DATE + " desc");
            if (cursor != null) {
                MessageDataDto dto = null;
                try {
                    // On a fresh cursor moveToNext lands on the first row, which is the newest
                    // because of the desc order; any further rows with the same id are ignored.
                    if (cursor.moveToNext()) {
                        dto = new MessageDataDto();
                        dto.mMessageId = cursor.getString(cursor.getColumnIndex(MessageDataDatabaseHelper.MESSAGE_ID));
                        dto.mSubject = cursor.getString(cursor.getColumnIndex(MessageDataDatabaseHelper.SUBJECT));
                        dto.mContent = cursor.getString(cursor.getColumnIndex(MessageDataDatabaseHelper.CONTENT));
                        dto.mButtonTitle = cursor.getString(
                                cursor.getColumnIndex(MessageDataDatabaseHelper.BUTTON_TITLE));
                        dto.mCloudDispFlg = cursor.getString(
                                cursor.getColumnIndex(MessageDataDatabaseHelper.CLOUD_DISP_FLG));
                        dto.mJumpUrl = cursor.getString(cursor.getColumnIndex(MessageDataDatabaseHelper.JUMP_URL));
                        dto.mDate = cursor.getLong(cursor.getColumnIndex(MessageDataDatabaseHelper.DISP_DATE));
                        // Flags are stored as INTEGER, and only a stored 1 reads as true.
                        dto.mAlreadyRead = (cursor.getInt(
                                cursor.getColumnIndex(MessageDataDatabaseHelper.ALREADY_READ)) == 1);
                        dto.mIsNew = (cursor.getInt(cursor.getColumnIndex(MessageDataDatabaseHelper.IS_NEW)) == 1);
                        // Overwrites the constructor's "1" with the stored text, which can be null
                        // for rows from before the column was added; isAlwaysShow then treats it
                        // as shown.
                        dto.mAlwaysShow = cursor.getString(cursor.getColumnIndex(MessageDataDatabaseHelper.ALWAYS_SHOW));
                    }
                } finally {
                    cursor.close();
                }
                // dto is still null here when the query found no row.
                return dto;
            } else {
                return null;
            }
        }

        /**
         * Loads the rows newest DISP_DATE first and builds each DTO the same way as
         * findByMessageId. The list is never null; it is empty when the table is empty or the
         * cursor is null.
         */
        public List<MessageDataDto> getAll() {
            // _ID is an INTEGER PRIMARY KEY, which SQLite fills with positive rowids on insert, so
            // in effect this filter selects every row.
            String whereClause = MessageDataDatabaseHelper.ID + ">= ?";

            String orderBy = MessageDataDatabaseHelper.DISP_DATE + " desc";

            String[] whereArgs = { "0" };

            final Cursor cursor = database.query(MessageDataDatabaseHelper.NOTICE_DATA_TABLE, null, whereClause,
                    whereArgs, null, null, orderBy);

            final List<MessageDataDto> messageDataList = new ArrayList<>();

            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        MessageDataDto dto = new MessageDataDto();
                        dto.mMessageId = cursor.getString(cursor.getColumnIndex(MessageDataDatabaseHelper.MESSAGE_ID));
                        dto.mSubject = cursor.getString(cursor.getColumnIndex(MessageDataDatabaseHelper.SUBJECT));
                        dto.mContent = cursor.getString(cursor.getColumnIndex(MessageDataDatabaseHelper.CONTENT));
                        dto.mButtonTitle = cursor.getString(
                                cursor.getColumnIndex(MessageDataDatabaseHelper.BUTTON_TITLE));
                        dto.mCloudDispFlg = cursor.getString(
                                cursor.getColumnIndex(MessageDataDatabaseHelper.CLOUD_DISP_FLG));
                        dto.mJumpUrl = cursor.getString(cursor.getColumnIndex(MessageDataDatabaseHelper.JUMP_URL));
                        dto.mDate = cursor.getLong(cursor.getColumnIndex(MessageDataDatabaseHelper.DISP_DATE));
                        dto.mAlreadyRead = (cursor.getInt(
                                cursor.getColumnIndex(MessageDataDatabaseHelper.ALREADY_READ)) == 1);
                        dto.mIsNew = (cursor.getInt(cursor.getColumnIndex(MessageDataDatabaseHelper.IS_NEW)) == 1);
                        dto.mAlwaysShow = cursor.getString(cursor.getColumnIndex(MessageDataDatabaseHelper.ALWAYS_SHOW));
                        messageDataList.add(dto);
                    }
                } finally {
                    cursor.close();
                }

                return messageDataList;
            } else {
                return messageDataList;
            }
        }

        /**
         * 未読メッセージを取出す
         * */
        public List<MessageDataDto> getUnread() {
            // Both arguments are "0" and bind in order: the first to the _ID lower bound, the
            // second to ALREADY_READ. A message therefore leaves this list once markRead has
            // stored 1.
            String whereClauses = MessageDataDatabaseHelper.ID + ">= ? AND " + MessageDataDatabaseHelper.ALREADY_READ+ "= ?";

            String orderBy = MessageDataDatabaseHelper.DISP_DATE + " desc";

            String[] whereArgs = { "0", "0" };

            final Cursor cursor = database.query(MessageDataDatabaseHelper.NOTICE_DATA_TABLE, null, whereClauses,
                    whereArgs, null, null, orderBy);

            final List<MessageDataDto> messageDataList = new ArrayList<>();

            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        MessageDataDto dto = new MessageDataDto();
                        dto.mMessageId = cursor.getString(cursor.getColumnIndex(MessageDataDatabaseHelper.MESSAGE_ID));
                        dto.mSubject = cursor.getString(cursor.getColumnIndex(MessageDataDatabaseHelper.SUBJECT));
                        dto.mContent = cursor.getString(cursor.getColumnIndex(MessageDataDatabaseHelper.CONTENT));
                        dto.mButtonTitle = cursor.getString(
                                cursor.getColumnIndex(MessageDataDatabaseHelper.BUTTON_TITLE));
                        dto.mCloudDispFlg = cursor.getString(
                                cursor.getColumnIndex(MessageDataDatabaseHelper.CLOUD_DISP_FLG));
                        dto.mJumpUrl = cursor.getString(cursor.getColumnIndex(MessageDataDatabaseHelper.JUMP_URL));
                        dto.mDate = cursor.getLong(cursor.getColumnIndex(MessageDataDatabaseHelper.DISP_DATE));
                        dto.mAlreadyRead = (cursor.getInt(
                                cursor.getColumnIndex(MessageDataDatabaseHelper.ALREADY_READ)) == 1);
                        dto.mIsNew = (cursor.getInt(cursor.getColumnIndex(MessageDataDatabaseHelper.IS_NEW)) == 1);
                        dto.mAlwaysShow = cursor.getString(cursor.getColumnIndex(MessageDataDatabaseHelper.ALWAYS_SHOW));
                        messageDataList.add(dto);
                    }
                } finally {
                    cursor.close();
                }

                return messageDataList;
            } else {
                return messageDataList;
            }
        }

        /**
         * Clears IS_NEW for every row with this messageId and always returns true. When no row
         * matched, the item is inserted instead, with its own content, its read flag and IS_NEW
         * already 0, so either way the message ends up stored as old.
         */
        public boolean markOld(MessageDataDto messageDataItem) {
            synchronized (lock) {
                // isNewを0にセット
                String whereClauses = MessageDataDatabaseHelper.MESSAGE_ID + "=?";

                String[] whereArgs = {messageDataItem.mMessageId};

                // 更新内容をValuesに設定
                ContentValues contentValues = new ContentValues();
                // Only IS_NEW goes into the first update, so the stored content and read flag are
                // left as they are.
                contentValues.put(MessageDataDatabaseHelper.IS_NEW, 0);
                // 更新
                int updated = database.update(MessageDataDatabaseHelper.NOTICE_DATA_TABLE, contentValues, whereClauses,
                        whereArgs);
                if (updated <= 0) {
                    // if updating failed, then put it.
                    putContent(contentValues, messageDataItem);
                    // putContent leaves out the read flag, so it is added here; IS_NEW was put
                    // before the update and stays 0 in the inserted row.
                    contentValues.put(MessageDataDatabaseHelper.ALREADY_READ, messageDataItem.mAlreadyRead ? 1 : 0);
                    database.insert(MessageDataDatabaseHelper.NOTICE_DATA_TABLE, null, contentValues);
                }
            }

            return true;
        }

        /**
         * A null where clause deletes every row; the count is only logged.
         */
        public void removeAll() {
            synchronized (lock) {
                int deleteNum = database.delete(MessageDataDatabaseHelper.NOTICE_DATA_TABLE, null, null);
                LogUtil.a("MessageData", "removeAllData: num=" + deleteNum);
            }
        }

        /**
         * A null item is ignored; otherwise every row sharing its messageId is deleted.
         */
        public void remove(MessageDataDto messageDataItem) {
            if (messageDataItem == null) {
                return;
            }
            removeByMessageId(messageDataItem.mMessageId);
        }

        public void removeByMessageId(String messageId) {
            synchronized (lock) {
                int deleteNum = database.delete(MessageDataDatabaseHelper.NOTICE_DATA_TABLE,
                        MessageDataDatabaseHelper.MESSAGE_ID + "= ?", new String[] {messageId});
                LogUtil.a("MessageData", "removeAllData: num=" + deleteNum);
            }
        }

        /**
         * Deletes rows whose DISP_DATE is older than now minus 2678400000 ms, which is 31 ×
         * 86,400,000 ms, i.e. 31 days. With now at 3,000,000,000,000 the cutoff is
         * 2,997,321,600,000. Read state and alwaysShow do not matter here.
         */
        public void removeOld() {
            synchronized (lock) {
                int deleteNum = database.delete(MessageDataDatabaseHelper.NOTICE_DATA_TABLE,
                        MessageDataDatabaseHelper.DISP_DATE + "< ?",
                        new String[] { String.valueOf(System.currentTimeMillis() - 2678400000L) });
                LogUtil.a("MessageData", "removeOldData: num=" + deleteNum);
            }
        }

        // 既読
        public boolean markRead(MessageDataDto messageDataItem) {
            synchronized (lock) {
                String whereClauses = MessageDataDatabaseHelper.MESSAGE_ID + "=?";

                String[] whereArgs = { messageDataItem.mMessageId };

                // 更新内容をValuesに設定
                ContentValues contentValues = new ContentValues();

                // 既読フラグを1にセット
                contentValues.put(MessageDataDatabaseHelper.ALREADY_READ, 1);

                // 新着フラグを0にセット
                contentValues.put(MessageDataDatabaseHelper.IS_NEW, 0);

                // 更新
                int updated = database.update(MessageDataDatabaseHelper.NOTICE_DATA_TABLE, contentValues, whereClauses,
                        whereArgs);
                // No matching row: contentValues already holds ALREADY_READ 1 and IS_NEW 0, and
                // putContent adds the content columns, so the inserted row is read and old.
                if (updated <= 0) {
                    // if updating failed, then put it.
                    putContent(contentValues, messageDataItem);
                    database.insert(MessageDataDatabaseHelper.NOTICE_DATA_TABLE, null, contentValues);
                }
            }

            return true;
        }

        /**
         * Fills every content column used by the insert paths but neither ALREADY_READ nor IS_NEW,
         * which each caller sets itself. A DTO with mDate 0, such as one just parsed, is stored
         * with the current time, so this path never writes a DISP_DATE of 0.
         */
        private static void putContent(ContentValues values, MessageDataDto item) {
            values.put(MessageDataDatabaseHelper.MESSAGE_ID, item.mMessageId);
            values.put(MessageDataDatabaseHelper.SUBJECT, item.mSubject);
            values.put(MessageDataDatabaseHelper.CONTENT, item.mContent);
            values.put(MessageDataDatabaseHelper.BUTTON_TITLE, item.mButtonTitle);
            values.put(MessageDataDatabaseHelper.CLOUD_DISP_FLG, item.mCloudDispFlg);
            values.put(MessageDataDatabaseHelper.JUMP_URL, item.mJumpUrl);
            values.put(MessageDataDatabaseHelper.DISP_DATE,
                    (item.mDate > 0) ? item.mDate : System.currentTimeMillis());
            values.put(MessageDataDatabaseHelper.ALWAYS_SHOW, item.mAlwaysShow);
        }

        // 保存
        public boolean save(MessageDataDto messageDataItem) {
            synchronized (lock) {
                if (messageDataItem != null) {
                    // 保存
                    String whereClauses = MessageDataDatabaseHelper.MESSAGE_ID + "=?";
                    String[] whereArgs = { messageDataItem.mMessageId };

                    // 更新内容をValuesに設定
                    ContentValues contentValues = new ContentValues();

                    putContent(contentValues, messageDataItem);

                    contentValues.put(MessageDataDatabaseHelper.ALREADY_READ, messageDataItem.mAlreadyRead ? 1 : 0);

                    contentValues.put(MessageDataDatabaseHelper.IS_NEW, messageDataItem.mIsNew ? 1 : 0);

                    // 既にあるかどうかで更新か挿入か決定
                    final int updated = database.update(MessageDataDatabaseHelper.NOTICE_DATA_TABLE, contentValues,
                            whereClauses, whereArgs);
                    if (updated <= 0) {
                        // if updating failed, then put it.
                        database.insert(MessageDataDatabaseHelper.NOTICE_DATA_TABLE, null, contentValues);
                    }

                }
            }

            return true;
        }

        /**
         * Owns the schema of message_data_list.db; SQLiteOpenHelper calls onCreate for a new file
         * and onUpgrade when the stored version is below 2.
         */
        private static class MessageDataDatabaseHelper extends SQLiteOpenHelper {

            private static final String MESSAGE_DATA_LIST_DATABASE_NAME = "message_data_list.db";

            private static final String NOTICE_DATA_TABLE = "message_data";

            private static final int MESSAGE_DATA_LIST_DATABASE_VERSION_1 = 1;
            /**
             * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs;
             * onUpgrade decides which paths keep the data.
             */
            private static final int MESSAGE_DATA_LIST_DATABASE_VERSION = 2;

            /**
             * The BaseColumns _ID, declared INTEGER PRIMARY KEY, which getAll and getUnread filter
             * on.
             */
            private static final String ID = BaseColumns._ID;

            private static final String MESSAGE_ID = "messageId"; // お知らせID

            private static final String SUBJECT = "subject"; // おしらせ件名

            private static final String CONTENT = "content"; // おしらせ内容

            private static final String BUTTON_TITLE = "buttonTitle"; // ボタン名

            private static final String ALWAYS_SHOW = "alwaysShow"; // 新着お知らせを表示する

            private static final String JUMP_URL = "jumpUrl";

            private static final String CLOUD_DISP_FLG = "cloudDisplayFlg";

            private static final String DISP_DATE = "dispDate"; // お知らせ表示日

            private static final String ALREADY_READ = "alreadyRead";
            private static final String IS_NEW = "isNew";

            public MessageDataDatabaseHelper(Context context) {
                super(context, MESSAGE_DATA_LIST_DATABASE_NAME, null, MESSAGE_DATA_LIST_DATABASE_VERSION);
            }

            /**
             * Builds the version 2 table in one transaction. alwaysShow is already included, so a
             * fresh install never goes through upgradeToVersion2.
             */
            @Override
            public void onCreate(SQLiteDatabase db) {

                db.beginTransaction();
                try {
                    String sql = "CREATE TABLE message_data ("
                            + ID + " INTEGER PRIMARY KEY,"
                            + MESSAGE_ID + " TEXT,"
                            + SUBJECT + " TEXT,"
                            + CONTENT + " TEXT,"
                            + BUTTON_TITLE + " TEXT,"
                            + CLOUD_DISP_FLG + " TEXT,"
                            + JUMP_URL + " TEXT,"
                            + DISP_DATE + " LONGER,"
                            + ALREADY_READ + " INTEGER,"
                            + IS_NEW + " INTEGER,"
                            + ALWAYS_SHOW + " TEXT)";
                    db.execSQL(sql);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }

            /**
             * From version 1 it only adds the alwaysShow column and keeps all rows, e.g. going
             * from 1 to 2 ends at the early return. Any other version pair drops message_data and
             * recreates it empty through onCreate.
             */
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
                if (oldVer == MESSAGE_DATA_LIST_DATABASE_VERSION_1) {
                    upgradeToVersion2(db);
                    // Treats the data as version 2 from here on, so the check below returns when
                    // the target is 2 and the table that was just altered is not dropped.
                    oldVer = MESSAGE_DATA_LIST_DATABASE_VERSION;
                }

                if (oldVer == newVer) {
                    return;
                }

                db.beginTransaction();
                try {
                    db.execSQL("DROP TABLE IF EXISTS " + NOTICE_DATA_TABLE + ";");
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    LogUtil.d("MessageData", e.toString(), e);
                } finally {
                    db.endTransaction();
                }
                // The table is built anew, so every stored message is gone after this path.
                onCreate(db);
            }

            /**
             * Adds alwaysShow as a nullable TEXT column, and old rows get NULL, which isAlwaysShow
             * reads as shown. An error is logged and swallowed, and the transaction then rolls
             * back because it was never marked successful.
             */
            private void upgradeToVersion2(SQLiteDatabase db) {
                LogUtil.a("MessageData", "upgradeToVersion2()");
                db.beginTransaction();
                try {
                    String sql = "ALTER TABLE message_data ADD COLUMN alwaysShow TEXT;";
                    db.execSQL(sql);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    LogUtil.d("MessageData", "upgradeToVersion2", e);
                } finally {
                    db.endTransaction();
                }
            }
        }
    }
}

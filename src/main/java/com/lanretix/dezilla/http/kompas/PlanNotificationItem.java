/*
 * Stores plan notifications parsed from XML in a local SQLite table and decides whether each one
 * should be shown. parse reads an "item" document into a PlanNotificationItemDto, whose optional
 * notificationHtml element nests into Html. isShow and hasPeriod check the item against a
 * PlanNotificationResponse, a plan code and the current time. Read and new state live on the DTO
 * and are stored by the PlanNotificationItemDao singleton, keyed by notificationXml. Its writes
 * share one static lock, and markRead and markOld fall back to save when no stored row matches.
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

/**
 * Only a namespace for the nested DTO, the DAO and parse; being abstract, it is never
 * instantiated.
 */
public abstract class PlanNotificationItem {
    /**
     * Non-strict root, so unknown elements are skipped. Since every element is optional, an empty
     * item still parses into a DTO with null fields.
     */
    @Root(name = "item", strict = false)
    public static class PlanNotificationItemDto implements InfoFragment.InfoItem {
        /**
         * Both period strings must parse with this pattern, using 24-hour time; a value that does
         * not parse makes hasPeriod false.
         */
        private static final String DATETIME_FORMAT = "yyyy/MM/dd HH:mm:ss";

        @Element(name = "version", required = false)
        public String mVersion;

        /**
         * Serves as this item's key: getInfoID returns it, and the DAO finds, updates and matches
         * rows by it, as isShow does with the response entries.
         */
        @Element(name = "notificationXml", required = false)
        public String mNotificationXml;

        @Element(name = "subject", required = false)
        public String mSubject;

        /**
         * Text flag: the exact value "1" keeps the notification bar shown even after the item is
         * read, see isPlanNotificationBarDispFlag.
         */
        @Element(name = "notificationTapBarFlag", required = false)
        public String mNotificationTapBarFlag;

        /**
         * Kept as raw text and parsed only in hasPeriod, so a malformed value is stored as is and
         * only fails the period check later.
         */
        @Element(name = "notificationStart", required = false)
        public String mNotificationStart;

        @Element(name = "notificationEnd", required = false)
        public String mNotificationEnd;

        /**
         * Nested element mapped to Html. It is null when the element is absent, and save then
         * leaves the html columns out.
         */
        @Element(name = "notificationHtml", required = false)
        public Html mNotificationHtml;

        /**
         * Local fields not read from XML: the display time in epoch ms (0 until stored or loaded),
         * then the read and new flags, which start false and true.
         */
        public long mDate;

        public boolean mAlreadyRead = false;

        public boolean mIsNew = true;

        @Override
        public long getDate() {
            return mDate;
        }

        @Override
        public String getInfoID() {
            // Returns notificationXml unchanged, so it is null when the element was missing.
            return mNotificationXml;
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
        public void markRead(Context c) {
            mAlreadyRead = true;
            PlanNotificationItemDao.getInstance(c).markRead(this);
        }

        @Override
        public boolean isNew(Context c) {
            return mIsNew;
        }

        @Override
        public void markOld(Context c) {
            PlanNotificationItemDao.getInstance(c).markOld(this);
        }

        /**
         * Holds the children of notificationHtml. The DAO flattens them into the htmlContent,
         * htmlButtonTitle and htmlJumpUrl columns, and readRow always rebuilds a non-null
         * instance.
         */
        public static class Html {
            @Element(name = "content", required = false)
            public String mContent;

            @Element(name = "buttonTitle", required = false)
            public String mButtonTitle;

            @Element(name = "jumpUrl", required = false)
            public String mJumpUrl;
        }

        /**
         * True when the tap bar flag is exactly "1" or the item is still unread. For example, flag
         * "0" on a read item gives false, and flag null on an unread item gives true.
         */
        public boolean isPlanNotificationBarDispFlag(Context c) {
            return TextUtils.equals(mNotificationTapBarFlag, "1") || ! isRead(c);
        }

        /**
         * Finds the first entry in the response's list whose notificationXml equals this item's.
         * The item is shown only if now lies within its period and that entry accepts the plan
         * code and the OS version. A null list or no matching entry gives false, and
         * TextUtils.equals also matches two nulls.
         */
        public boolean isShow(PlanNotificationResponse planNotificationItemResponse, String planCode) {
            Date now = new Date();
            List<PlanNotificationResponse.NotificationData> planNotificationList = planNotificationItemResponse.planNotificationList;
            if(planNotificationList != null) {
                // only the first entry with the same notificationXml is evaluated
                for (PlanNotificationResponse.NotificationData planNotification : planNotificationList) {
                    if(TextUtils.equals(planNotification.notificationXml, mNotificationXml)) {
                        // && short-circuits, so the period is checked first and the entry's own
                        // checks run only while the earlier ones pass.
                        return hasPeriod(now) &&
                                planNotification.matchesPlanCode(planCode) &&
                                planNotification.isOsVersionInRange();
                    }
                }
            }
            return false;
        }

        /**
         * Checks start <= date <= end with both bounds inclusive, so a date equal to start or end
         * counts as inside. Both strings are parsed with DATETIME_FORMAT in the device's default
         * time zone. A null or unparsable value throws inside the try, and the method logs it and
         * returns false.
         */
        public boolean hasPeriod(@NonNull Date date) {
            try {
                DateFormat df = new SimpleDateFormat(DATETIME_FORMAT, Locale.JAPAN);
                Date start = df.parse(mNotificationStart);
                Date end = df.parse(mNotificationEnd);
                return start != null && end != null && !date.before(start) && !date.after(end);
            }catch (Exception e) {
                LogUtil.k("PlanNotificationItemResponse", e);
                return false;
            }
        }
    }

    /**
     * Reads the response into one DTO. Malformed XML or a null response makes read throw, which is
     * logged and turned into null, so callers must check for null.
     */
    public static PlanNotificationItemDto parse(String response) {
        try {
            Persister persister = new Persister();
            return persister.read(PlanNotificationItemDto.class, response);
        } catch (Exception e) {
            LogUtil.k("PlanNotificationItemResponse", e);
            return null;
        }
    }

    /**
     * Singleton over plan_notification_item; writes run under lock, reads do not.
     */
    public static class PlanNotificationItemDao {

        private static PlanNotificationItemDao instance;
        private static final Object lock = new Object();
        private SQLiteDatabase database;

        // シンングルトンなので、直接インスタンス化させない
        private PlanNotificationItemDao(Context context) {
            PlanNotificationItemDatabaseHelper helper = new PlanNotificationItemDatabaseHelper(context);
            database = helper.getWritableDatabase();
        }

        /** インスタンス取得 */
        public synchronized static PlanNotificationItemDao getInstance(Context context) {
            if (instance == null) {
                instance = new PlanNotificationItemDao(context.getApplicationContext());
            }
            return instance;
        }

        /**
         * Returns the newest-DISP_DATE row with this notificationXml, or null when there is none.
         * The return inside try still runs finally, so the cursor is always closed.
         */
        public PlanNotificationItemDto findByNotificationXml(String notificationXml) {
            final Cursor cursor = database.query(
                    PlanNotificationItemDatabaseHelper.PLAN_NOTIFICATION_ITEM_TABLE, null,
                    PlanNotificationItemDatabaseHelper.NOTIFICATION_XML + " = ?",
                    new String[] { notificationXml },
                    null, null,
                    PlanNotificationItemDatabaseHelper.DISP_DATE + " desc"
            );
            if (cursor != null) {
                try {
                    if (cursor.moveToNext()) {
                        // Only the first, newest row is read; others with the same key are
                        // ignored.
                        return readRow(cursor);
                    }
                } finally {
                    cursor.close();
                }
            }

            return null;
        }

        public List<PlanNotificationItemDto> getAll() {
            // SQLite assigns positive rowids to _ID, so this selects every row. The list is
            // ordered newest first and is empty, never null, when nothing is found.
            String whereClause = PlanNotificationItemDatabaseHelper.ID + ">= ?";

            String orderBy = PlanNotificationItemDatabaseHelper.DISP_DATE + " desc";

            String[] whereArgs = {"0"};

            final Cursor cursor = database.query(PlanNotificationItemDatabaseHelper.PLAN_NOTIFICATION_ITEM_TABLE, null, whereClause, whereArgs, null, null, orderBy);

            final List<PlanNotificationItemDto> list = new ArrayList<>();

            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        list.add(readRow(cursor));
                    }
                } finally {
                    cursor.close();
                }
            }
            return list;
        }

        /**
         * Maps the cursor's current row to a DTO, so the caller must have positioned the cursor
         * first. Html is always created, even when its three columns are NULL, and only a stored 1
         * becomes a true flag.
         */
        private PlanNotificationItemDto readRow(Cursor cursor) {
            PlanNotificationItemDto dto = new PlanNotificationItemDto();
            dto.mVersion = cursor.getString(cursor.getColumnIndex(PlanNotificationItemDatabaseHelper.VERSION));
            dto.mNotificationXml = cursor.getString(cursor.getColumnIndex(PlanNotificationItemDatabaseHelper.NOTIFICATION_XML));
            dto.mSubject = cursor.getString(cursor.getColumnIndex(PlanNotificationItemDatabaseHelper.SUBJECT));
            dto.mNotificationTapBarFlag = cursor.getString(cursor.getColumnIndex(PlanNotificationItemDatabaseHelper.NOTIFICATION_TAP_BAR_FLAG));
            dto.mNotificationStart = cursor.getString(cursor.getColumnIndex(PlanNotificationItemDatabaseHelper.NOTIFICATION_START));
            dto.mNotificationEnd = cursor.getString(cursor.getColumnIndex(PlanNotificationItemDatabaseHelper.NOTIFICATION_END));
            PlanNotificationItemDto.Html htmlDto = new PlanNotificationItemDto.Html();
            htmlDto.mContent = cursor.getString(cursor.getColumnIndex(PlanNotificationItemDatabaseHelper.HTML_CONTENT));
            htmlDto.mButtonTitle = cursor.getString(cursor.getColumnIndex(PlanNotificationItemDatabaseHelper.HTML_BUTTON_TITLE));
            htmlDto.mJumpUrl = cursor.getString(cursor.getColumnIndex(PlanNotificationItemDatabaseHelper.HTML_JUMP_URL));
            dto.mNotificationHtml = htmlDto;
            dto.mDate = cursor.getLong(cursor.getColumnIndex(PlanNotificationItemDatabaseHelper.DISP_DATE));
            dto.mAlreadyRead = (cursor.getInt(cursor.getColumnIndex(PlanNotificationItemDatabaseHelper.ALREADY_READ)) == 1);
            dto.mIsNew = (cursor.getInt(cursor.getColumnIndex(PlanNotificationItemDatabaseHelper.IS_NEW)) == 1);
            return dto;
        }

        /**
         * Sets IS_NEW to 0 for all rows with this notificationXml and returns true. If none
         * matched, save first inserts the item with its own flags, and the update is then repeated
         * so the new row ends with IS_NEW 0. save takes the same lock again, which Java's
         * reentrant monitors allow.
         */
        public boolean markOld(PlanNotificationItemDto planNotificationItem) {
            synchronized (lock) {
                // isNewを0にセット
                String whereClauses = PlanNotificationItemDatabaseHelper.NOTIFICATION_XML + "=?";

                String[] whereArgs = {planNotificationItem.mNotificationXml};

                // 更新内容をValuesに設定
                ContentValues contentValues = new ContentValues();
                // The first update writes only IS_NEW, leaving the content and the read flag
                // untouched.
                contentValues.put(PlanNotificationItemDatabaseHelper.IS_NEW, 0);
                // 更新
                int updated = database.update(PlanNotificationItemDatabaseHelper.PLAN_NOTIFICATION_ITEM_TABLE, contentValues, whereClauses, whereArgs);
                if (updated <= 0) {
                    // if updating failed, then put it.
                    save(planNotificationItem);
                    // Repeated because save copied the item's own mIsNew, which may still be true.
                    database.update(PlanNotificationItemDatabaseHelper.PLAN_NOTIFICATION_ITEM_TABLE, contentValues, whereClauses, whereArgs);
                }
            }

            return true;
        }

        /**
         * Deletes rows whose DISP_DATE lies more than 2678400000 ms (31 days) before now,
         * regardless of read state or notification period.
         */
        public void removeOld() {
            synchronized (lock) {
                int deleteNum = database.delete(PlanNotificationItemDatabaseHelper.PLAN_NOTIFICATION_ITEM_TABLE, PlanNotificationItemDatabaseHelper.DISP_DATE + "< ?", new String[] { String.valueOf(System.currentTimeMillis() - 2678400000L) });
                LogUtil.a("PlanNotificationItemResponse", "removeOldData: num=" + deleteNum);
            }
        }

        // 既読
        public boolean markRead(PlanNotificationItemDto planNotificationItem) {
            synchronized (lock) {
                String whereClauses = PlanNotificationItemDatabaseHelper.NOTIFICATION_XML + "=?";

                String[] whereArgs = { planNotificationItem.mNotificationXml };

                // 更新内容をValuesに設定
                ContentValues contentValues = new ContentValues();

                // 既読フラグを1にセット
                contentValues.put(PlanNotificationItemDatabaseHelper.ALREADY_READ, 1);

                // 新着フラグを0にセット
                contentValues.put(PlanNotificationItemDatabaseHelper.IS_NEW, 0);

                // 更新
                int updated = database.update(PlanNotificationItemDatabaseHelper.PLAN_NOTIFICATION_ITEM_TABLE, contentValues, whereClauses,
                        whereArgs);
                if (updated <= 0) {
                    // if updating failed, then put it.
                    save(planNotificationItem);
                    // save wrote the DTO's own flags, which need not be read and old, so the
                    // update runs again to force them.
                    database.update(PlanNotificationItemDatabaseHelper.PLAN_NOTIFICATION_ITEM_TABLE, contentValues, whereClauses, whereArgs);
                }
            }

            return true;
        }

        // 保存
        public boolean save(PlanNotificationItemDto planNotificationItem) {
            synchronized (lock) {
                if (planNotificationItem != null) {
                    // 保存
                    String whereClauses = PlanNotificationItemDatabaseHelper.NOTIFICATION_XML + "=?";
                    String[] whereArgs = { planNotificationItem.mNotificationXml };

                    // 更新内容をValuesに設定
                    ContentValues contentValues = new ContentValues();

                    contentValues.put(PlanNotificationItemDatabaseHelper.VERSION, planNotificationItem.mVersion);
                    contentValues.put(PlanNotificationItemDatabaseHelper.NOTIFICATION_XML, planNotificationItem.mNotificationXml);
                    contentValues.put(PlanNotificationItemDatabaseHelper.SUBJECT, planNotificationItem.mSubject);
                    contentValues.put(PlanNotificationItemDatabaseHelper.NOTIFICATION_TAP_BAR_FLAG, planNotificationItem.mNotificationTapBarFlag);
                    contentValues.put(PlanNotificationItemDatabaseHelper.NOTIFICATION_START, planNotificationItem.mNotificationStart);
                    contentValues.put(PlanNotificationItemDatabaseHelper.NOTIFICATION_END, planNotificationItem.mNotificationEnd);
                    PlanNotificationItemDto.Html htmlDto = planNotificationItem.mNotificationHtml;
                    // Without Html the three html columns are not in the values, so an update
                    // keeps their stored text and an insert leaves them NULL.
                    if(htmlDto != null) {
                        contentValues.put(PlanNotificationItemDatabaseHelper.HTML_CONTENT, htmlDto.mContent);
                        contentValues.put(PlanNotificationItemDatabaseHelper.HTML_BUTTON_TITLE, planNotificationItem.mNotificationHtml.mButtonTitle);
                        contentValues.put(PlanNotificationItemDatabaseHelper.HTML_JUMP_URL, planNotificationItem.mNotificationHtml.mJumpUrl);
                    }
                    // An mDate of 0, as on a freshly parsed DTO, is stored as the current time,
                    // which starts the 31-day removeOld window.
                    contentValues.put(PlanNotificationItemDatabaseHelper.DISP_DATE, (planNotificationItem.mDate > 0) ? planNotificationItem.mDate : System.currentTimeMillis());
                    contentValues.put(PlanNotificationItemDatabaseHelper.ALREADY_READ, planNotificationItem.mAlreadyRead ? 1 : 0);
                    contentValues.put(PlanNotificationItemDatabaseHelper.IS_NEW, planNotificationItem.mIsNew ? 1 : 0);

                    // 既にあるかどうかで更新か挿入か決定
                    final int updated = database.update(PlanNotificationItemDatabaseHelper.PLAN_NOTIFICATION_ITEM_TABLE, contentValues, whereClauses, whereArgs);
                    if (updated <= 0) {
                        // if updating failed, then put it.
                        database.insert(PlanNotificationItemDatabaseHelper.PLAN_NOTIFICATION_ITEM_TABLE, null, contentValues);
                    }

                }
            }

            return true;
        }

        /**
         * Owns plan_notification_item_list.db at schema version 2; SQLiteOpenHelper calls onCreate
         * for a new file and onUpgrade for an older one.
         */
        private static class PlanNotificationItemDatabaseHelper extends SQLiteOpenHelper {

            private static final String PLAN_NOTIFICATION_ITEM_LIST_DATABASE_NAME = "plan_notification_item_list.db";
            private static final String PLAN_NOTIFICATION_ITEM_TABLE = "plan_notification_item";
            private static final int PLAN_NOTIFICATION_ITEM_LIST_DATABASE_VERSION_1 = 1;
            private static final int PLAN_NOTIFICATION_ITEM_LIST_DATABASE_VERSION = 2;

            private static final String ID = BaseColumns._ID; // カラム　ID

            private static final String VERSION = "version";

            private static final String NOTIFICATION_XML = "notificationXml";

            private static final String SUBJECT = "subject";

            private static final String NOTIFICATION_TAP_BAR_FLAG = "notificationTapBarFlag";

            private static final String NOTIFICATION_START = "notificationStart";

            private static final String NOTIFICATION_END = "notificationEnd";

            private static final String HTML_CONTENT = "htmlContent";

            private static final String HTML_BUTTON_TITLE = "htmlButtonTitle";

            private static final String HTML_JUMP_URL = "htmlJumpUrl";

            private static final String ALREADY_READ = "alreadyRead"; // 既読

            private static final String DISP_DATE = "dispDate"; // お知らせ表示日

            private static final String IS_NEW = "isNew";

            PlanNotificationItemDatabaseHelper(Context context) {
                super(context, PLAN_NOTIFICATION_ITEM_LIST_DATABASE_NAME, null, PLAN_NOTIFICATION_ITEM_LIST_DATABASE_VERSION);
            }

            /**
             * Creates the version 2 table in one transaction, notificationTapBarFlag included, so
             * new installs skip upgradeToVersion2.
             */
            @Override
            public void onCreate(SQLiteDatabase db) {

                db.beginTransaction();
                try {
                    String sql = "CREATE TABLE plan_notification_item ("
                            + ID + " INTEGER PRIMARY KEY,"
                            + VERSION + " TEXT,"
                            + NOTIFICATION_XML + " TEXT,"
                            + SUBJECT + " TEXT,"
                            + NOTIFICATION_TAP_BAR_FLAG + " TEXT,"
                            + NOTIFICATION_START + " TEXT,"
                            + NOTIFICATION_END + " TEXT,"
                            + HTML_CONTENT + " TEXT,"
                            + HTML_BUTTON_TITLE + " TEXT,"
                            + HTML_JUMP_URL + " TEXT,"
                            + DISP_DATE + " LONGER,"
                            + ALREADY_READ + " INTEGER,"
                            + IS_NEW + " INTEGER" +
                            ")";
                    db.execSQL(sql);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }

            /**
             * A version 1 table only gains the notificationTapBarFlag column and keeps its rows;
             * for any other old version the table is dropped and recreated empty.
             */
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
                if (oldVer == PLAN_NOTIFICATION_ITEM_LIST_DATABASE_VERSION_1) {
                    upgradeToVersion2(db);
                    // Treats the data as version 2 from here on, so the check below returns when
                    // the target is 2 and the altered table is kept.
                    oldVer = PLAN_NOTIFICATION_ITEM_LIST_DATABASE_VERSION;
                }

                if (oldVer == newVer) {
                    return;
                }

                db.beginTransaction();
                try {
                    db.execSQL("DROP TABLE IF EXISTS " + PLAN_NOTIFICATION_ITEM_TABLE + ";");
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    LogUtil.d("PlanNotificationItemResponse", e.toString(), e);
                } finally {
                    db.endTransaction();
                }
                // Recreates the table, so every stored notification is gone after this path.
                onCreate(db);
            }

            /**
             * Adds notificationTapBarFlag as TEXT, and old rows read it as null, which
             * isPlanNotificationBarDispFlag treats as not "1". Errors are logged, and the
             * transaction rolls back because it was not marked successful.
             */
            private void upgradeToVersion2(SQLiteDatabase db) {
                LogUtil.a("PlanNotificationItemResponse", "upgradeToVersion2()");
                db.beginTransaction();
                try {
                    String sql = "ALTER TABLE plan_notification_item ADD COLUMN notificationTapBarFlag TEXT;";
                    db.execSQL(sql);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    LogUtil.d("PlanNotificationItemResponse", "upgradeToVersion2", e);
                } finally {
                    db.endTransaction();
                }
            }
        }
    }

}

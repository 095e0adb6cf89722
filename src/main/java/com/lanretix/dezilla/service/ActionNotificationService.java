/*
 * Reports user actions, each identified by a mission id string, to a server in the background, and
 * keeps the ones that fail in a local SQLite table so they can be sent again. The static send and
 * enqueue methods build intents that all use job id 800. onHandleWork either resends or clears the
 * stored rows, or fills in the ids and app version for a new action. Each new action passes
 * canSend and then sendAction, which checks isAllowed before calling JsoupHelper.requestNs. When
 * the response is an error or null, the action is stored through Dao. For B01, the last send time
 * is kept in PreferenceBingo, so canSend can hold back a repeat B01 until DateUtil.getToday() is
 * later than that stored time.
 */
package com.lanretix.dezilla.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.lanretix.dezilla.common.DateUtil;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.PreferenceBingo;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.http.base.JsoupHelper;
import com.lanretix.dezilla.http.ns.ActionRequest;
import com.lanretix.dezilla.http.ns.NsErrorResponse;
import com.lanretix.dezilla.http.ns.NsResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * アクションを通知.
 * JobIntentServiceを使う
 */
public class ActionNotificationService extends JobIntentService {

    /**
     * Tag passed to every LogUtil call in this class, including the ones in Dao.
     */
    private static final String TAG = "ActionNotificationService";

    /**
     * onHandleWork switches on these actions. Only ACTION_SEND carries mission-id extras; the
     * resend and remove-all intents carry no extras.
     */
    private static final String ACTION_SEND = "com.lanretix.dezilla.service.ActionNotificationService.ACTION_SEND";
    private static final String ACTION_RESEND = "com.lanretix.dezilla.service.ActionNotificationService.ACTION_RESEND";
    private static final String ACTION_REMOVE_ALL = "com.lanretix.dezilla.service.ActionNotificationService.ACTION_REMOVE_ALL";

    /**
     * onHandleWork reads EXTRA_AMLID and EXTRA_APPVER with fallbacks, because the enqueue methods
     * in this class put only the mission-id extras. Without them, amlId comes from PreferenceBingo
     * and appver becomes 10691001.
     */
    private static final String EXTRA_AMLID = "extra_amlid";
    private static final String EXTRA_SERV_MISSION_ID="extra_servmissionid";
    private static final String EXTRA_SERV_SUB_MISSION_ID="extra_servsubmissionid";
    private static final String EXTRA_APPVER="extra_appver";

    /**
     * Returns false for a null or empty mission id. For any other id the answer depends only on
     * the bingo status being 0; the id's value is not checked. The A01 and A03 senders call this
     * before enqueueing, and sendAction calls it again, so new sends and resends are both gated.
     */
    public static boolean isAllowed(Context context, final String servMissionId) {
        if (TextUtils.isEmpty(servMissionId)) {
            return false;
        } else {
            return PreferenceBingo.getBingoStatus(context) == 0;
        }
    }

    /**
     * Becomes the actionId of each new action. It reads the same preference that onHandleWork uses
     * as its fallback for amlId.
     */
    private String getAmlId() {
        return PreferenceBingo.getAmlId(getApplicationContext());
    }

    /**
     * The B-series senders enqueue without checking isAllowed; that check happens later, in
     * sendAction on the worker thread.
     */
    public static void sendB06Action (Context context) {
        enqueueSend(context, "B06");
    }
    /**
     * A01 is enqueued only when it is allowed and the saved version code is at most 10691001.
     */
    public static void sendA01Action (Context context) {
        if (!isAllowed(context, "A01")) return;

        if (isOldVersion(context))
            enqueueSend(context, "A01");
    }

    /**
     * Sends B01 with today's date as an eight-digit yyyyMMdd string in the sub-mission extra.
     * Repeat B01 sends are limited by canSend, not here.
     */
    public static void sendLoginAction(Context context) {
        LogUtil.debug(TAG, "sendLoginAction");
        String today = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN).format(new Date());
        enqueueSendWithSubmission(context, "B01", today);
    }

    public static void sendA03Action (Context context) {
        if (!isAllowed(context, "A03")) return;
        enqueueSend(context, "A03");

    }

    public static void sendB05Action (Context context) {
        enqueueSend(context, "B05");
    }

    public static void sendB02Action (Context context) {
        enqueueSend(context, "B02");
    }

    public static void sendB08Action (Context context) {
        enqueueSend(context, "B08");
    }

    public static void sendB04Action (Context context) {
        enqueueSend(context, "B04");
    }


    public static void sendB03Action (Context context) {
        enqueueSend(context, "B03");
    }


    /**
     * Every enqueue method in this class uses job id 800. JobIntentService expects one consistent
     * job id for each service class.
     */
    private static void enqueueSend(Context context, String servMissionId) {
        Intent intent = new Intent(context, ActionNotificationService.class);
        intent.setAction(ACTION_SEND);
        intent.putExtra(EXTRA_SERV_MISSION_ID, servMissionId);
        enqueueWork(context, ActionNotificationService.class, 800, intent);
    }
    /**
     * The comparison is inclusive, so a saved code equal to 10691001 still counts as old.
     */
    public static boolean isOldVersion(Context context) {
        return PreferenceUtil.getSavedVersionCode(context) <= 10691001;
    }

    public static void sendActionWithIds(Context context, String servMissionId, String servSubMissionId) {
        enqueueSendWithSubmission(context, servMissionId, servSubMissionId);
    }


    /**
     * Only B01 is ever held back here; every other mission id returns true. A B01 is always sent
     * the first time, when no last-send info is stored. After that it is sent only when
     * DateUtil.getToday() is greater than the stored value. The pair's second element is cast to
     * Long.
     */
    public static boolean canSend(Context context, final String amlId, final String servMissionId) {
        boolean isSend = true;
        if ("B01".equals(servMissionId)) {
            Pair pre = PreferenceBingo.getLastSendInfo(context);
            LogUtil.info(TAG, "canSend: pre=" + pre);
            // 初回は実行
            if (pre != null) {
                Long preDate = (Long) pre.second;
                long now = DateUtil.getToday();
                isSend = now > preDate;
            }
        }
        return isSend;
    }


    /**
     * Same as enqueueSend, but it also stores the sub-mission id, which onHandleWork reads back as
     * EXTRA_SERV_SUB_MISSION_ID.
     */
    public static void enqueueSendWithSubmission(Context context, String servMissionId, String servSubSubMissionId) {
        Intent intent = new Intent(context, ActionNotificationService.class);
        intent.setAction(ACTION_SEND);
        intent.putExtra(EXTRA_SERV_MISSION_ID, servMissionId);
        intent.putExtra(EXTRA_SERV_SUB_MISSION_ID, servSubSubMissionId);
        enqueueWork(context, ActionNotificationService.class, 800, intent);
    }

    /**
     * Queues deletion of every stored action that has not yet been sent.
     */
    public static void enqueueRemoveAll(Context context) {
        Intent intent = new Intent(context, ActionNotificationService.class);
        intent.setAction(ACTION_REMOVE_ALL);
        enqueueWork(context, ActionNotificationService.class, 800, intent);
    }

    /**
     * Queues a resend of every stored action. EndUserInfoService calls this after each successful
     * status response.
     */
    public static void enqueueResend(Context context) {
        Intent intent = new Intent(context, ActionNotificationService.class);
        intent.setAction(ACTION_RESEND);
        enqueueWork(context, ActionNotificationService.class, 800, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Intents without an action are dropped. Every enqueue method here sets one.
        if (intent.getAction() == null) {
            return;
        }
        LogUtil.debug(TAG, "onHandleIntent: intent=" + intent);
        // Lowers the worker thread's priority for the network and database work that follows.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        String action = intent.getAction();
        if (action.equals(ACTION_RESEND)) {
            resendActions();
            return;
        }
        if (action.equals(ACTION_REMOVE_ALL)) {
            clearActions();
            return;
        }

        // The timestamp is taken when the job runs, not when it is enqueued. It is stored with any
        // failed row, so a later resend keeps this original time.
        long time = System.currentTimeMillis();
        String actionId = getAmlId();
        String amlId = intent.getStringExtra(EXTRA_AMLID);
        // amlId is resolved in order: the intent extra, then the stored AML id, then "0" when that
        // is null or empty.
        if (amlId == null) {
            amlId = PreferenceBingo.getAmlId(getApplicationContext());
            if (TextUtils.isEmpty(amlId)) {
                amlId = "0";
            }
        }

        String servMissionId = intent.getStringExtra(EXTRA_SERV_MISSION_ID);
        String servSubMissionId = intent.getStringExtra(EXTRA_SERV_SUB_MISSION_ID);
        int appver = intent.getIntExtra(EXTRA_APPVER, 0);
        // An appver of 0 means the extra was absent, so 10691001 is used instead.
        if (appver == 0) {
            appver = 10691001;
        }

        // canSend is checked only for new actions. Resends in resendActions skip it and rely only
        // on isAllowed inside sendAction.
        if (canSend(this, amlId, servMissionId)) {
            sendAction(time, actionId, amlId, servMissionId, servSubMissionId, appver);
        }

    }

    /**
     * Deletes all stored rows under the Dao lock.
     */
    private void clearActions() {
        ActionNotificationService.Dao.getInstance(this).clear();
    }

    private void resendActions() {
        LogUtil.debug(TAG, "resend");
        // The table is emptied before any resend starts. Each resend that fails is stored again by
        // sendAction's listener, so afterwards the table holds only rows that are still unsent.
        ArrayList<Dto> list = ActionNotificationService.Dao.getInstance(getApplicationContext())
                .fetchAndClearActions();
       if (list == null || list.isEmpty()) {
            return;
        }
        for (Dto dto : list) {
            sendAction(dto.time, dto.actionId, dto.amlId, dto.servMissionId, dto.servSubMissionId, dto.appver);
        }

    }

    /**
     * Requests run asynchronously. Persistence happens in the listener, so this method returns
     * before the outcome is known.
     */
    private void sendAction(final long time, final String actionId, final String amlId, final String servMissionId, String servSubMissionId, int appver) {
        LogUtil.debug(TAG, "sendAction: servMissionId=" + servMissionId);
        if (!isAllowed(this, servMissionId)) {
            return;
        }
        ActionRequest request = new ActionRequest(time, actionId, amlId, servMissionId, servSubMissionId, appver);
        JsoupHelper.getInstance().requestNs(this, request, new JsoupHelper.NsListener() {
            @Override
            public void onResponse(NsResponse response) {
                // error または null ならdao登録
                if (response instanceof NsErrorResponse || response==null) {
                    // An error response or no response stores the whole action, unchanged, for the
                    // next ACTION_RESEND.
                    ActionNotificationService.Dao.getInstance(getApplicationContext())
                            .saveAction(time, actionId, amlId, servMissionId, servSubMissionId, appver);
                } else if ("B01".equals(servMissionId)) {
                    PreferenceBingo.saveLastSendInfo(getApplicationContext(), amlId, time);
                }
                // This block runs whatever the response was, so a failed B01 still updates the
                // last-send time that canSend checks. The failed row still waits in the table for
                // resend.
                if ("B01".equals(servMissionId)) {
                    // 時間更新
                    PreferenceBingo.saveLastSendInfo(getApplicationContext(), amlId, time);
                }
            }
        });
    }


    /**
     * Process-wide singleton that owns one writable database. All three table operations
     * synchronize on lock, so a fetch-and-delete never interleaves with an insert.
     */
    public static class Dao {
        private static Dao instance;
        private SQLiteDatabase database;
        private final Object lock = new Object();

        /**
         * The database is opened once, here. getWritableDatabase creates or upgrades the file
         * through DatabaseHelper when needed.
         */
        private Dao(Context context) {
            DatabaseHelper helper = new DatabaseHelper((context));
             database = helper.getWritableDatabase();
        }

        /**
         * The context passed by the first caller is the one used to open the database; contexts
         * passed by later callers are ignored.
         */
        public static synchronized Dao getInstance(Context context) {
            if (instance == null) {
                instance = new Dao(context);
            }
            return instance;
        }

        /**
         * Returns null when there is no database and an empty list when the table has no rows.
         * Reading the rows and deleting them both happen under lock, so a row saved by a
         * concurrent failure is neither lost nor returned twice.
         */
        ArrayList<Dto> fetchAndClearActions() {
            synchronized (lock) {
                if (database == null) {
                    return null;
                }
                ArrayList<Dto> list = new ArrayList<>();
                // All columns of all rows are queried with no ordering, so resend order is
                // whatever SQLite returns.
                Cursor cursor = database.query("action_notification", null, null, null, null, null, null);
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            Dto dto = new Dto();
                            dto.time = cursor.getLong(cursor.getColumnIndex("time"));
                            dto.actionId = cursor.getString(cursor.getColumnIndex("actionId"));
                            dto.amlId = cursor.getString(cursor.getColumnIndex("amlId"));
                            dto.servMissionId = cursor.getString(cursor.getColumnIndex("servMissionId"));
                            dto.servSubMissionId = cursor.getString(cursor.getColumnIndex("servSubMissionId"));
                            dto.appver = cursor.getInt(cursor.getColumnIndex("appver"));
                            list.add(dto);
                        }
                    } finally {
                        cursor.close();
                    }
                    // The delete runs only when the cursor was non-null, after it has been fully
                    // read and closed.
                    database.delete("action_notification", null, null);
                }
                return list;
            }
        }

        void clear() {
            synchronized (lock) {
                if (database == null) {
                    return;
                }
                database.delete("action_notification", null, null);
            }
        }

        /**
         * Stores one pending action. insert returns -1 on failure, and that value is only logged.
         */
        void saveAction(long time, String actionId, String amlId, String servMissionId, String servSubMissionId, int appver) {
            synchronized (lock) {
                if (database == null) {
                    return;
                }
                ContentValues values = new ContentValues();
                values.put("time", time);
                values.put("actionId", actionId);
                values.put("amlId", amlId);
                values.put("servMissionId", servMissionId);
                values.put("servSubMissionId", servSubMissionId);
                values.put("appver", appver);
                long ret = database.insert("action_notification", null, values);
                LogUtil.debug(TAG, "setActionNotification: id=" + ret);
            }
        }

        /**
         * Opens schema version 1 of action_notification.db. Raising the version runs onUpgrade.
         */
        private static class DatabaseHelper extends SQLiteOpenHelper {
            DatabaseHelper(Context context) {
                super(context, "action_notification.db", null, 1);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                // Creates the single table. _id is the row key, and the other columns match the
                // fields of Dto.
                db.beginTransaction();
                try {
                    db.execSQL("CREATE TABLE action_notification (_id INTEGER PRIMARY KEY,time INTEGER,actionId TEXT,amlId TEXT,servMissionId TEXT,servSubMissionId TEXT,appver INTEGER)");
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }

            /**
             * Drops and recreates the table, so an upgrade discards every action still waiting for
             * resend.
             */
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                db.beginTransaction();
                try {
                    db.execSQL("DROP TABLE IF EXISTS action_notification;");
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    LogUtil.exception(TAG, e.toString(), e);
                } finally {
                    db.endTransaction();
                }
                onCreate(db);
            }
        }
    }

    /**
     * Holds one row read by fetchAndClearActions, so resendActions can pass it back into
     * sendAction.
     */
    private static class Dto {
        private long time;
        private String actionId;
        private String amlId;
        private String servMissionId;
        private String servSubMissionId;
        private int appver;

        @Override
        public String toString() {
            return "Dto{" +
                    "mTime=" + time +
                    ", mActionId='" + actionId + '\'' +
                    ", mAmlId='" + amlId + '\'' +
                    ", mServMissionId='" + servMissionId + '\'' +
                    ", mServSubMissionId='" + servSubMissionId + '\'' +
                    ", mAppver=" + appver +
                    '}';
        }
    }
}

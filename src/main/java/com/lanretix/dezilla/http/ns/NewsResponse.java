/*
 * Parses the news feed into NewsInfoDto items and stores them in a local SQLite table through the
 * NewsInfoDao singleton. parseNews walks the item elements under news/items from last to first,
 * fills a DTO from each and drops any item missing a required tag or holding an unparseable date.
 * The DTOs double as InfoFragment items, and marking one read or not new updates its in-memory
 * flag and then writes the change to the table, inserting the whole item if no row with its newsId
 * exists yet. Every DAO write method runs under one shared lock; the read methods do not.
 */
package com.lanretix.dezilla.http.ns;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lanretix.dezilla.activity.InfoFragment;
import com.lanretix.dezilla.common.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NewsResponse extends NsResponse {
    public static final String TAG = NewsResponse.class.getSimpleName();
    /**
     * Filled by parseNews in reverse document order; after parsing it is empty, never null, even
     * when the feed has no items.
     */
    public List<NewsInfoDto> newsItems;

    public NewsResponse() {
        super();
    }

    /**
     * @return time in milliseconds
     * @throws ParseException when the text cannot be parsed
     */
    private static long parseDate(String dateStr) throws ParseException {
        // No time zone is set on the format, so the text is read in the device's default zone.
        // Example: text ending in ".250" gives a millisecond part of 250. Failures are logged and
        // rethrown for the caller to convert.
        long dateLong = 0;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.JAPAN);
        try {
            Date date = dateFormat.parse(dateStr);
            dateLong = date.getTime();
        } catch (ParseException e) {
            LogUtil.warning(TAG, "convertLong", e);
            throw e;
        }
        return dateLong;
    }

    protected NsResponse parseNews(Document document) {
        // A fresh list on each call, so calling parseNews twice does not append duplicates.
        newsItems = new ArrayList<NewsInfoDto>();
        Elements newsElements = document.select("news");
        // Missing news or items elements leave newsItems empty and still return this, never an
        // error response.
        if (!newsElements.isEmpty()) {
            Elements itemsElements = newsElements.select("items");
            if (!itemsElements.isEmpty()) {
                // Iterating from the end means feed items A, B, C end up as C, B, A in newsItems.
                Elements itemElements = itemsElements.select("item");
                // loop through elements in reverse order
                for (int i = itemElements.size() - 1; i >= 0; i--) {
                    Element element = itemElements.get(i);
                    try {
                        NewsInfoDto newsInfoDto = new NewsInfoDto();
                        newsInfoDto.parseFromElement(element);
                        newsItems.add(newsInfoDto);
                    } catch (IllegalArgumentException e) {
                        LogUtil.warning(TAG, "createResponse", e);
                    }
                }
            }
        }
        return this;
    }

    /**
     * One news entry, used both as a parsed feed item and as a row of news_info; new instances
     * start unread and new, with receivedDate 0 until loaded from the table.
     */
    public static class NewsInfoDto implements InfoFragment.InfoItem {

        public String newsId;
        public String subject;
        public String content;
        public String buttonTitle;
        public String cloudDisplayFlg;
        public String jumpUrl;
        public long dispDate;
        public long dispEndDate;
        public boolean alreadyRead = false;
        public boolean isNew = true;
        public long receivedDate;

        public NewsInfoDto() {
            super();
        }

        /**
         * Required tags are newsId, subject, content, cloudDisplayFlg, dispDate and dispEndDate;
         * buttonTitle and jumpUrl are optional and stay null when absent. Fields are assigned as
         * parsing proceeds, so a thrown exception can leave the DTO partly filled.
         */
        public void parseFromElement(Element itemElement) throws IllegalArgumentException {
            Elements newsIdEle = itemElement.select("newsId");
            if (newsIdEle.isEmpty()) {
                throw new IllegalArgumentException("newsId tag is nothing");
            }
            this.newsId = newsIdEle.first().text();
            Elements subjectEle = itemElement.select("subject");
            if (subjectEle.isEmpty()) {
                throw new IllegalArgumentException("subject tag is nothing");
            }
            this.subject = subjectEle.first().text();
            Elements contentEle = itemElement.select("content");
            if (contentEle.isEmpty()) {
                throw new IllegalArgumentException("content tag is nothing");
            }
            this.content = contentEle.first().text();
            Elements buttonTitleEle = itemElement.select("buttonTitle");
            if (!buttonTitleEle.isEmpty()) {
                this.buttonTitle = buttonTitleEle.first().text();
            }
            Elements cloudDisplayFlgEle = itemElement.select("cloudDisplayFlg");
            if (cloudDisplayFlgEle.isEmpty()) {
                throw new IllegalArgumentException("cloudDisplayFlg tag is nothing");
            }
            this.cloudDisplayFlg = cloudDisplayFlgEle.first().text();
            Elements jumpUrlEle = itemElement.select("jumpUrl");
            if (!jumpUrlEle.isEmpty()) {
                this.jumpUrl = jumpUrlEle.first().text();
            }
            Elements dispDateEle = itemElement.select("dispDate");
            if (dispDateEle.isEmpty()) {
                throw new IllegalArgumentException("dispDate tag is nothing");
            }
            String dispDateText = dispDateEle.first().text();
            // Date parse failures are rethrown as IllegalArgumentException so parseNews can skip
            // the item with a single catch.
            try {
                this.dispDate = parseDate(dispDateText);
            } catch (ParseException e) {
                throw new IllegalArgumentException("dispDate date is invalid");
            }
            Elements dispEndDateEle = itemElement.select("dispEndDate");
            if (dispEndDateEle.isEmpty()) {
                throw new IllegalArgumentException("dispEndDate tag is nothing");
            }
            String dispEndDateText = dispEndDateEle.first().text();
            try {
                this.dispEndDate = parseDate(dispEndDateText);
            } catch (ParseException e) {
                throw new IllegalArgumentException("dispEndDate date is invalid");
            }
        }

        /**
         * Drops the first and last characters of newsId, keeps at most the last six of what
         * remains and prefixes NS. Example: "N1234567890X" becomes "1234567890", then "567890",
         * giving "NS567890"; "ABC" gives "NSB". A null, empty or two-character newsId returns
         * null.
         */
        public String getShortId() {
            if (!TextUtils.isEmpty(newsId) && newsId.length() > 2) {
                String shortId = newsId.substring(1, newsId.length() - 1);
                if (shortId.length() > 6) {
                    shortId = shortId.substring(shortId.length() - 6, shortId.length());
                }
                return "NS" + shortId;
            } else {
                return null;
            }
        }

        @Override
        public boolean isNew(Context context) {
            return isNew;
        }

        /**
         * Clears the flag in memory first, then persists it; the DAO inserts the item if it is not
         * stored yet.
         */
        @Override
        public void markOld(Context context) {
            isNew = false;
            NewsInfoDao.getInstance(context).markAsNotNew(this);
        }

        /**
         * Example: newsId "123" gives "NEWS_123"; a null newsId gives "NEWS_null".
         */
        @Override
        public String getInfoID() {
            return "NEWS" + "_" + newsId;
        }

        @Override
        public String getSubject(Context context) {
            return subject;
        }

        @Override
        public boolean isRead(Context context) {
            return alreadyRead;
        }

        /**
         * Sets the flag in memory, then persists both read and not new to the table.
         */
        @Override
        public void markRead(Context context) {
            alreadyRead = true;
            NewsInfoDao.getInstance(context).markAsRead(this);
        }

        /**
         * Reports the local receive time, not dispDate, so ordering follows when the item was last
         * stored.
         */
        @Override
        public long getDate() {
            return receivedDate;
        }
    }

    /**
     * Process-wide access to news_info; the first getInstance call opens a writable database that
     * every later call shares.
     */
    public static class NewsInfoDao {
        private static NewsInfoDao instance;
        /**
         * Held by every write method so an update and its fallback insert run as one step relative
         * to other writers.
         */
        private static final Object lock = new Object();
        private SQLiteDatabase database;

        private static class NewsInfoDatabaseHelper extends SQLiteOpenHelper {
            public NewsInfoDatabaseHelper(Context context) {
                // Schema version 2; raising it makes onUpgrade run on existing installs.
                super(context, "news_info_list.db", null, 2);
            }

            /**
             * Adds receivedDate and copies dispDate into it so existing rows still sort in
             * getAllNews and getNewsById. On error it is only logged, and ending the transaction
             * without marking it successful rolls both statements back.
             */
            private void upgradeToVersion2(SQLiteDatabase db) {
                LogUtil.debug(TAG, "upgradeToVersion2()");

                db.beginTransaction();
                try {
                    String addReceivedDate = "ALTER TABLE news_info ADD COLUMN receivedDate INTEGER;";
                    db.execSQL(addReceivedDate);

                    String migrateReceivedDate = "UPDATE news_info SET receivedDate=dispDate;";
                    db.execSQL(migrateReceivedDate);

                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    LogUtil.error(TAG, "upgradeToVersion2", e);
                } finally {
                    db.endTransaction();
                }
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                db.beginTransaction();
                try {
                    String createRequests = "CREATE TABLE news_info (_id INTEGER PRIMARY KEY" +
                            ",newsId TEXT" +
                            ",subject TEXT" +
                            ",content TEXT" +
                            ",buttonTitle TEXT" +
                            ",cloudDisplayFlg TEXT" +
                            ",jumpUrl TEXT" +
                            ",dispDate LONGER" +
                            ",dispEndDate INTEGER" +
                            ",alreadyRead INTEGER" +
                            ",isNew INTEGER" +
                            ",receivedDate INTEGER)";
                    db.execSQL(createRequests);

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Example: from version 1 to 2 only the migration runs and the method returns;
                // from any other old version the table is dropped and recreated empty, losing
                // stored read state.
                if (oldVersion == 1) {
                    upgradeToVersion2(db);
                    oldVersion++;
                }
                if (oldVersion == newVersion) {
                    return;
                }
                db.beginTransaction();
                try {
                    // A failed drop is only logged; onCreate runs afterwards either way.
                    String dropTable = "DROP TABLE IF EXISTS news_info;";
                    db.execSQL(dropTable);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    LogUtil.error(TAG, e.toString(), e);
                } finally {
                    db.endTransaction();
                }
                onCreate(db);
            }
        }

        private NewsInfoDao(Context context) {
            NewsInfoDatabaseHelper helper = new NewsInfoDatabaseHelper(context);
            // getWritableDatabase creates or upgrades the file here, so the first getInstance call
            // does disk work.
            this.database = helper.getWritableDatabase();
        }

        /**
         * Synchronized on the class so concurrent first calls create only one DAO; the context of
         * the first call is the one used to open the database.
         */
        public static synchronized NewsInfoDao getInstance(Context context) {
            if (instance == null) {
                instance = new NewsInfoDao(context);
            }
            return instance;
        }

        public NewsInfoDto getNewsById(String newsId) {
            Cursor cursor = null;
            // Returned even when no row matches, so callers get a DTO with a null newsId rather
            // than null.
            NewsInfoDto dto = new NewsInfoDto();
            try {
                cursor = database.query("news_info",
                        null,
                        "newsId= ?",
                        new String[]{newsId},
                        null,
                        null,
                        "receivedDate desc");
                if (cursor != null) {
                    // only the most recently received row is used
                    if (cursor.moveToNext()) {
                        // Column indexes are looked up by name, so the column order in onCreate
                        // does not matter.
                        dto.newsId = cursor.getString(cursor.getColumnIndex("newsId"));
                        dto.subject = cursor.getString(cursor.getColumnIndex("subject"));
                        dto.content = cursor.getString(cursor.getColumnIndex("content"));
                        dto.buttonTitle = cursor.getString(cursor.getColumnIndex("buttonTitle"));
                        dto.cloudDisplayFlg = cursor.getString(cursor.getColumnIndex("cloudDisplayFlg"));
                        dto.jumpUrl = cursor.getString(cursor.getColumnIndex("jumpUrl"));
                        dto.dispDate = cursor.getLong(cursor.getColumnIndex("dispDate"));
                        dto.dispEndDate = cursor.getLong(cursor.getColumnIndex("dispEndDate"));
                        dto.alreadyRead = cursor.getInt(cursor.getColumnIndex("alreadyRead")) == 1;
                        dto.isNew = cursor.getInt(cursor.getColumnIndex("isNew")) == 1;
                        dto.receivedDate = cursor.getLong(cursor.getColumnIndex("receivedDate"));
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return dto;
        }

        public List<NewsInfoDto> getAllNews() {
            Cursor cursor = null;
            List<NewsInfoDto> newsList = new ArrayList<NewsInfoDto>();
            try {
                // The _id >= 0 condition matches every row with a non-negative key; results come
                // newest received first.
                cursor = database.query("news_info",
                        null,
                        "_id>= ?",
                        new String[]{String.valueOf(0)},
                        null,
                        null,
                        "receivedDate desc");
                if (cursor != null) {
                    // Each row becomes a new DTO; boolean flags are stored as 1 or 0 and read back
                    // by comparing with 1.
                    while (cursor.moveToNext()) {
                        NewsInfoDto dto = new NewsInfoDto();
                        dto.newsId = cursor.getString(cursor.getColumnIndex("newsId"));
                        dto.subject = cursor.getString(cursor.getColumnIndex("subject"));
                        dto.content = cursor.getString(cursor.getColumnIndex("content"));
                        dto.buttonTitle = cursor.getString(cursor.getColumnIndex("buttonTitle"));
                        dto.cloudDisplayFlg = cursor.getString(cursor.getColumnIndex("cloudDisplayFlg"));
                        dto.jumpUrl = cursor.getString(cursor.getColumnIndex("jumpUrl"));
                        dto.dispDate = cursor.getLong(cursor.getColumnIndex("dispDate"));
                        dto.dispEndDate = cursor.getLong(cursor.getColumnIndex("dispEndDate"));
                        dto.alreadyRead = cursor.getInt(cursor.getColumnIndex("alreadyRead")) == 1;
                        dto.isNew = cursor.getInt(cursor.getColumnIndex("isNew")) == 1;
                        dto.receivedDate = cursor.getLong(cursor.getColumnIndex("receivedDate"));
                        newsList.add(dto);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return newsList;
        }

        public List<NewsInfoDto> getUnreadNews() {
            Cursor cursor = null;
            List<NewsInfoDto> newsList = new ArrayList<NewsInfoDto>();
            try {
                // Unread means alreadyRead is 0; unlike the other queries these are ordered by
                // dispDate, latest first.
                cursor = database.query("news_info",
                        null,
                        "_id>= ? AND alreadyRead= ?",
                        new String[]{String.valueOf(0), String.valueOf(0)},
                        null,
                        null,
                        "dispDate desc");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        NewsInfoDto dto = new NewsInfoDto();
                        dto.newsId = cursor.getString(cursor.getColumnIndex("newsId"));
                        dto.subject = cursor.getString(cursor.getColumnIndex("subject"));
                        dto.content = cursor.getString(cursor.getColumnIndex("content"));
                        dto.buttonTitle = cursor.getString(cursor.getColumnIndex("buttonTitle"));
                        dto.cloudDisplayFlg = cursor.getString(cursor.getColumnIndex("cloudDisplayFlg"));
                        dto.jumpUrl = cursor.getString(cursor.getColumnIndex("jumpUrl"));
                        dto.dispDate = cursor.getLong(cursor.getColumnIndex("dispDate"));
                        dto.dispEndDate = cursor.getLong(cursor.getColumnIndex("dispEndDate"));
                        dto.receivedDate = cursor.getLong(cursor.getColumnIndex("receivedDate"));
                        dto.alreadyRead = cursor.getInt(cursor.getColumnIndex("alreadyRead")) == 1;
                        dto.isNew = cursor.getInt(cursor.getColumnIndex("isNew")) == 1;
                        newsList.add(dto);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return newsList;
        }

        /**
         * Stamps receivedDate with the current time, so each saveNews update or fallback insert
         * refreshes it and removeOldNews measures age from the last save.
         */
        private static ContentValues toValues(NewsInfoDto news) {
            ContentValues values = new ContentValues();
            values.put("newsId", news.newsId);
            values.put("subject", news.subject);
            values.put("content", news.content);
            values.put("buttonTitle", news.buttonTitle);
            values.put("cloudDisplayFlg", news.cloudDisplayFlg);
            values.put("jumpUrl", news.jumpUrl);
            values.put("dispDate", news.dispDate);
            values.put("dispEndDate", news.dispEndDate);
            values.put("alreadyRead", news.alreadyRead ? 1 : 0);
            values.put("isNew", (news.isNew) ? 1 : 0);
            values.put("receivedDate", System.currentTimeMillis());
            return values;
        }

        public boolean markAsNotNew(NewsInfoDto dto) {
            boolean result = true;
            synchronized (lock) {
                SQLiteDatabase db = database;
                String[] whereArgs = new String[1];
                whereArgs[0] = dto.newsId;
                ContentValues values = new ContentValues();
                values.put("isNew", 0);
                // Only isNew changes here; every row sharing this newsId is updated.
                int count = db.update("news_info", values, "newsId=?", whereArgs);
                // When no row matched, the whole item is inserted as not new.
                if (count <= 0) {
                    ContentValues row = toValues(dto);
                    // The inserted row takes its other columns from the DTO but is stored as not
                    // new whatever dto.isNew holds.
                    row.put("isNew", 0);
                    db.insert("news_info", null, row);
                }
            }
            return result;
        }

        public void removeAllNews() {
            synchronized (lock) {
                // Deletes every row in news_info; the read and new flags of all items are lost.
                int num = database.delete("news_info", null, null);
                LogUtil.debug(TAG, "removeAllNews: num=" + num);
            }
        }

        /**
         * Cleans record older than 31 Days
         */
        public void removeOldNews() {
            synchronized (lock) {
                long today = System.currentTimeMillis();
                // 2678400000 ms is 31 × 86,400,000 ms, and the cutoff is compared with
                // receivedDate, which toValues refreshes on every save.
                long oneMonthAgo = today - 2678400000L;
                int num = database.delete("news_info", "receivedDate< ?", new String[]{String.valueOf(oneMonthAgo)});
                LogUtil.debug(TAG, "removeOldNews: num=" + num);
            }
        }

        public boolean markAsRead(NewsInfoDto dto) {
            boolean result = true;
            synchronized (lock) {
                SQLiteDatabase db = database;
                String[] whereArgs = new String[1];
                whereArgs[0] = dto.newsId;
                ContentValues values = new ContentValues();
                values.put("alreadyRead", 1);
                values.put("isNew", 0);
                int count = db.update("news_info", values, "newsId=?", whereArgs);
                // If nothing matched, the full DTO is inserted with read set and new cleared.
                if (count <= 0) {
                    ContentValues row = toValues(dto);
                    row.put("alreadyRead", 1);
                    row.put("isNew", 0);
                    db.insert("news_info", null, row);
                }
            }
            return result;
        }

        public boolean saveNews(List<NewsInfoDto> newsList) {
            boolean result = true;
            synchronized (lock) {
                // An empty list writes nothing; the whole batch is written while holding the lock,
                // so other writers wait for it.
                for (NewsInfoDto news : newsList) {
                    int index = 0;
                    SQLiteDatabase db = database;
                    String[] whereArgs = new String[1];
                    whereArgs[index++] = news.newsId;
                    ContentValues values = toValues(news);
                    // Update-then-insert adds a row only for a newsId not yet stored; an update
                    // overwrites all columns, including alreadyRead and isNew, with the DTO's
                    // current values.
                    int count = db.update("news_info", values, "newsId=?", whereArgs);
                    if (count <= 0) {
                        db.insert("news_info", null, values);
                    }
                }
            }
            return result;
        }
    }
}

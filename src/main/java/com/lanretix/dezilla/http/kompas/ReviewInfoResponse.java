/*
 * Parses a server XML block of review-prompt rules (a ttl, a delay and a list of review entries),
 * merges those rules into the review list kept in preferences, and keeps per-condition counters
 * that decide when a review prompt may be shown. parse fills the fields of the instance it is
 * called on; savePreference then stores ttl and delay and replaces the stored list with one built
 * from the response, keeping stored entries whose condition and id both match. Callers then drive
 * the stored list through the static Review methods: updateCount advances counters for a
 * condition, isShowReviewPopup reads them, setAskMeLaterDate schedules the next showing and
 * resetAllReviews clears state. Each of these loads the list from PreferenceUtil, changes entries
 * in place and writes the whole list back, so preferences are the only state shared between calls.
 * resetCountIfNeeded restarts counting for unscheduled entries once the major part of the version
 * literal exceeds the one recorded in an entry.
 */
package com.lanretix.dezilla.http.kompas;

import android.content.Context;
import android.text.TextUtils;

import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.PreferenceUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * レビュー関連レスポンスクラス<br>
 * パース処理と、レビューに関連する情報の状態管理を行う。
 */
public class ReviewInfoResponse {
    /**
     * Tag passed to every LogUtil call in this class and in Review.
     */
    public static final String logTag = "ReviewInfoResponse";

    /** ttl タグの値 */
    public int ttl;

    /** delay タグの値 */
    public int delay;

    /** レビュー情報リスト */
    public List<Review> reviews;

    /**
     * メジャーバージョンアップとなった場合のカウントリセット処理
     *
     * @param context コンテキスト
     */
    public static void resetCountIfNeeded(Context context) {
        LogUtil.debug(logTag, "Review: resetCountIfNeed :");
        List<Review> list = PreferenceUtil.getReviewList(context);
        if (list == null || list.isEmpty()) {
            return; // 条件がないので終了
        }
        // Only entries not yet scheduled (askMeLaterDate below zero) are reset; scheduled entries
        // keep their date and counts, and all entries are written back in their original order.
        List<Review> tempList = new ArrayList<>();
        for (Review review : list) {
            if (review.askMeLaterDate < 0) {
                if (review.isMajorUpdated()) {
                    LogUtil.debug(logTag, "Review: resetCountIfNeed: app is major updated. reset review count.");
                    review.resetCountForMajorUpdate();
                }
            }
            tempList.add(review);
        }

        // The list is written back even when no entry changed.
        PreferenceUtil.setReviewList(context, tempList);
    }

    /**
     * パース処理
     *
     * @param document レスポンスの XML を格納している Jsoup の Document クラス
     * @return パース後のオブジェクト。パースに失敗した場合は null が返る
     */
    public ReviewInfoResponse parse(Document document) {
        LogUtil.debug(logTag, "Review: ReviewInfoResponse.parse: document:" + document);
        // Jsoup select matches descendants at any depth, so ttl, delay and review below are
        // searched inside every matched reviews element, and the first ttl and delay found are
        // used.
        Elements elements = document.select("reviews");
        if (elements == null || elements.isEmpty()) {
            return null;
        }
        Elements ttlElements = elements.select("ttl");
        if (ttlElements == null || ttlElements.isEmpty()) {
            return null;
        }
        // A missing or non-integer ttl or delay rejects the whole response with null; ttl may
        // already be assigned on this instance when delay then fails.
        try {
            ttl = Integer.parseInt(ttlElements.get(0).text());
        } catch (NumberFormatException e) {
            return null;
        }

        Elements delayElements = elements.select("delay");
        if (delayElements == null || delayElements.isEmpty()) {
            return null;
        }
        try {
            delay = Integer.parseInt(delayElements.get(0).text());
        } catch (NumberFormatException e) {
            return null;
        }

        // Unlike ttl and delay, review elements are optional: with none, reviews keeps its
        // previous value (null on a new instance) and the response is still accepted, which
        // savePreference treats as a request to clear the stored list.
        Elements reviewElements = elements.select("review");
        if (reviewElements != null && !reviewElements.isEmpty()) {
            int size = reviewElements.size();
            reviews = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                // A review element that fails validation in the Review constructor is logged and
                // skipped, so one bad entry does not drop the others; if all fail, reviews ends up
                // as an empty list.
                try {
                    Element element = reviewElements.get(i);
                    Review review = new Review(element);
                    reviews.add(review);
                } catch (IllegalArgumentException e) {
                    LogUtil.error(logTag, "parse", e);
                }
            }
        }

        return this;
    }

    /**
     * 設定保存処理
     *
     * @param context コンテキスト
     */
    public void savePreference(Context context) {
        LogUtil.debug(logTag, "Review: savePreference:");
        // ttl and delay are stored even when canShowReview then returns false and the review list
        // is left alone.
        PreferenceUtil.setReviewTtl(context, this.ttl);
        PreferenceUtil.setReviewDelay(context, this.delay);

        if (!PreferenceUtil.canShowReview(context)) {
            // 送信済の場合は何もしない
            LogUtil.debug(logTag, "Review: savePreference: already show in this version");
            return;
        }

        // An empty or absent list in the response clears the stored list, including any counters
        // and scheduled dates.
        if (reviews == null || reviews.isEmpty()) {
            // レビューリストがないので、設定してあるレビュー設定をすべて削除
            LogUtil.debug(logTag, "Review: savePreference: reviewList in response is nothing. remove all");
            PreferenceUtil.setReviewList(context, null);
            return;
        }

        // The new stored list is built only from response entries, so stored entries whose
        // condition no longer appears in the response are dropped.
        List<Review> targetList = new ArrayList<>();
        List<Review> pullList = PreferenceUtil.getReviewList(context);
        if (pullList == null || pullList.isEmpty()) {
            // レビュー設定が無いので、追加する
            LogUtil.debug(logTag, "Review: savePreference: previous reviewList is nothing. add all information.");
            targetList.addAll(reviews);
        } else {
            // 更新するアップデート判定処理

            for (Review updateReview : reviews) {
                LogUtil.debug(logTag, "Review: savePreference: updating review=" + updateReview.toString());
                // Only the first stored entry with the same condition is considered, because the
                // break runs whether or not the ids match. With a different id the response entry
                // replaces it with fresh counters and a period starting today; with the same id
                // the stored entry is kept with its counts and dates.
                for (Review pullReview : pullList) {
                    if (updateReview.condition != pullReview.condition) {
                        continue;
                    }
                    LogUtil.debug(logTag, "Review: savePreference: same condition is found in app.");
                    if (TextUtils.equals(updateReview.id, pullReview.id)) {
                        // 同じ ID の場合はアプリ側の情報を使い、メジャーバージョンアップ時のみカウントをリセットする
                        if (pullReview.askMeLaterDate < 0 && pullReview.isMajorUpdated()) {
                            LogUtil.debug(logTag, "Review: savePreference: app is major updated. reset review count.");
                            pullReview.resetCount();
                            pullReview.updateDate(true);
                            pullReview.countMajorVersion = Integer.parseInt("1069.10.01".split("\\.")[0]);
                        } else {
                            LogUtil.debug(logTag, "Review: savePreference: this review info has the same id. not update");
                        }
                        // Reassigning the loop variable only changes which object is added to
                        // targetList below.
                        updateReview = pullReview;
                    }
                    break;
                }
                targetList.add(updateReview);
            }
        }
        PreferenceUtil.setReviewList(context, targetList);
    }

    /**
     * レビュー情報クラス
     *
     * <br>
     * 現在のレビュー送信管理情報を1つ持つ。<br>
     * 状態保持以外に、その時点でのレビュー送信可能判定処理や、アップデート判定処理も行う。
     */
    public static class Review {
        /** レビュー送信条件 ( 1:日付条件(日), 2:日付条件(週) ) */
        public int condition;

        /** ID */
        private String id;

        /** レビュー送信間隔 (単位:日, condition=1 の場合のみ値を取る) */
        private int day;

        /** レビュー送信間隔 (単位:週, condition=2 の場合のみ値を取る) */
        private int week;

        /** セット毎のメッセージ発生可能回数 */
        private int num;

        /** メッセージ発生セット数 */
        private int set;

        /** 現在の送信可能な期間の日付情報開始時刻 */
        private long startDate = 0;

        /** 現在の送信可能な期間の日付情報終了時刻 */
        private long endDate = 0;

        /** 現在の送信可能回数 */
        private int nowNum = 0;

        /** 現在の送信セット回数 */
        private int nowSet = 0;

        /** ユーザーが選択した後にメッセージを表示できる日付 */
        private long askMeLaterDate = -1;

        /** バージョン情報 (メジャーバージョンまで) */
        private int countMajorVersion = 0;

        /**
         * コンストラクタ
         *
         * @param element パース用 Element。null の場合、IllegalArgumentException がスローされる
         */
        public Review(Element element) throws IllegalArgumentException {
            if (element == null) {
                throw new IllegalArgumentException("elements is null");
            }
            Elements conditionElements = element.select("condition");
            if (conditionElements == null || conditionElements.isEmpty()) {
                throw new IllegalArgumentException("tag condition is null");
            }
            try {
                this.condition = Integer.parseInt(conditionElements.get(0).text());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("tag condition value is invalid");
            }

            Elements idElements = element.select("id");
            if (idElements == null || idElements.isEmpty()) {
                throw new IllegalArgumentException("tag id is null");
            }
            this.id = idElements.get(0).text();

            // Only condition 1 (interval in days) and 2 (interval in weeks) are accepted; the
            // interval field for the other condition stays 0, and updateDate reads day for
            // condition 1 and week otherwise.
            if (condition == 1) {
                // 日付条件が日の条件の場合
                day = readTagValue(element, "day");

            } else if (condition == 2) {
                // 日付条件が週の条件の場合
                week = readTagValue(element, "week");

            } else {
                throw new IllegalArgumentException("tag condition value is invalid");
            }
            // num and set must be positive, so incrementCount can complete a set and nowSet can
            // reach set.
            num = readTagValue(element, "num");
            set = readTagValue(element, "set");
            // A new entry's first period starts at today's 0:00, and its major version is the
            // integer before the first dot of the version literal, the same value isMajorUpdated
            // compares against.
            updateDate(true);

            countMajorVersion = Integer.parseInt("1069.10.01".split("\\.")[0]);
        }

        /**
         * JSON データから復元するためのコンストラクタ
         *
         * @param json JSON データ文字列
         */
        public Review(String json) throws JSONException {
            // Each of the twelve keys written by toJson is required; a missing key or wrong type
            // makes JSONObject throw JSONException, so this constructor and toJson must be changed
            // together.
            JSONObject jo = new JSONObject(json);
            this.condition = jo.getInt("condition");
            this.id = jo.getString("id");
            this.day = jo.getInt("day");
            this.week = jo.getInt("week");
            this.num = jo.getInt("num");
            this.set = jo.getInt("set");
            this.startDate = jo.getLong("startDate");
            this.endDate = jo.getLong("endDate");
            this.nowNum = jo.getInt("nowNum");
            this.nowSet = jo.getInt("nowSet");
            this.askMeLaterDate = jo.getLong("askMeLaterDate");
            this.countMajorVersion = jo.getInt("countMajorVersion");
        }

        /**
         * XML 要素値の取得とバリデーションチェック
         *
         * @param element パース対象の Element クラス
         * @param tag     パースするタグ名
         * @return XML 要素値
         * @throws IllegalArgumentException バリデーションチェックにひっかかり例外発生
         */
        private static int readTagValue(Element element, String tag) throws IllegalArgumentException {
            // The first matching descendant's text must parse as an integer above zero; "0", "-3",
            // a non-number or a missing tag all throw IllegalArgumentException, which parse
            // catches to skip the entry.
            Elements elements = element.select(tag);
            if (elements == null || elements.isEmpty()) {
                throw new IllegalArgumentException("tag " + tag + " is null");
            }
            int value;
            try {
                value = Integer.parseInt(elements.get(0).text());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("tag " + tag + " value is invalid");
            }
            if (value <= 0) {
                throw new IllegalArgumentException("tag " + tag + " value is 0 or less than 0.");
            }
            return value;
        }

        /**
         * JSON データの出力
         *
         * @return 変数情報
         * @throws JSONException JSON データ作成中に例外発生
         */
        public String toJson() throws JSONException {
            // These keys are exactly the ones read by the JSON constructor.
            JSONObject jo = new JSONObject();
            jo.put("condition", this.condition);
            jo.put("id", this.id);
            jo.put("day", this.day);
            jo.put("week", this.week);
            jo.put("num", this.num);
            jo.put("set", this.set);
            jo.put("startDate", this.startDate);
            jo.put("endDate", this.endDate);
            jo.put("nowNum", this.nowNum);
            jo.put("nowSet", this.nowSet);
            jo.put("askMeLaterDate", this.askMeLaterDate);
            jo.put("countMajorVersion", this.countMajorVersion);
            return jo.toString();
        }

        @Override
        public String toString() {
            // countMajorVersion is left out; dates are printed through Date in the default time
            // zone.
            return "Review{" +
                    "mId='" + id + '\'' +
                    ", mCondition=" + condition +
                    ", mDay=" + day +
                    ", mWeek=" + week +
                    ", mNum=" + num +
                    ", mSet=" + set +
                    ", mStartDate=" + new Date(startDate).toString() +
                    ", mEndDate=" + new Date(endDate).toString() +
                    ", mNowNum=" + nowNum +
                    ", mNowSet=" + nowSet +
                    ", mAskMeLaterDate=" + askMeLaterDate +
                    '}';
        }

        /**
         * レビュー送信条件のカウント
         *
         * @return セット数が上がった場合は true
         */
        private boolean incrementCount() {
            LogUtil.debug(logTag, "Review: incrementCount: mNowNum=" + nowNum + ", mNowSet=" + nowSet);
            // Example with num = 3: nowNum goes from 0 to 1 to 2, and on the third call reaches 3,
            // is set back to 0 and nowSet rises by one, returning true.
            nowNum++;
            if (nowNum >= num) {
                LogUtil.debug(logTag, "Review: incrementCount: mNowSet moves up");
                nowNum = 0;
                nowSet++;
                return true;
            }
            return false;
        }

        /**
         * レビューメッセージ表示可能判定
         *
         * @param context   コンテキスト
         * @param condition 判定対象の Condition
         * @return レビュー表示可能判定結果
         */
        public static boolean isShowReviewPopup(Context context, int condition) {
            LogUtil.debug(logTag, "Review: isShowReviewPopup:");
            if (!PreferenceUtil.canShowReview(context)) {
                // 送信済
                LogUtil.debug(logTag, "Review: isShowReviewPopup: already show in this version.");
                return false;
            }
            List<Review> pullList = PreferenceUtil.getReviewList(context);
            if (pullList == null || pullList.isEmpty()) {
                // 何もないので非表示
                LogUtil.debug(logTag, "Review: isShowReviewPopup: any review info is nothing. do not show.");
                return false;
            }
            // The scan returns false if any entry with the requested condition is unscheduled, or
            // if any entry of any condition has a scheduled date not yet passed. Example: A
            // (condition 1, scheduled an hour ago) and B (condition 2, unscheduled) give true for
            // condition 1, false for condition 2, and false for condition 3 since no entry
            // matches.
            boolean isTargetCondition = false;
            for (Review review : pullList) {
                boolean isTarget = (review.condition == condition);
                boolean isDidAskMeLater = (review.askMeLaterDate >= 0);
                if (isTarget) {
                    // 日付条件が一致しているレビュー情報は表示日時が設定されている場合のみ対象とする
                    isTargetCondition = true;
                    if (!isDidAskMeLater) {
                        return false;
                    }
                }

                if (isDidAskMeLater) {
                    if (review.askMeLaterDate >= System.currentTimeMillis()) {
                        // まだ期限に達していない
                        return false;
                    }
                }
            }
            return isTargetCondition;
        }

        /**
         * Review 情報の状態リセット
         *
         * @param context コンテキスト
         */
        public static void resetAllReviews(Context context) {
            // Clears counters and scheduled dates of all stored entries but leaves their periods
            // and recorded major version unchanged; nothing is written when the list is empty.
            List<Review> pullList = PreferenceUtil.getReviewList(context);
            if (pullList != null && !pullList.isEmpty()) {
                for (Review review : pullList) {
                    review.resetCount();
                    review.askMeLaterDate = -1;
                }
                PreferenceUtil.setReviewList(context, pullList);
            }
        }

        /**
         * レビュー送信条件のカウントのリセット
         */
        private void resetCount() {
            nowNum = 0;
            nowSet = 0;
        }

        /**
         * メジャーアップデート時の、カウントリセット処理
         */
        private void resetCountForMajorUpdate() {
            resetCount();
            updateDate(true);
            countMajorVersion = Integer.parseInt("1069.10.01".split("\\.")[0]);
        }

        /**
         * レビュー表示後に、次回表示するための時刻設定
         *
         * @param context       コンテキスト
         * @param condition     レビューメッセージを表示させるイベントの Condition
         * @param laterDateTime 次回表示時刻
         */
        public static void setAskMeLaterDate(Context context, int condition, long laterDateTime) {
            // Only the first entry with the given condition is updated, and its counts restart
            // from zero; an empty list or no matching entry leaves preferences untouched.
            List<Review> pullList = PreferenceUtil.getReviewList(context);
            if (pullList == null) {
                return;
            }
            Review target = null;
            for (Review review : pullList) {
                if (review.condition != condition) {
                    continue;
                }
                target = review;
                break;
            }

            if (target != null) {
                target.resetCount();
                target.askMeLaterDate = laterDateTime;
                PreferenceUtil.setReviewList(context, pullList);
            }
        }

        /**
         * 条件に一致する Review 情報のカウント更新
         *
         * @param context   コンテキスト
         * @param condition 対象の Condition
         */
        public static void updateCount(Context context, int condition) {
            LogUtil.debug(logTag, "Review: updateCount:");
            // Only the first entry with the condition is examined, and an entry that already has a
            // scheduled date is not counted further until that date is cleared.
            if (!PreferenceUtil.canShowReview(context)) {
                // 送信済
                LogUtil.debug(logTag, "Review: updateCount: already show in this version. do not do anything");
                return;
            }
            List<Review> pullList = PreferenceUtil.getReviewList(context);
            if (pullList == null || pullList.isEmpty()) {
                LogUtil.debug(logTag, "Review: updateCount: any review info is nothing");
                return;
            }
            for (Review review : pullList) {
                if (review.condition != condition) {
                    continue;
                }
                if (review.askMeLaterDate < 0) {
                    review.advanceCount(context, pullList);
                }
                break;
            }
        }

        /**
         * Review 情報のカウント処理
         *
         * @param context        コンテキスト
         * @param advancePopList 保存するレビュー情報リスト
         */
        private void advanceCount(Context context, List<Review> advancePopList) {
            // Before the period starts nothing changes and the list is not saved.
            long now = System.currentTimeMillis();
            if (now < startDate) {
                LogUtil.debug(logTag, "Review: updateCount: startDate is future. do not do anything. startDate:" + new Date(startDate).toString());
                return; // まだ
            }
            // When the period has ended, counts are dropped and periods roll forward from the old
            // endDate until one contains now. Example: day = 7, endDate March 1 and now March 20
            // give March 1 to 8, 8 to 15 and 15 to 22, and this event counts in the last.
            if (!(endDate > now)) {
                LogUtil.debug(logTag, "Review: updateCount: endDate has passed. reset count and dates.");
                // 期間が終わっているので、期間・回数をリセットする
                resetCount();
                while (!(endDate > now)) {
                    updateDate(false);
                }
            }
            // Finishing a set either schedules the prompt, once set sets are complete, or moves
            // the period forward from endDate; if that new period starts in a different month or
            // year than now, counts restart from zero.
            if (incrementCount()) {
                // 回数を超えた
                if (nowSet >= set) {
                    // セット数に達したので、ポップアップ表示日時を設定する
                    LogUtil.debug(logTag, "Review: updateCount: NowSet >= Set. set popup show Date.");
                    // Setting askMeLaterDate to the current time lets isShowReviewPopup accept
                    // this condition once the clock has passed it, and stops updateCount from
                    // counting this entry further.
                    this.askMeLaterDate = System.currentTimeMillis();

                } else {

                    // 次の期間が月をまたぐか判定
                    if (updateDate(false)) {
                        // 月をまたいだのでカウントをリセットする
                        LogUtil.debug(logTag, "Review: updateCount: this condition could not be fulfilled in this month. reset count for next month.");
                        resetCount();
                    }
                }
            }
            // The entry was changed in place, so saving the list passed in by updateCount persists
            // it.
            PreferenceUtil.setReviewList(context, advancePopList);
        }

        /**
         * 期間の更新
         * <p>
         * condition に応じた日数で startDate、endDate を更新する。<br>
         * 終了日時が開始日時の月をまたぐ場合は、終了日時をその月の1日 0:00 とする。<br>
         *
         * @param isStart 期間の開始を現在日の 0:00 とする場合は true、前回の終了日時とする場合は false
         * @return 開始日時の月または年が現在と異なる場合は true
         */
        private boolean updateDate(boolean isStart) {
            // The interval is day days for condition 1 and 7 × week days otherwise.
            int addDay;
            Calendar calendar = Calendar.getInstance();
            if (condition == 1) {
                addDay = day;

            } else {
                addDay = 7 * week;
            }
            // fromMonth and fromYear come from the current time before calendar is moved, so the
            // clamp and the return value compare against today, not against the previous period.
            int fromMonth = calendar.get(Calendar.MONTH);
            int fromYear = calendar.get(Calendar.YEAR);

            if (isStart) {
                // 今日の 0:00
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

            } else {
                // 前回の終了日時から開始
                calendar.setTimeInMillis(endDate);
            }

            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);
            startDate = calendar.getTimeInMillis();
            LogUtil.debug(logTag, "Review: updateDate: startDate=" + calendar.getTime());

            // Example with day = 10 starting January 25 in January: adding 10 gives February 4,
            // and since the start is in the current month and the end is not, the end is pulled
            // back to February 1 0:00.
            calendar.add(Calendar.DATE, addDay);

            int toMonth = calendar.get(Calendar.MONTH);
            // The clamp applies only when the start lies in the current month; a period rolled
            // forward from an endDate in an earlier month keeps its full length.
            if (month == fromMonth) {
                if (month != toMonth) {
                    // 月をまたいだ場合は、その月の1日 0:00 に設定する。
                    calendar.set(Calendar.DATE, 1);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                }
            }
            LogUtil.debug(logTag, "Review: updateDate: endDate=" + calendar.getTime());
            endDate = calendar.getTimeInMillis();
            // advanceCount uses this result to restart counts when the next period begins outside
            // the current month.
            return (month != fromMonth) || (year != fromYear); // 月か年が変われば true
        }

        /**
         * メジャーバージョンアップ判定<br>
         * カウント時のメジャーバージョンが現在のメジャーバージョンより小さければ、メジャーバージョンアップを意味する。
         *
         * @return メジャーバージョンアップとなっている場合は true
         */
        public boolean isMajorUpdated() {
            // The major version is taken with the same expression used when recording
            // countMajorVersion, so an entry recorded with the current literal gives false.
            int majorVersion = Integer.parseInt("1069.10.01".split("\\.")[0]);

            LogUtil.debug(logTag, "Review: isUpdate: mCountMajorVersion:" + countMajorVersion + ", majorVersion:" + majorVersion);
            return (countMajorVersion < majorVersion);
        }
    }
}

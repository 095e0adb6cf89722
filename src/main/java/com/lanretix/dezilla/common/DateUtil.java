/*
 * Converts between date strings, epoch milliseconds and formatted text. Most formatters here are
 * built per call with the device's default locale and time zone, so results follow device
 * settings; only formatHttpDateToJst fixes its zones, reading English HTTP dates and printing
 * Tokyo time. Parse failures come back as null or 0 instead of a thrown ParseException.
 */
package com.lanretix.dezilla.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日付　ユーティリティ
 *
 */
public abstract class DateUtil {

	/**
     * HTTPの日付をJSTの指定フォーマットにコンバートする
     * 
	 * @param date HTTP形式の日付
	 * @return 変換後の日付（変換できなければnull）
	 */
	@Nullable
	public static String formatHttpDateToJst(@NonNull String date) {
		// The z pattern reads the zone name in the string, such as GMT, so the parsed instant is
		// absolute: 15:30 GMT prints as 00:30 of the next day in Tokyo, nine hours ahead.
		SimpleDateFormat inputFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
		SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		try {
			Date parsedDate = inputFormat.parse(date);
			outputFormat.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
			return outputFormat.format(parsedDate);
		}catch (ParseException e){
			return null;
		}
	}

	/**
	 * 数値判定
	 * @param str 文字列
	 */
	public static boolean isNumeric(String str) {
		if (str == null || str.isEmpty()) {
			return false;
		}
		for (char c : str.toCharArray()) {
			// Character.isDigit also accepts non-ASCII digits such as full-width ones, while a
			// sign, space or decimal point makes the result false.
			if (!Character.isDigit(c)) {
				return false;
			}
		}
		return true;
	}

    /**
     * LongをyyyyMMdd形式にフォーマットする
     * @param value long（Date情報）
     */
    public static String formatDateYyyyMmDd(long value) {
        final String FORMAT = "yyyyMMdd";
        SimpleDateFormat format = new SimpleDateFormat(FORMAT);
        // Formatted in the device time zone, so the same millisecond value can give different days
        // on devices set to different zones.
        return format.format(new Date(value));
    }

	/**
	 * 期限日の文字列をミリ秒に変換する
	 *
	 * @param date 期限日
	 * @return ミリ秒（変換できなければ0）
	 */
	public static long parseDateTimeToMillis( String date){
		SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		long timeInMillis = 0L;

		try {
			// DateFormat.parse reads only a leading match, so text after the minutes is ignored; a
			// result of 0 on failure cannot be told apart from the epoch itself.
			Date parsedTime = sdfTime.parse(date);
			timeInMillis = parsedTime.getTime();
		}catch (ParseException e){
			return 0L;
		}

		return timeInMillis;
	}

	/**
	 * 文字列の日付に指定した日数を加算する
	 *
	 * @param originalDateString 開始日
	 * @param day 日数
	 * @return 加算後の日付（変換できなければnull）
	 */
	@Nullable
	public static String addDaysToDateString(@NonNull String originalDateString, int day){
		String DATE_FORMAT = "yyyy/MM/dd HH:mm";
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		String newdate = null;

		try {
			Date date = sdf.parse(originalDateString);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// Calendar.add carries over into later months and years and a negative day counts
			// back, so adding 3 to the 30th of a 31-day month gives the 2nd of the next; seconds
			// are dropped because the pattern stops at minutes.
			cal.add(Calendar.DATE, day);
			newdate = sdf.format(cal.getTime());
		} catch (ParseException e) {
			return null;
		}

		return newdate;
	}

	/**
	 * 日付の文字列をミリ秒に変換する
	 *
	 * @param date 日付
	 * @return ミリ秒（変換できなければ0）
	 */
	public static long parseDateToMillis( String date){
		SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		long timeInMillis = 0L;

		try {
			Date parsedTime = sdfTime.parse(date);
			timeInMillis = parsedTime.getTime();
		}catch (ParseException e){
			return 0L;
		}

		return timeInMillis;
	}

	/**
	 * 本日0時のミリ秒（端末のタイムゾーン）
	 */
	public static long getToday() {
		Calendar cal = Calendar.getInstance();
		// HOUR_OF_DAY is used instead of HOUR so the result is midnight whether the current time
		// is morning or afternoon.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}
}

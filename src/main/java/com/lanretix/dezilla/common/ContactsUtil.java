/*
 * Looks up a contact's display name for a phone number through the contacts provider's
 * phone-lookup filter, and formats numbers in the Japanese domestic style. The two methods share
 * no state and can be called in any order.
 */
package com.lanretix.dezilla.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;

import androidx.annotation.NonNull;

/**
 * 電話番号 ユーティリティ
 */
public abstract class ContactsUtil {

    /**
     * 電話番号から連絡先の表示名を取得
     * @param context コンテキスト
     * @param telNo 電話番号
     */
    public static String getDisplayNameByNumber(@NonNull Context context, @NonNull String telNo) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // Uri.encode escapes characters such as + or # so the whole number stays one path
            // segment appended to the filter URI.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(telNo));
            String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};
            cursor = contentResolver.query(uri, projection, null, null, null);
            String displayName = null;
            // Only the first matching row is read; when no contact matches, displayName stays null
            // and null is returned.
            if (cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
                displayName = cursor.getString(idx);
            }
            return displayName;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * 国内番号フォーマット
     * @param telNo 電話番号
     */
    public static String formatPhoneNumber(@NonNull String telNo) {
        Editable src = Editable.Factory.getInstance().newEditable(telNo);
        // formatJapaneseNumber edits the Editable in place and returns nothing useful here, so the
        // number is wrapped in an Editable first and read back with toString.
        PhoneNumberUtils.formatJapaneseNumber(src);
        return src.toString();
    }
}

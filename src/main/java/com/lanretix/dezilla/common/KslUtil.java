/*
 * Passes strings and streams through the object returned by KSL.c(context): encodeString hands the
 * string's bytes to its b method, and both decode methods turn the bytes returned by its a method
 * back into a string. No state is kept between calls.
 */
package com.lanretix.dezilla.common;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lanretix.datacharge.KSL;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * KSLユーティリティ
 *
 */
public abstract class KslUtil {
	
	private static final String TAG = "KslUtil";
	
	/**
	 * KSL でエンコードする
	 * 
	 * @param context
	 * @param data エンコードする文字列
	 */
	public static byte[] encodeString(@NonNull Context context, @NonNull String data) {
		// getBytes here and new String on the decode side both use the platform default charset,
		// UTF-8 on Android, so the two sides match.
		return KSL.c(context).b(data.getBytes(), 0);
	}

	/**
	 * KSL でデコードする
	 * 
	 * @param context
	 * @param data デコードするバイト配列
	 */
	@NonNull
	public static String decodeBytes(@NonNull Context context, @NonNull byte[] data) {
		return new String(KSL.c(context).a(data));
	}

	/**
	 * KSL でデコードする
	 * 
	 * @param context
	 * @param inputStream デコードする inputStream
	 */
	@NonNull
	public static String decodeStream(@NonNull Context context, @NonNull InputStream inputStream) {
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buff = new byte[1024];
		byte[] data = null;
		int size = 0;

		try {
			// The whole stream is gathered in memory in 1 KB chunks before anything is passed on.
			while ((size = inputStream.read(buff)) > 0) {
				bos.write(buff, 0, size);
			}
		} catch (IOException e) {
			// After a read error the bytes gathered so far are still passed to the a method below.
			LogUtil.d(TAG, "decode: ", e);
		} finally {
			// The stream is closed here, so callers must not use it after this method returns.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}

		data = KSL.c(context).a(bos.toByteArray());
		return (new String(data));
	}
}

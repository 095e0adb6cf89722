/*
 * Groups file helpers over app storage: an asynchronous Jsoup load of the active folder's
 * common/error.xml, PNG saving into the app's private files, recursive copy and delete for folders
 * and for bundled assets, and whole-file reading. The copy helpers recurse depth-first and stop at
 * the first failed entry. Load, save, copy and read catch IOException and report it through null
 * or false after logging it, so callers must check the result.
 */
package com.lanretix.dezilla.common;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.dezilla.http.file.WebPage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;

/**
 * ファイル操作ユーティリティ
 *
 */
public abstract class FileUtil {
	private static final String TAG = "FileUtil";

	/**
	 * Called on the worker thread started by loadErrorXmlAsync, not on the main thread, so UI work
	 * in the callback must be posted back.
	 */
	public interface Listener {
		public void onDocumentLoaded(@Nullable Document doc);
	}

	/**
	 * エラー定義ファイルロード（非同期）
	 * 
	 * @param context コンテキスト
	 * @param listener 読み込み結果の通知先
	 */
	public static void loadErrorXmlAsync(@NonNull final Context context, @Nullable final Listener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String folderPath = WebPage.getActiveFolderPath(context);
				// The XML is read from the common subfolder of whatever folder WebPage reports as
				// active at the moment the thread runs.
				String filePath = folderPath + "/common/error.xml";
				Document doc = null;
				try (FileInputStream in = new FileInputStream(filePath)) {
					// The XML parser keeps the document as written, without the html and body
					// wrappers the HTML parser would add.
					doc = Jsoup.parse(in, "UTF-8", "", Parser.xmlParser());
				} catch (IOException e) {
					LogUtil.c(TAG, e.getMessage());
				} finally {
					// Notifying from finally means the listener is called on every exit, with null
					// when the file is missing or unreadable.
					if (listener != null) {
						listener.onDocumentLoaded(doc);
					}
				}
			}
		}).start();
	}

	/**
	 * ファイルが存在しているか確認
	 *
	 * @param context コンテキスト
	 * @param fileName ファイル名
	 * @return 存在すればtrue
	 */
	public static boolean fileExists(@NonNull Context context, @NonNull String fileName) {
		// getFileStreamPath resolves the name inside the app's private files directory, the same
		// place saveBitmap writes to.
		return context.getFileStreamPath(fileName).exists();
	}

	/**
	 * Bitmapをファイルとしてストレージに保存します。
	 *
	 * @param context  コンテキスト
	 * @param fileName ファイル名
	 * @param bitmap   Bitmap
	 * @return ファイル保存が成功したかどうか(ファイルが生成されていればtrue、ファイルが生成できなければfalse)
	 */
	public static boolean saveBitmap(@NonNull Context context, @Nullable String fileName, @Nullable Bitmap bitmap) {
		if (context == null || fileName == null || bitmap == null) {
			return false;
		}

		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE replaces any existing file of the same name, readable only by this app.
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			//PNG形式で保存
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			// PNG is lossless, so the quality value of 100 does not change the output.
			fos.flush();

		} catch (IOException e) {
			LogUtil.c(TAG, e.getMessage());

		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					LogUtil.c(TAG, e.getMessage());
				}
			}
		}

		// Success is judged by the file existing after the stream is closed, not by the value
		// returned from compress.
		return context.getFileStreamPath(fileName).exists();
	}

	/**
	 * ファイル/フォルダーコピーを行う
	 *
	 * @param srcFile コピー元
	 * @param destFile コピー先
	 * @return 	コピーできた: true, コピー失敗: false
	 */
	public static boolean copyFiles(File srcFile, File destFile) {
		if (!srcFile.exists()) {
			return false;
		}
		if (srcFile.isDirectory()) {
			if (!destFile.exists()) {
				// mkdirs also creates any missing parent folders of the destination.
				destFile.mkdirs();
			}

			File[] files = srcFile.listFiles();
			// Children are copied depth-first; the first failing child stops the copy and returns
			// false, leaving entries already copied in place.
			for (File file : files) {
				// 再帰
				if (!copyFiles(file, new File(destFile, file.getName()))) {
					return false;
				}
			}
			return true;
		}

		// ファイルコピー
		try (
				FileInputStream in = new FileInputStream(srcFile);
				FileOutputStream out = new FileOutputStream(destFile);
		) {
			byte[] buffer = new byte[1024];
			int len = 0;
			// read returns -1 at end of stream, ending the 1 KB copy loop; FileOutputStream
			// truncates an existing destination first.
			while((len = in.read(buffer)) > 0){
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			LogUtil.d(TAG,"copyAssetsFiles: ",e);
			return false;
		}

		return true;
	}

	/**
	 * assets以下のファイル・ファルダを複製する
	 *
	 * @param context コンテキスト
	 * @param srcDir assets内のコピー元
	 * @param destDir コピー先
	 * @return 	コピーできた: true, コピー失敗: false
	 */
	public static boolean copyAssetsFiles(@NonNull Context context, @NonNull String srcDir, @NonNull String destDir) {
		try {
			File dest = new File(destDir);

			// 名前に「.」が無ければフォルダとみなす
			if (srcDir.indexOf('.') < 0) {
				// A name without a dot is listed as a folder; an empty list returns true with
				// nothing created at the destination.
				String[] list = context.getAssets().list(srcDir);
				if (list != null && list.length > 0) {
					dest.mkdirs();
					for (String src : list) {
						// Source and destination paths grow in step, so with srcDir "web" and an
						// entry "common" the copy goes from "web/common" to destDir + "/common".
						String srcFile = srcDir + "/" + src;
						String destFile = destDir + "/" + src;
						if (!copyAssetsFiles(context, srcFile, destFile)) {
							return false;
						}
					}
				}
				return true;
			}

			// ファイル入出力
			// A list that names files below a folder's subfolders (as Robolectric's does) needs
			// their folders made here.
			dest.getParentFile().mkdirs();
			try (
					InputStream in = context.getAssets().open(srcDir);
					FileOutputStream out = new FileOutputStream(dest);
			) {
				// Copies the asset in 1 KB chunks until read returns -1.
				byte[] buffer = new byte[1024];
				int len = 0;
				while((len = in.read(buffer)) > 0){
					out.write(buffer, 0, len);
				}
			}

		} catch (IOException e) {
			// Any IOException from listing, opening or writing ends the whole copy with false.
			LogUtil.d(TAG,"copyAssetsFiles: ",e);
			return false;
		}
		return true;
	}

	/**
	 * ファイル・フォルダを再帰的に消す
	 *
	 * @param file 削除対象
	 */
	public static void deleteRecursively(File file) {
		if (!file.exists()) {
			return;
		}
		// Children are removed before the folder itself because File.delete does not remove a
		// folder that still has entries.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (File cfile : files) {
				deleteRecursively(cfile);
			}
		}
		file.delete();
	}



	/**
	 * ファイルから読み込む
	 *
	 * @param file 読み込むファイル
	 * @return 読み込んだデータ（読み込めなければnull）
	 */
	public static StringBuilder readFileToStringBuilder(@NonNull File file) {
		StringBuilder fileData = null;
		// A missing file and a read error both give null, while an empty file gives an empty
		// builder.
		if (!file.exists()) {
			return null;
		}
		try (
				FileInputStream inputStream = new FileInputStream(file);
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
		) {
			String currentLine;
			fileData = new StringBuilder();
			// readLine strips line endings, so lines are joined with no separator: "a\nb" becomes
			// "ab".
			while ((currentLine = bufferedReader.readLine()) != null) {
				fileData.append(currentLine);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return fileData;
	}



}

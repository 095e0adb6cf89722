/*
 * Downloads one image over HTTPS on a background thread and hands the decoded Bitmap to a
 * listener. doInBackground passes its URL arguments to downloadBitmap, which issues a GET with the
 * app's user agent. onPostExecute then forwards the result to deliverResult, which calls the
 * listener if one was supplied. Any failure is logged and yields a null bitmap, so the listener
 * gets null rather than an exception.
 */
package com.lanretix.dezilla.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.lanretix.dezilla.DezillaApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * 画像のダウンロードクラス。
 */
public class ImageDownloadUtil {

    /** 非同期ヘルパー */
    public static class AsyncTaskImageDownload extends AsyncTask<String, Void, Bitmap> {
        /** コンテキスト */
        private final Context context;
        /** ダウンロード完了リスナ */
        private final OnCompleteListener listener;

        /**
         * コンストラクタ。
         *
         * @param context 呼び出しコンテキスト
         * @param listener ダウンロード完了リスナ
         */
        public AsyncTaskImageDownload(Context context, OnCompleteListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return downloadBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            deliverResult(result);
        }

        /**
         * ダウンロード処理。
         *
         * @param params ダウンロード先URL
         * @return Bitmap インスタンス
         */
        protected Bitmap downloadBitmap(String... params) {
            Bitmap bitmap = null;
            HttpsURLConnection httpsURLConnection = null;
            InputStream inputStream = null;
            try {
                // 画像をダウンロード
                URL url = new URL(params[0]);
                // A non-HTTPS URL makes this cast throw, which also ends in the generic catch and
                // a null result.
                httpsURLConnection = (HttpsURLConnection) url.openConnection();
                httpsURLConnection.setRequestMethod("GET");
                httpsURLConnection.setRequestProperty("User-Agent", DezillaApplication.getUserAgent(context, null));
                httpsURLConnection.connect();
                inputStream = httpsURLConnection.getInputStream();
                // decodeStream returns null when the bytes cannot be decoded as an image.
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (MalformedURLException e) {
                LogUtil.e("ImageDownloadUtil", e.getMessage());
            } catch (IOException e) {
                LogUtil.e("ImageDownloadUtil", e.getMessage());
            } catch (Exception e) {
                LogUtil.e("ImageDownloadUtil", e.getMessage());
            } finally {
                // Runs on success and on failure, and disconnects the connection before closing
                // the stream.
                if (httpsURLConnection != null) {
                    httpsURLConnection.disconnect();
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        LogUtil.e("ImageDownloadUtil", e.getMessage());
                    }
                }
            }
            return bitmap;
        }

        /**
         * ダウンロード結果返却処理。
         *
         * @param result Bitmap インスタンス
         */
        protected void deliverResult(Bitmap result) {
            // Calls the AsyncTask base hook directly, not this class's override, so it does not
            // loop back into deliverResult.
            super.onPostExecute(result);

            // With no listener, the downloaded bitmap is simply dropped.
            if (listener != null) {
                listener.onComplete(result);
            }
        }

        /** 完了リスナ */
        public interface OnCompleteListener {
            /**
             * Receives null when the download or the decoding failed.
             */
            void onComplete(Bitmap bitmap);
        }

    }

}

/*
 * Shows the text of a log file kept in the app's external files directory, with buttons to copy
 * it, clear it and go back home. onCreateView inflates the layout and binds views through
 * ButterKnife, and onDestroyView releases them again. onActivityCreated reads the file on a
 * background AsyncTask and shows a loading state until the task reports back on the main thread.
 * Clearing deletes the file and creates a new empty one, and the media scanner is told about the
 * file whenever it is read or newly created.
 */
package com.lanretix.dezilla.activity;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.common.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * ログ確認画面のフラグメントクラス
 */
public class LogCheckFragment extends BaseFragment {
    private Unbinder unbinder;
    @BindView(R.id.message)
    TextView mMessage;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        LogUtil.logDebug("LogCheckFragment", "onCreateView: savedInstanceState=" + savedInstanceState);

        // With no parent container no view is inflated or bound, so the fragment has no UI.
        if (null == container) {
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_logcheck, container, false);
        // The Unbinder is kept so onDestroyView can set mMessage to null and detach the click
        // listeners.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        File logFile = getLogFile(getActivity());
        // Registers the file's current path with the media scanner before reading; it passes no
        // MIME types and no callback.
        MediaScannerConnection.scanFile(getActivity(), new String[]{logFile.getAbsolutePath()}, null, null);
        // The anonymous listener holds a reference to this fragment until the task finishes.
        new ReadFileAsyncTask(logFile, new ReadFileAsyncTask.OnCompleteListener() {
            @Override
            public void onComplete(String message) {
                // The task is not cancelled when the screen closes, so its result is dropped once
                // the activity is gone or finishing, and the text is not set once the view is unbound.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (mMessage != null) {
                    mMessage.setText(message);
                }
                setLoadingState(false);
            }
        }).execute();

        // These run on the main thread right after execute(), and onPostExecute is queued to the
        // same thread, so the text is emptied and loading turned on before onComplete can turn
        // loading off.
        mMessage.setText("");
        setLoadingState(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.button_copy)
    void onClickCopy() {
        // Copies whatever is shown, which may be the fixed read-error text rather than file
        // content.
        ClipData.Item clipItem = new ClipData.Item(mMessage.getText());
        ClipData clipData = new ClipData(new ClipDescription("text_data", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}), clipItem);

        // Assumes the fragment is still attached; getActivity() is used without a null check.
        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(clipData);
    }

    @OnClick(R.id.button_clear)
    void onClickClear() {
        File logFile = getLogFile(getActivity());
        if (logFile.exists()) {
            // The result of delete() is ignored; if it fails, createNewFile below returns false
            // and no scan runs.
            logFile.delete();
        }
        mMessage.setText("");

        // mkdir creates only the final directory level, here the external files directory itself.
        logFile.getParentFile().mkdir();

        try {
            // 新規作成
            if (logFile.createNewFile()) {
                MediaScannerConnection.scanFile(getActivity(), new String[]{logFile.getAbsolutePath()}, null, null);
            }
        } catch (IOException e) {
            LogUtil.logError("LogCheckFragment", "onClickClear", e);
        }
    }

    @OnClick(R.id.button_close)
    void onClickClose() {
        showHome();
    }

    public static File getLogFile(Context context) {
        // Static so other code can find the same log path with any Context; the name is fixed
        // inside the app-specific external directory.
        return new File(context.getExternalFilesDir(null), "dezilla_log.txt");
    }

    /**
     * ログファイルを読み込み、結果をリスナーに通知する
     */
    private static class ReadFileAsyncTask extends AsyncTask<Void, Void, String> {
        /**
         * Stored once in the constructor; the task reads this file and reports to this listener
         * exactly once.
         */
        final File file;
        final OnCompleteListener listener;

        ReadFileAsyncTask(File file, OnCompleteListener listener) {
            this.file = file;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(Void... params) {
            // An empty file leaves this empty, so the screen shows nothing rather than an error.
            String text = "";
            file.getParentFile().mkdir();
            try {
                FileInputStream fis = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Every line gets a trailing "\n" whatever its original ending, so "a\r\nb"
                    // comes out as "a\nb\n".
                    text = text.concat(line).concat("\n");
                }
                reader.close();
                fis.close();
            } catch (IOException e) {
                LogUtil.logException("LogCheckFragment", "ReadFileAsyncTask", e);
                // Any IOException, including a missing file, replaces the whole result with this
                // fixed error text; partial content is discarded.
                return "読み込みエラー";
            }
            return text;
        }

        @Override
        protected void onPostExecute(String text) {
            super.onPostExecute(text);
            // onPostExecute runs on the main thread, so the listener may touch views directly.
            listener.onComplete(text);
        }

        /**
         * Single-method callback through which the read text, or the error text, reaches the
         * fragment.
         */
        interface OnCompleteListener {
            void onComplete(String text);
        }
    }
}

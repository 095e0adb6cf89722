/*
 * Shared base for message detail dialogs: it formats received dates and reports cancellation to
 * the target fragment's OnCancelListener. The report is sent both on a system cancel through
 * onCancel and when a subclass calls notifyCancelListener itself.
 */
package com.lanretix.dezilla.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;

import com.lanretix.datacharge.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @class 各InfoのDetail Dialogの共通処理.
 * @brief 各InfoのDetail Dialogの共通処理.
 */
public abstract class InfoDetailDialogFragment extends DialogFragment {

    public interface OnCancelListener {
        void onDialogCancel();
    }

    /**
     * キャンセルをリスナーに通知する.
     */
    protected void notifyCancelListener(){
        if(getTargetFragment() instanceof OnCancelListener){
            ((OnCancelListener)getTargetFragment()).onDialogCancel();
        }
    }

    /**
     * 受信日を取得する.
     *
     * @param date date
     *
     * @return String 受信日
     */
    protected final String formatReceivedDate(long date){
        // Returns null when detached, because the pattern comes from a string resource; dates are
        // formatted with Locale.JAPAN whatever the device locale.
        if(getActivity() != null){
            return (new SimpleDateFormat(getActivity().getString(R.string.dialog_received_daytime_format), Locale.JAPAN)).format(new Date(date));
        }
        return null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        notifyCancelListener();
    }
}

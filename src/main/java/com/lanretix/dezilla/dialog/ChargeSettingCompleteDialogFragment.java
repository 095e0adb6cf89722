/*
 * Shows a confirmation of the saved data-charge limit. It reads the enabled flag and the maximum
 * amount from preferences, then writes either the "on" text with the comma-grouped amount and
 * unit, or the "off" text with a hyphen placeholder. updateSummary fills the fields settingStatus
 * and limitpay, which onCreateDialog then passes to the analytics call. It must therefore run
 * after the content view is set and before the log. Both buttons only dismiss.
 */
package com.lanretix.dezilla.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil;
import com.lanretix.dezilla.common.PreferenceUtil;

/**
 * 利用者設定完了のダイアログ
 */
public class ChargeSettingCompleteDialogFragment extends DialogFragment{

    /** Dialog. */
    private Dialog mDialog;

    /** 設定状態の表示文言 */
    private String settingStatus;
    
    /** 上限金額 */
    private int limitpay;
    
    /**
     * 設定内容を表示する
     */
    private void updateSummary(){
        // Read even when the service is off, so the analytics event still receives the stored
        // amount in that case.
        limitpay = PreferenceUtil.getMaxDataChargePayment(getActivity());
        boolean isEnableService = PreferenceUtil.getDataChargeSettingFlag(getActivity());
        
        TextView settingArea = (TextView) mDialog.findViewById(R.id.datacharge_toggle_button);
        TextView paymentText = (TextView) mDialog.findViewById(R.id.datacharge_payment_text);
        if (isEnableService) {
        settingArea.setText(R.string.setting_payment_complete_on);
        // %,d groups digits with the default locale's separator; for example 12000 becomes
        // "12,000" before the unit string is appended.
        String shape = String.format("%,d",limitpay);
        paymentText.setText(new StringBuffer().
                append(shape).
                append(getString(R.string.setting_payment_unit)));
        } else {
            settingArea.setText(R.string.setting_payment_complete_off);
            paymentText.setText(R.string.setting_payment_complete_hyphen);
        }
        // Read back from the view, so the logged status is the resolved on or off display text
        // rather than the boolean flag.
        settingStatus = settingArea.getText().toString();
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        mDialog = new Dialog(getActivity());
        mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mDialog.setContentView(R.layout.dialog_charge_setting_complete);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        updateSummary();
        
        mDialog.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                dismiss();
            }
        });

        mDialog.findViewById(R.id.button_change_setting).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                dismiss();
            }
        });
        
        FirebaseAnalyticsUtil.logSettingEvent("dataChargeAmountLimitSettingComplete", settingStatus, limitpay, getActivity());
        
        return (mDialog);
    }
}

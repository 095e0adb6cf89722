/*
 * Lets the user switch the data-charge limit on or off and set a maximum amount with three
 * single-digit pickers for the hundred-thousands, ten-thousands and thousands places. Opening the
 * dialog first resets the stored flag to off and the stored amount to 0, then fills the pickers
 * and toggle from those stored values, so it opens off with every digit at 0. The change button
 * validates the choice and saves it to preferences. It then opens
 * ChargeSettingCompleteDialogFragment, which re-reads the same preferences to show the summary.
 */
package com.lanretix.dezilla.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil;
import com.lanretix.dezilla.common.PreferenceUtil;

/**
 * 利用者設定のダイアログ
 */
public class ChargeSettingDialogFragment extends DialogFragment{

    public static ChargeSettingDialogFragment newInstance(){
        Bundle args = new Bundle();
        ChargeSettingDialogFragment fragment = new ChargeSettingDialogFragment();
        fragment.setArguments(args);

        return (fragment);
    }

    /** Dialog. */
    private Dialog mDialog;

    /**
     * 設定を初期化して表示を更新する.
     */
    private void resetSettings(){
        // Guards calls made before onCreateDialog has built the dialog, because initPickers and
        // initToggle look up views inside it.
        if (mDialog == null){
            return;
        }
        PreferenceUtil.setDataChargeSettingFlag(getActivity(), false);
        PreferenceUtil.setMaxDataChargePayment(getActivity(), 0);
        // initPickers and initToggle read preferences, so they must follow the two writes above to
        // show the reset state.
        initPickers();
        initToggle();
    }

    /**
     * nopick セッティング
     */
    private void initPickers(){
        int maxPayment = PreferenceUtil.getMaxDataChargePayment(getActivity());
        NumberPicker nopick = (NumberPicker) mDialog.findViewById(R.id.nopick1);
        // Extracts one decimal digit per picker; for 253000 the three pickers get 2, 5 and 3.
        // Hundreds and lower digits are dropped. Amounts of a million or more wrap, since only the
        // digit at each place survives the % 10.
        int value = maxPayment / 100000 % 10;
        nopick.setMinValue(0);
        nopick.setMaxValue(9);
        nopick.setValue(value);
        // Blocks focus on the picker's inner text field, so the value changes only by scrolling
        // and not through the soft keyboard.
        nopick.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        
        nopick = (NumberPicker) mDialog.findViewById(R.id.nopick2);
        value = maxPayment / 10000 % 10;
        nopick.setMinValue(0);
        nopick.setMaxValue(9);
        nopick.setValue(value);
        nopick.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        nopick = (NumberPicker) mDialog.findViewById(R.id.nopick3);
        value = maxPayment / 1000 % 10;
        nopick.setMinValue(0);
        nopick.setMaxValue(9);
        nopick.setValue(value);
        nopick.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * toggle button セッティング
     */
    private void initToggle(){
        final ToggleButton toggle = (ToggleButton) mDialog.findViewById(R.id.datacharge_toggle_button);
        final LinearLayout numPickers = (LinearLayout) mDialog.findViewById(R.id.numpicker);
        final TextView paymentText = (TextView)mDialog.findViewById(R.id.payment_set);
        // A null key listener stops the view from taking typed input.
        paymentText.setKeyListener(null);
        // 上限金額に関する情報は共有プリファレンスから取得する
        toggle.setChecked(PreferenceUtil.getDataChargeSettingFlag(getActivity()));
        // Visibility is set here directly because setChecked runs before the listener below is
        // attached, so it does not fire it.
        if (toggle.isChecked()) {
            numPickers.setVisibility(View.VISIBLE);
            paymentText.setVisibility(View.GONE);
        } else{
            numPickers.setVisibility(View.GONE);
            paymentText.setVisibility(View.VISIBLE);
        }
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    numPickers.setVisibility(View.VISIBLE);
                    paymentText.setVisibility(View.GONE);
                } else{
                    numPickers.setVisibility(View.GONE);
                    paymentText.setVisibility(View.VISIBLE);
                }
                // Any toggle change hides the zero-amount warning that the validator may have
                // shown.
                mDialog.findViewById(R.id.warning_text).setVisibility(View.GONE);
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        mDialog = new Dialog(getActivity());
        mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mDialog.setContentView(R.layout.dialog_charge_setting);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Only touches outside are blocked; the back key still cancels.
        mDialog.setCanceledOnTouchOutside(false);

        resetSettings();

        mDialog.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                dismiss();
            }
        });

        mDialog.findViewById(R.id.button_change_setting).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                ToggleButton toggle = (ToggleButton)mDialog.findViewById(R.id.datacharge_toggle_button);
                NumberPicker nopick1 = (NumberPicker) mDialog.findViewById(R.id.nopick1); 
                NumberPicker nopick2 = (NumberPicker) mDialog.findViewById(R.id.nopick2); 
                NumberPicker nopick3 = (NumberPicker) mDialog.findViewById(R.id.nopick3);
                boolean isEnableService = toggle.isChecked();
                // Inverse of initPickers: digits 2, 5 and 3 give 253000. The result is always a
                // multiple of 1000 and at most 999000.
                int maxPayment = nopick1.getValue()*100000 + nopick2.getValue()*10000 + nopick3.getValue()*1000 ;
                // バリデータ
                if (toggle.isChecked() && maxPayment == 0) {
                    mDialog.findViewById(R.id.warning_text).setVisibility(View.VISIBLE);
                } else if (toggle.isChecked() && maxPayment != 0){
                    // isEnableService is true in this branch, so the flag is stored as on together
                    // with the chosen amount.
                    PreferenceUtil.setDataChargeSettingFlag(getActivity(), isEnableService);
                    PreferenceUtil.setMaxDataChargePayment(getActivity(), maxPayment);
                    PreferenceUtil.setMaxDataChargeSettingFlag(getActivity(), true);
                    DialogFragment dialog = new ChargeSettingCompleteDialogFragment();
                    dialog.show(getFragmentManager(), null);
                    dismiss();
                } else {
                    // Toggle off: stores the flag as off but does not write the amount, so the
                    // stored amount stays at whatever was last written.
                    PreferenceUtil.setDataChargeSettingFlag(getActivity(), isEnableService);
                    PreferenceUtil.setMaxDataChargeSettingFlag(getActivity(), true);
                    DialogFragment dialog = new ChargeSettingCompleteDialogFragment();
                    dialog.show(getFragmentManager(), null);
                    dismiss();
                }
            }
        });

        // 画面表示の分析ログ
        FirebaseAnalyticsUtil.logEventNonInteractive("dataChargeAmountLimitSetting", getActivity());

        return (mDialog);
    }
}

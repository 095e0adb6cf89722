/*
 * Warns during a purchase once a data-charge limit is set. It lists three comma-grouped amounts
 * with the unit: the purchase amount and the added amount from the arguments, and the maximum
 * stored in preferences. The dialog cannot be cancelled with back or an outside touch. It closes
 * only through the settings link inside the body text or the home button. Both exits call the
 * target fragment through OnClickWaringListener when the target implements it, and log an
 * analytics event only in that case. Both always dismiss.
 */
package com.lanretix.dezilla.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.view.LinkedTextView;

/**
 * 利用者設定後、操作時にダイアログ表示 
 */
public class DataChargeWarningDialogFragment extends DialogFragment{

    /** 呼び出し元のインターフェース */
    public interface OnClickWaringListener{
        
        /** Settingリンククリック時 */
        void onSettingLinkClick();
        /** ボタンクリック時 */
        void onHomeButtonClick();
    }

    /**
     * インスタンスを取得する.
     * 
     * @param targetFragment 呼び出し元
     * @param payCharge 購入金額
     * @param carriedCharge 加算金額
     * @return インスタンス
     */
    public static DataChargeWarningDialogFragment newInstance(Fragment targetFragment, int payCharge, int carriedCharge){
        // The keys buyPayment and addPayment are read back by showPayments, so the names must
        // match there.
        Bundle args = new Bundle();
        args.putInt("buyPayment", payCharge);
        args.putInt("addPayment", carriedCharge);
        DataChargeWarningDialogFragment fragment = new DataChargeWarningDialogFragment();
        fragment.setArguments(args);
        fragment.setTargetFragment(targetFragment, 0);
        return (fragment);
    }

    /** dialog. */
    private Dialog dialog;
    
    /** 購入金額 */
    private int buyPayment;
    /** 加算金額 */
    private int addPayment;
    /** 設定済みの上限金額 */
    private int currentPayment;
    
    /**
     *  取得された金額表示の設定.
     */
    private void showPayments() {
        buyPayment = getArguments().getInt("buyPayment");
        addPayment = getArguments().getInt("addPayment");
        // The third line shows the limit stored now, not a sum of the other two amounts.
        currentPayment = PreferenceUtil.getMaxDataChargePayment(getActivity());
        StringBuilder sbBuy = new StringBuilder(getString(R.string.setting_payment_unit));
        StringBuilder sbAfterBuy = new StringBuilder(getString(R.string.setting_payment_unit));
        StringBuilder sbAddPayment = new StringBuilder(getString(R.string.setting_payment_unit));
        // Inserting at index 0 puts the number before the unit; 3000 becomes "3,000" followed by
        // the unit text.
        sbBuy.insert(0,   String.format("%,d",buyPayment));
        sbAddPayment.insert(0,  String.format("%,d",addPayment));
        sbAfterBuy.insert(0,  String.format("%,d",currentPayment));
        
        TextView tView = (TextView)dialog.findViewById(R.id.payment_text1);
        tView.setText(sbBuy);
               
        tView = (TextView)dialog.findViewById(R.id.payment_text2);
        tView.setText(sbAddPayment);
        
        tView = (TextView)dialog.findViewById(R.id.payment_text3);
        tView.setText(sbAfterBuy);
    }

    /**
     * setting へのページリンク.
     */
    private void setupLinkText() {

        LinkedTextView linkText = (LinkedTextView)dialog.findViewById(R.id.text_body2);
        String message = getString(R.string.dialog_data_charge_message2);
        // The link span is counted from the end of the message, between offsets length − 30 and
        // length − 27. Editing the tail of the string resource therefore moves the link.
        linkText.setLinkedText(message, message.length() - 30, message.length() - 27, new LinkedTextView.Listener(){
            @Override
            public void onLinkClicked(){
                if (getTargetFragment() instanceof OnClickWaringListener){
                    ((OnClickWaringListener)getTargetFragment()).onSettingLinkClick();
                    // Settingリンククリック
                    FirebaseAnalyticsUtil.logEvent("amountLimitSettingLink", getActivity());
                }
                dismiss();
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_data_charge_warning);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // setCancelable(false) blocks the back key; the next line also blocks outside touches.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // showPayments fills buyPayment, addPayment and currentPayment, which the analytics call
        // at the end of this method reads, so it must stay before that call.
        showPayments();

        setupLinkText();

        dialog.findViewById(R.id.button_home).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if (getTargetFragment() instanceof OnClickWaringListener) {
                    ((OnClickWaringListener)getTargetFragment()).onHomeButtonClick();
                    // ホームボタンクリック
                    FirebaseAnalyticsUtil.logEvent("attentionAmountLimitButtonClick", getActivity());
                }
                // Dismisses even when the target lacks the listener, so the dialog never stays
                // open with no exit.
                dismiss();
            }
        });

        // 画面表示の分析ログ
        FirebaseAnalyticsUtil.logPurchaseEvent
        ("attentionAmountLimit", buyPayment, addPayment, currentPayment, getActivity());

        return (dialog);
    }
}

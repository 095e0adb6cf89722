/*
 * Asks for confirmation before a coupon charge, using a capacity message that embeds the charge
 * cap read from preferences. The answer goes to the target fragment, which is handled only when it
 * is a CouponChargeFragment or a CouponListFragment. "Yes" passes this fragment's argument bundle
 * back unchanged, so the caller's data survives the round trip. "No" and cancel both call the
 * target's onClickCancel. With any other target, or none, the buttons only dismiss and cancel does
 * nothing.
 */
package com.lanretix.dezilla.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.activity.CouponChargeFragment;
import com.lanretix.dezilla.activity.CouponListFragment;
import com.lanretix.dezilla.common.PreferenceUtil;

/**
 * Has no factory method; whoever creates it must set the target fragment and arguments before
 * show, since both button handlers read them.
 */
public class CouponChargeWarningFragment extends DialogFragment{

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (getTargetFragment() instanceof CouponChargeFragment) {
            ((CouponChargeFragment)getTargetFragment()).onClickCancel();
        } else if (getTargetFragment() instanceof CouponListFragment) {
            ((CouponListFragment)getTargetFragment()).onClickCancel();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_coupon_charge_add_over);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        dialog.findViewById(R.id.button_yes).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if (getTargetFragment() instanceof CouponChargeFragment) {
                    ((CouponChargeFragment)getTargetFragment()).onWarningConfirmed(getArguments());
                } else if (getTargetFragment() instanceof CouponListFragment) {
                    ((CouponListFragment)getTargetFragment()).openChargeDetailFromBundle(getArguments());
                }
                // Dismiss comes after the callback, so the target's handler runs while this dialog
                // is still showing.
                dismiss();
            }
        });

        dialog.findViewById(R.id.button_no).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if (getTargetFragment() instanceof CouponChargeFragment) {
                    ((CouponChargeFragment)getTargetFragment()).onClickCancel();
                } else if (getTargetFragment() instanceof CouponListFragment) {
                    ((CouponListFragment)getTargetFragment()).onClickCancel();
                }
                
                dismiss();
            }
        });

        TextView message = (TextView)dialog.findViewById(R.id.text_message);
        // The cap fills the string resource's format argument; String formatting ignores the value
        // if the resource has no placeholder.
        message.setText(getString(R.string.coupon_charge_dialog_capacity_over,
                PreferenceUtil.getUpdateXmlChargeCap(getActivity())));

        return (dialog);
    }
}

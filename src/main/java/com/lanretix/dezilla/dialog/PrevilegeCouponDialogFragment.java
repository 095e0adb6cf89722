/*
 * Shows a privilege coupon dialog built from an ExecuteGameCouponResponse passed in as a
 * parcelable argument: a title, the time received, and a message giving the coupon capacity. A
 * cancel is reported to the target fragment through OnCancelListener. The charge button reports
 * through PrevilegeCouponClickListener only while PreferenceUtil says a tutorial is in progress;
 * otherwise the button is disabled.
 */
package com.lanretix.dezilla.dialog;

import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.DezillaApplication;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.http.cps.ExecuteGameCouponResponse;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PrevilegeCouponDialogFragment extends InfoDetailDialogFragment {
    public interface OnCancelListener {
        void onDialogCancel();
    }
    public interface PrevilegeCouponClickListener {
        void onCouponChargeClicked();
    }

    public static PrevilegeCouponDialogFragment newInstance(Fragment targetFragment, ExecuteGameCouponResponse response) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_confirm_response", response);
        PrevilegeCouponDialogFragment dialogFragment = new PrevilegeCouponDialogFragment();
        dialogFragment.setArguments(bundle);
        dialogFragment.setTargetFragment(targetFragment, 0);

        return dialogFragment;
    }

    /**
     * Routes the cancel notice to this class's own OnCancelListener. onCancel calls it after the
     * superclass has handled the cancel.
     */
    @Override
    protected void notifyCancelListener() {
        if (getTargetFragment() instanceof OnCancelListener) {
            ((OnCancelListener)getTargetFragment()).onDialogCancel();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        notifyCancelListener();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());

        // newInstance always supplies this argument. A null here would fail at the timestamp read
        // below.
        ExecuteGameCouponResponse confirm = getArguments().getParcelable("extra_confirm_response");

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_previlege_coupon);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Full width, together with the 15-unit side padding on the root, gives a card inset from
        // the screen edges.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        View dialogRoot = dialog.findViewById(R.id.dialog_root);
        int spacing = DezillaApplication.scaleWidth(15);
        dialogRoot.setPadding(spacing, 0, spacing, 0);

        TextView titleText = (TextView)dialog.findViewById(R.id.text_title);
        titleText.setText(getResources().getString(R.string.main_privilege_coupon_text));

        // Formatted with the Japanese locale; timestamp is read as milliseconds since the epoch,
        // as Date expects.
        String date = new SimpleDateFormat(getResources().getString(R.string.dialog_received_daytime_format), Locale.JAPAN).format(new Date(confirm.timestamp));
        ((TextView)dialog.findViewById(R.id.text_day)).setText(date);

        // The capacity decimal string is multiplied by a thousand and its fraction dropped. For
        // example, "1.5" gives 1500 and "0.0015" gives 1. A non-numeric string throws
        // NumberFormatException.
        int capacity = BigDecimal.valueOf(Double.parseDouble(confirm.capacity)).movePointRight(3).intValue();
        TextView messageView = (TextView)dialog.findViewById(R.id.text_message);
        // The string resource takes capacity as a format argument and is rendered as HTML.
        messageView.setText(Html.fromHtml(getResources().getString(R.string.previlege_coupon_popup_text, capacity)));
        messageView.setTypeface(null, Typeface.BOLD);

        // Outside a tutorial the button is disabled, and the early return skips attaching any
        // listener.
        if (!PreferenceUtil.getProgressingTutorial(getActivity())) {
            dialog.findViewById(R.id.textView_button_charge).setEnabled(false);
            return dialog;
        }

        dialog.findViewById(R.id.textView_button_charge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getTargetFragment() instanceof PrevilegeCouponClickListener) {
                    ((PrevilegeCouponClickListener)getTargetFragment()).onCouponChargeClicked();
                    // dismiss sits inside the check, so the dialog stays open when the target does
                    // not implement the listener.
                    dismiss();
                }
            }
        });

        return dialog;
    }
}

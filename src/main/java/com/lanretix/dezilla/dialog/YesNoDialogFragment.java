/*
 * Asks a yes/no question whose title comes from a string resource id and reports the answer to the
 * target fragment through OnClickListener. Yes calls onClickYes and No calls onClickNo, each
 * followed by dismiss. Cancelling by back press or an outside touch also calls onClickNo, so a
 * cancelled dialog reads as No.
 */
package com.lanretix.dezilla.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanretix.datacharge.R;

public class YesNoDialogFragment extends DialogFragment {
    public interface OnClickListener {
        void onClickYes();
        void onClickNo();
    }

    /**
     * titleId must be a string resource id; 0 or an id that is not a string makes setText throw
     * when the dialog is built.
     */
    public static YesNoDialogFragment newInstance(Fragment targetFragment, int titleId) {
        Bundle bundle = new Bundle();
        bundle.putInt("title", titleId);

        YesNoDialogFragment dialogFragment = new YesNoDialogFragment();
        dialogFragment.setArguments(bundle);
        dialogFragment.setTargetFragment(targetFragment, 0);

        return dialogFragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        if (getTargetFragment() instanceof OnClickListener) {
            ((OnClickListener)getTargetFragment()).onClickNo();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int titleId = getArguments().getInt("title");

        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Value and mask are both FLAG_FULLSCREEN, so the dialog window hides the status bar.
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        dialog.setContentView(R.layout.dialog_yes_no);
        // A transparent window background leaves only the layout's own shapes visible, with no
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        TextView titleText = (TextView)dialog.findViewById(R.id.text_title);
        titleText.setText(titleId);

        dialog.findViewById(R.id.button_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getTargetFragment() instanceof OnClickListener) {
                    ((OnClickListener)getTargetFragment()).onClickYes();
                }

                dismiss();
            }
        });

        dialog.findViewById(R.id.button_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getTargetFragment() instanceof OnClickListener) {
                    ((OnClickListener)getTargetFragment()).onClickNo();
                }

                // dismiss does not go through onCancel, so onClickNo is not reported a second
                // time.
                dismiss();
            }
        });

        return dialog;
    }
}

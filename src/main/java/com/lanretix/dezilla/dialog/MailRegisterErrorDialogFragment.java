/*
 * Shows a full-screen error dialog for a rejected mail address and picks its message from the
 * result code given to newInstance. Both of its buttons only dismiss it, which leaves the entry
 * dialog that opened it in place for correction.
 */
package com.lanretix.dezilla.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanretix.datacharge.R;

/**
 * ユーザーメール不正入力ダイアログ
 */
public class MailRegisterErrorDialogFragment extends DialogFragment {
    private Dialog dialog;

    /**
     * The code is stored in the arguments under result, so initViews can read it when the dialog
     * is built.
     */
    public static MailRegisterErrorDialogFragment newInstance(Fragment fragment, int result) {
        MailRegisterErrorDialogFragment mailDialog = new MailRegisterErrorDialogFragment();
        Bundle message = new Bundle();
        message.putInt("result", result);
        mailDialog.setArguments(message);
        mailDialog.setTargetFragment(fragment, 0);
        return mailDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity());
        // Window features must be requested before content is set, so this call precedes
        // setContentView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_error_mail_register);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Only the back key or the buttons close it; outside taps do not.
        dialog.setCanceledOnTouchOutside(false);

        initViews();

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        dismiss();
    }

    private void initViews() {
        // There is nothing to fill in if onCreateDialog has not created the dialog yet.
        if (dialog == null) return;

        String errorText = "";

        final int result = getArguments().getInt("result");
        // Code 1 means a format error; every other code, including 2 for a rejected domain, falls
        // to the domain message.
        switch (result) {
            case 1:
                errorText = getString(R.string.mail_error_invalid);
                break;
            default:
                errorText = getString(R.string.mail_error_domain);
                break;
        }

        TextView errorTextView = (TextView)dialog.findViewById(R.id.error_text);
        errorTextView.setText(errorText);

        //閉じるボタン
        dialog.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        //メール修正へボタン
        dialog.findViewById(R.id.dialog_mail_back_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }
}

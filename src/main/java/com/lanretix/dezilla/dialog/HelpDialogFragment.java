/*
 * Builds a full-screen, untitled help dialog that shows a title resource and either a literal body
 * string or a body resource, with a close button and an optional extra button. The static
 * factories store every setting in the arguments bundle, and onCreateDialog reads the settings
 * back from it, so they survive the fragment being recreated. The extra button forwards its click
 * to the target fragment, but only if that fragment implements OnClickButtonListener.
 */
package com.lanretix.dezilla.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanretix.datacharge.R;

/**
 * @class Help用のDialogFragment.
 */
public class HelpDialogFragment extends DialogFragment {

    /**
     * Implemented by the target fragment to hear the extra button; the callback runs before the
     * dialog dismisses itself.
     */
    public interface OnClickButtonListener {
        void onHelpButtonClick();
    }

    /**
     * @fn newInstance
     * @brief インスタンスを生成する.
     */
    public static HelpDialogFragment newInstance(int titleId, int messageId) {
        // Passes no target, no button and a null body string, so the body always comes from
        // messageId.
        return create(null, titleId, messageId, null, false);
    }

    public static HelpDialogFragment create(Fragment fragment, int titleId, int bodyId, String body, boolean showButton){
        final Bundle args = new Bundle();
        args.putInt("title", titleId);
        args.putInt("bodyId", bodyId);
        args.putString("body", body);
        args.putBoolean("showButton", showButton);

        final HelpDialogFragment f = new HelpDialogFragment();
        f.setArguments(args);
        // A target is attached only when the button will be shown; with showButton false the
        // fragment argument is ignored.
        if (showButton && fragment != null) {
            f.setTargetFragment(fragment, 0);
        }
        return f;
    }

    public static HelpDialogFragment createWithBody(Fragment fragment, int titleId, String body, boolean showButton){
        // Passes -1 as the body resource; onCreateDialog falls back to that id only when body is
        // null or empty.
        return create(fragment, titleId, -1, body, showButton);
    }

    /**
     * ダイアログを作成する
     *
     * @param savedInstanceState instanceState
     *
     * @return ダイアログ
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        final int titleID = getArguments().getInt("title");
        final String bodyStr = getArguments().getString("body");
        final int bodyId = getArguments().getInt("bodyId");
        final boolean showHomeButton = getArguments().getBoolean("showButton");
        final Dialog dlg = new Dialog(getActivity());

        // requestFeature has to run before setContentView, which is why the window is configured
        // first.
        dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                 WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dlg.setContentView(R.layout.dialog_help);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView titleText = (TextView) dlg.findViewById(R.id.text_title);
        titleText.setText(titleID);

        TextView bodyText = (TextView) dlg.findViewById(R.id.text_body);
        // A non-empty string wins: createWithBody(f, t, "Hello", true) shows "Hello" and never
        // reads the -1 id.
        if(TextUtils.isEmpty(bodyStr)){
            bodyText.setText(bodyId);
        } else {
            bodyText.setText(bodyStr);
        }

        if(showHomeButton){
            dlg.findViewById(R.id.help_button).setVisibility(View.VISIBLE);
            dlg.findViewById(R.id.help_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A null target or one that doesn't implement the listener only skips the
                    // callback; the dialog still dismisses.
                    if(getTargetFragment() instanceof OnClickButtonListener){
                        ((OnClickButtonListener)getTargetFragment()).onHelpButtonClick();
                    }
                    dismiss();
                }
            });
        }

        // The close button only dismisses, with no callback to any target.
        dlg.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return dlg;
    }
}

/*
 * Shows a non-cancelable, full-screen prompt whose body text is put together from up to two
 * permission explanations plus a closing message, chosen by the two flags in its arguments. Both
 * flags are passed back unchanged to the target fragment's Next or Cancel callback, so the target
 * knows which explanations were shown. Fonts and button sizes are scaled through
 * DezillaApplication. On device models in the stored foldable list, text sizes use DIP instead of
 * SP.
 */
package com.lanretix.dezilla.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.DezillaApplication;
import com.lanretix.dezilla.common.PreferenceUtil;

import java.util.Set;

public class InitialPermissionDialogFragment extends DialogFragment {

    /**
     * Each callback receives the flags the dialog was created with, so the target doesn't have to
     * keep them itself.
     */
    public interface OnClickListener {
        void onNextClick(boolean isNeedShowReadPhoneState, boolean isNeedShowPostNotification);

        void onCancelClick(boolean isNeedShowReadPhoneState, boolean isNeedShowPostNotification);
    }

    public static InitialPermissionDialogFragment newInstance(Fragment targetFragment, boolean isNeedShowReadPhoneState, boolean isNeedShowPostNotification) {
        final InitialPermissionDialogFragment f = new InitialPermissionDialogFragment();
        final Bundle args = new Bundle();
        args.putBoolean("extra_is_need_show_read_phone_state", isNeedShowReadPhoneState);
        args.putBoolean("extra_is_need_show_post_notification", isNeedShowPostNotification);
        f.setArguments(args);
        f.setTargetFragment(targetFragment, 0);
        // Back presses and outside touches cannot close the dialog; Cancel is the only way out
        // that this class provides.
        f.setCancelable(false);
        return f;
    }

    /**
     * Margins are scaled with scaleWidth and set only when the view's params support margins;
     * otherwise nothing changes.
     */
    protected final void applyMargins(View view, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if(lp instanceof ViewGroup.MarginLayoutParams){
            ((ViewGroup.MarginLayoutParams)lp).setMargins(
                DezillaApplication.scaleWidth(left),
                DezillaApplication.scaleWidth(top),
                DezillaApplication.scaleWidth(right),
                DezillaApplication.scaleWidth(bottom));
        }
    }

    /**
     * Both dimensions use scaleHalfWidth, so the ratio is kept; null params leave the view as laid
     * out.
     */
    protected final void applySize(View view, int w, int h) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if(lp != null){
            lp.width = DezillaApplication.scaleHalfWidth(w);
            lp.height = DezillaApplication.scaleHalfWidth(h);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A missing key reads as false; with both flags false, the body shows only the closing
        // message.
        final boolean showReadPhoneState = getArguments().getBoolean("extra_is_need_show_read_phone_state");
        final boolean showPostNotification = getArguments().getBoolean("extra_is_need_show_post_notification");

        final Dialog dlg = new Dialog(getActivity());
        dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dlg.setContentView(R.layout.fragment_initial_permission);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final boolean isFoldable;
        Set<String> mFoldableList = PreferenceUtil.getFoldableNames(getActivity());
        // Exact match of Build.MODEL against the stored set; a null set counts as not foldable.
        if (mFoldableList != null && mFoldableList.contains(Build.MODEL)) {
            isFoldable = true;
        } else {
            isFoldable = false;
        }

        // On foldables the scaled size is read as DIP, which ignores the user's font scale;
        // elsewhere it is read as SP.
        int fontSize = DezillaApplication.scaleSp(17);
        TextView title = dlg.findViewById(R.id.image_title);
        if (isFoldable) {
            ((TextView) title).setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        } else {
            ((TextView)title).setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        }
        applyMargins(title, 0, 20, 0, 20);

        TextView bodyLabel = dlg.findViewById(R.id.text_body);
        // Parts are joined with no separator, so any spacing between them has to come from the
        // string resources. With both flags true, the body is read-phone text, then notification
        // text, then the closing text.
        StringBuilder builder = new StringBuilder();
        if(showReadPhoneState) {
            builder.append(getString(R.string.fragment_initial_permission_message_read_phone_state));
        }
        if(showPostNotification) {
            builder.append(getString(R.string.fragment_initial_permission_message_post_notifications));
        }
        builder.append(getString(R.string.fragment_initial_permission_message_last));
        bodyLabel.setText(builder);

        TextView buttonYes = dlg.findViewById(R.id.button_yes);
        fontSize = DezillaApplication.scaleSp(17);
        if (isFoldable) {
            ((TextView)buttonYes).setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        }else{
            ((TextView)buttonYes).setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        }
        applySize(buttonYes, 280, 80);
        ((TextView)buttonYes).setText(R.string.fragment_traffic_setting_next_button);
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next does not dismiss, so the dialog stays up while the target handles the
                // request.
                if (getTargetFragment() instanceof OnClickListener) {
                    ((OnClickListener) getTargetFragment()).onNextClick(showReadPhoneState, showPostNotification);
                }
            }
        });

        TextView buttonNo = dlg.findViewById(R.id.button_no);
        if (isFoldable) {
            ((TextView)buttonNo).setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        }else{
            ((TextView)buttonNo).setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        }
        ((TextView)buttonNo).setText(R.string.fragment_traffic_setting_cancel_button);
        applySize(buttonNo, 280, 80);
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is notified while the dialog is still attached, and only then is the
                // dialog dismissed.
                if (getTargetFragment() instanceof OnClickListener) {
                    ((OnClickListener) getTargetFragment()).onCancelClick(showReadPhoneState, showPostNotification);
                }
                dismiss();
            }
        });

        return dlg;
    }
}

/*
 * Shows a non-cancelable, full-screen two-button prompt whose title resource comes from the
 * arguments and whose Next and Cancel buttons report to the target fragment through
 * OnClickListener. Text sizes and view dimensions are scaled through DezillaApplication. On device
 * models listed in the stored foldable names, text sizes use DIP instead of SP, so the user's
 * font-scale setting is not applied there. Next leaves the dialog open; Cancel notifies the target
 * and then dismisses.
 */
package com.lanretix.dezilla.dialog;

import android.annotation.TargetApi;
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

/**
 * Tells lint that this class targets API level R, so lint does not flag newer API calls inside it.
 */
@TargetApi(Build.VERSION_CODES.R)
public class Icon5gSettingDialogFragment extends DialogFragment {

    /**
     * The target may skip this interface; clicks then call nothing, but Cancel still dismisses.
     */
    public interface OnClickListener {
        void onNextClick();

        void onCancelClick();
    }

    public static Icon5gSettingDialogFragment newInstance(Fragment targetFragment, int titleId) {
        final Icon5gSettingDialogFragment f = new Icon5gSettingDialogFragment();
        final Bundle args = new Bundle();
        args.putInt("extra_title_res_id", titleId);
        f.setArguments(args);
        f.setTargetFragment(targetFragment, 0);
        // Back presses and outside touches cannot close the dialog, so Cancel is the only way out
        // that this class provides.
        f.setCancelable(false);
        return f;
    }

    /**
     * All four margins go through scaleWidth, so top 20 becomes scaleWidth(20); a view whose
     * params are null or have no margins is left untouched.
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
     * Width and height both use scaleHalfWidth, so a 280 by 80 button keeps its 7:2 ratio; null
     * params leave the view as laid out.
     */
    protected final void applySize(View view, int w, int h) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if(lp != null){
            lp.width = DezillaApplication.scaleHalfWidth(w);
            lp.height = DezillaApplication.scaleHalfWidth(h);
        }
    }

    /**
     * ダイアログを作成する
     * @param savedInstanceState savedInstanceState
     * @return ダイアログオブジェクト
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dlg = new Dialog(getActivity());
        dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dlg.setContentView(R.layout.fragment_5g_icon_setting);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final boolean isFoldable;
        // Exact match of Build.MODEL against the stored set; a null set counts as not foldable.
        Set<String> mFoldableList = PreferenceUtil.getFoldableNames(getActivity());
        if(mFoldableList != null && mFoldableList.contains(Build.MODEL)){
            isFoldable = true;
        } else {
            isFoldable = false;
        }

        // The same scaled number is read as DIP on foldables and as SP elsewhere, which gives
        // different pixel sizes once the user has changed the font scale.
        int fontSize = DezillaApplication.scaleSp(17);
        TextView title = dlg.findViewById(R.id.image_title);
        if (isFoldable) {
            ((TextView)title).setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        }else{
            ((TextView)title).setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        }
        applyMargins(title, 0, 20, 0, 20);

        int titleId = getArguments().getInt("extra_title_res_id");
        // Bundle.getInt returns 0 when the key is missing, so a zero id keeps the layout's own
        // title text.
        if (titleId != 0) {
            title.setText(titleId);
        }

        TextView buttonYes = dlg.findViewById(R.id.button_yes);
        fontSize = DezillaApplication.scaleSp(17);
        if (isFoldable) {
            ((TextView)buttonYes).setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        }else{
            ((TextView)buttonYes).setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        }
        // Scaled with the same factor as the No button, so both buttons come out the same size.
        applySize(buttonYes, 280, 80);
        ((TextView)buttonYes).setText(R.string.fragment_traffic_setting_next_button);
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next does not dismiss here, so the dialog stays until the target or host removes
                // it.
                if (getTargetFragment() instanceof OnClickListener) {
                    ((OnClickListener) getTargetFragment()).onNextClick();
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
                // The target is notified while the dialog is still attached, and only then is it
                // dismissed.
                if (getTargetFragment() instanceof OnClickListener) {
                    ((OnClickListener) getTargetFragment()).onCancelClick();
                }
                dismiss();
            }
        });

        return dlg;
    }
}

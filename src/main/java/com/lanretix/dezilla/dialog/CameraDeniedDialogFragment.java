/*
 * Builds a full-screen dialog with no title and a transparent background, offering two actions:
 * open the system application-details settings screen for the package named in the intent URI, or
 * close. Both actions dismiss the dialog. The settings action first starts the settings activity
 * through the hosting activity, so any result is delivered there.
 */
package com.lanretix.dezilla.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lanretix.datacharge.R;

/**
 * カメラ許可設定ダイアログ
 */
public class CameraDeniedDialogFragment extends DialogFragment{
    /** Dialog. */
    private Dialog mDialog;

    /**
     * Attaches an empty argument bundle, so getArguments returns a non-null Bundle even though no
     * values are read from it.
     */
    public static CameraDeniedDialogFragment newInstance(){
        Bundle args = new Bundle();
        CameraDeniedDialogFragment fragment = new CameraDeniedDialogFragment();
        fragment.setArguments(args);

        return (fragment);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        mDialog = new Dialog(getActivity());
        // requestFeature must be called before setContentView, or the window throws, so the title
        // is removed first.
        mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mDialog.setContentView(R.layout.dialog_camera_denied);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        mDialog.findViewById(R.id.dialog_camera_setting_text).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // アプリケーション情報画面へ遷移
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri
                        .parse("package:com.lanretix.datacharge"));
                // Started from the activity rather than the fragment, so the result with request
                // code 402 reaches the activity's onActivityResult, not this fragment.
                getActivity().startActivityForResult(intent, 402);
                dismiss();
            }
        });

        mDialog.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                dismiss();
            }
        });

        return (mDialog);
    }
}

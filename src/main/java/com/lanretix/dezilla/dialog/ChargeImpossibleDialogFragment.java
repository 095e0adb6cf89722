package com.lanretix.dezilla.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.lanretix.datacharge.R;

/**
 * Tells the user that the data charge cannot be used on this device (the app it needs is not
 * installed).
 */
public class ChargeImpossibleDialogFragment extends DialogFragment {

    public static ChargeImpossibleDialogFragment newInstance() {
        ChargeImpossibleDialogFragment fragment = new ChargeImpossibleDialogFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.dialog_charge_impossible_message)
                .setPositiveButton(R.string.button_ok, null)
                .create();
    }
}

/*
 * Builds a single-choice list of line numbers from Bundle arguments, so the framework can recreate
 * the dialog with the same content. The checked row is a field that each tap updates, and OK
 * reports the line at that index together with the scheme argument. Each callback looks up its
 * listener when it fires, the target fragment first and then the activity, instead of keeping a
 * reference. With no lines there is no OK button, and onStart dismisses the dialog and reports
 * onErrorDismissed.
 */
package com.lanretix.dezilla.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.http.html.MainResponse;

import java.util.List;

/**
 * Lets the user pick one of the contract's lines. The choice, the close and the usage link go to
 * the target fragment when it is an OnSelectListener, and otherwise to the activity.
 */
public class LineSelectDialogFragment extends DialogFragment {

    public interface OnSelectListener {
        /** The line picked (its number) and the scheme the dialog was opened for, or null. */
        void onLineSelected(String line, String scheme);

        void onClose();

        /** The usage link. */
        default void onUsageClick() {
            // A listener that only implements onHelpRequested still gets the usage link.
            onHelpRequested();
        }

        default void onHelpRequested() {
        }

        /** The dialog had no line to offer and closed itself. */
        default void onErrorDismissed() {
        }
    }

    /**
     * Argument keys. The lines-only factory stores no select or scheme, so select reads as 0 and
     * scheme as null.
     */
    private static final String KEY_LINES = "lines";
    private static final String KEY_SELECT = "select";
    private static final String KEY_SCHEME = "scheme";

    /**
     * Index of the checked row: set from the arguments in onCreateDialog, changed by each tap,
     * read when OK is pressed.
     */
    private int checked;

    /** The lines of response, with the row select checked; the activity gets the result. */
    public static LineSelectDialogFragment newInstance(int select, MainResponse response, String scheme) {
        // Without a response the dialog gets an empty array, which makes onStart dismiss it.
        String[] lines = new String[0];
        if (response != null) {
            List<MainResponse.LineInfo> all = response.getAllLines();
            lines = new String[all.size()];
            for (int i = 0; i < lines.length; i++) {
                // Only each line's tel is shown and returned, in getAllLines order.
                lines[i] = all.get(i).tel;
            }
        }
        LineSelectDialogFragment fragment = new LineSelectDialogFragment();
        Bundle args = new Bundle();
        args.putStringArray(KEY_LINES, lines);
        args.putInt(KEY_SELECT, select);
        args.putString(KEY_SCHEME, scheme);
        fragment.setArguments(args);
        return fragment;
    }

    public static LineSelectDialogFragment newInstance(OnSelectListener listener, int select, MainResponse response, String scheme) {
        LineSelectDialogFragment fragment = newInstance(select, response, scheme);
        // A listener that is not a Fragment is not stored, so a caller gets results only if its
        // activity implements the interface.
        if (listener instanceof Fragment) {
            fragment.setTargetFragment((Fragment) listener, 0);
        }
        return fragment;
    }

    /** The given line numbers, the first one checked. */
    public static LineSelectDialogFragment newInstance(OnSelectListener listener, String[] lines) {
        LineSelectDialogFragment fragment = new LineSelectDialogFragment();
        Bundle args = new Bundle();
        args.putStringArray(KEY_LINES, lines);
        fragment.setArguments(args);
        if (listener instanceof Fragment) {
            fragment.setTargetFragment((Fragment) listener, 0);
        }
        return fragment;
    }

    /**
     * Looked up on every call; null means the event is dropped without notice.
     */
    private OnSelectListener getListener() {
        if (getTargetFragment() instanceof OnSelectListener) {
            return (OnSelectListener) getTargetFragment();
        }
        if (getActivity() instanceof OnSelectListener) {
            return (OnSelectListener) getActivity();
        }
        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] lines = getArguments().getStringArray(KEY_LINES);
        final String scheme = getArguments().getString(KEY_SCHEME);
        checked = getArguments().getInt(KEY_SELECT, 0);
        // An out-of-range select falls back to the first row; e.g. select 3 with two lines checks
        // row 0.
        if (checked < 0 || lines == null || checked >= lines.length) {
            checked = 0;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.side_bar_child_select_other_line)
                .setSingleChoiceItems(lines, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only records the index; nothing is reported until OK.
                        checked = which;
                    }
                })
                .setNegativeButton(R.string.dialog_button_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OnSelectListener listener = getListener();
                        if (listener != null) {
                            listener.onClose();
                        }
                    }
                })
                .setNeutralButton(R.string.side_bar_child_how_to_use_app, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OnSelectListener listener = getListener();
                        if (listener != null) {
                            listener.onUsageClick();
                        }
                    }
                });
        // OK exists only when there is a line to pick, so lines[checked] is always in range in its
        // handler.
        if (lines != null && lines.length > 0) {
            builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    OnSelectListener listener = getListener();
                    if (listener != null) {
                        listener.onLineSelected(lines[checked], scheme);
                    }
                }
            });
        }
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        String[] lines = getArguments().getStringArray(KEY_LINES);
        if (lines == null || lines.length == 0) {
            // The listener is fetched before dismissing, while the fragment still has its activity
            // and target.
            OnSelectListener listener = getListener();
            dismissAllowingStateLoss();
            if (listener != null) {
                listener.onErrorDismissed();
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back or a tap outside is reported as a close, the same as the Close button.
        OnSelectListener listener = getListener();
        if (listener != null) {
            listener.onClose();
        }
    }
}

/*
 * Wires LogCheckFragment to its layout: it looks up the message TextView and attaches click
 * handlers for the copy, clear and close buttons. The constructor binds everything at once, and
 * unbind undoes it exactly once, nulling the fragment field and removing every listener.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class LogCheckFragment_ViewBinding implements Unbinder {
    /**
     * Cleared in unbind; a null value marks the binding as already released.
     */
    private LogCheckFragment target;

    private View viewButtonCopy;
    private View viewButtonClear;
    private View viewButtonClose;

    @UiThread
    public LogCheckFragment_ViewBinding(final LogCheckFragment target, View source) {
        this.target = target;

        View view;
        // Required lookup: if the id is missing or the view is not a TextView, it throws with the
        // quoted field description.
        target.mMessage = Utils.findRequiredViewAsType(source, R.id.message, "field 'mMessage'", TextView.class);
        view = Utils.findRequiredView(source, R.id.button_copy, "method 'onClickCopy'");
        viewButtonCopy = view;
        // DebouncingOnClickListener drops a second click that arrives before the first one has
        // been handled, so a double tap does not run the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickCopy();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_clear, "method 'onClickClear'");
        viewButtonClear = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickClear();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_close, "method 'onClickClose'");
        viewButtonClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickClose();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        LogCheckFragment target = this.target;
        // A second unbind throws rather than silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // LogCheckFragment's read callback checks for this null before setting text after the view
        // is gone.
        target.mMessage = null;

        // Removing the listeners stops the buttons from keeping a reference to the fragment.
        viewButtonCopy.setOnClickListener(null);
        viewButtonCopy = null;
        viewButtonClear.setOnClickListener(null);
        viewButtonClear = null;
        viewButtonClose.setOnClickListener(null);
        viewButtonClose = null;
    }
}

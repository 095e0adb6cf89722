/*
 * Attaches DcCardInfoFragment's click handlers to three buttons in its layout and removes them
 * again on unbind. No fragment fields are assigned; the views are held only in this binder so
 * their listeners can be cleared.
 */
package com.lanretix.dezilla.activity;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class DcCardInfoFragment_ViewBinding implements Unbinder {

    /**
     * Cleared by unbind and used to detect a repeated unbind.
     */
    private DcCardInfoFragment target;

    private View cameraButtonView;

    private View keyboardButtonView;

    private View backButtonView;

    @UiThread
    public DcCardInfoFragment_ViewBinding(final DcCardInfoFragment target, View source) {
        this.target = target;

        View view;
        // A missing camera, keyboard or back button id makes this lookup throw during binding.
        view = Utils.findRequiredView(source, R.id.camera_button, "method 'onQrClick'");
        cameraButtonView = view;
        // The debouncing listener lets one click through and ignores immediate repeats, so a fast
        // double tap cannot push two screens.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onQrClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.keyboard_button, "method 'onKeyClick'");
        keyboardButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onKeyClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_back, "method 'onClickBack'");
        backButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickBack();
            }
        });
    }

    @Override
    public void unbind() {
        // Clearing target before touching the views makes a second call fail with this exception
        // rather than a NullPointerException on the already-cleared view fields.
        DcCardInfoFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Removing the listeners drops the views' references to the fragment.
        cameraButtonView.setOnClickListener(null);
        cameraButtonView = null;
        keyboardButtonView.setOnClickListener(null);
        keyboardButtonView = null;
        backButtonView.setOnClickListener(null);
        backButtonView = null;
    }
}

/*
 * Connects the A/B test fragment to its layout: it looks up the list layout into mContentLayout
 * and attaches debouncing click listeners that call onClickCancel and onClickChangeSetting. unbind
 * clears the field and listeners and drops the fragment reference.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class AbTestSettingFragment_ViewBinding implements Unbinder {
    private AbTestSettingFragment target;

    private View cancelButton;
    private View changeSettingButton;

    @UiThread
    public AbTestSettingFragment_ViewBinding(final AbTestSettingFragment fragment, View source) {
        this.target = fragment;
        // The findRequired lookups throw if the id is missing from the layout, naming the field or
        // method in the message.
        fragment.mContentLayout = Utils.findRequiredViewAsType(source, R.id.ab_test_info_list, "field 'mContentLayout'", LinearLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.button_cancel, "method 'onClickCancel'");
        this.cancelButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) { fragment.onClickCancel(); }
        });
        view = Utils.findRequiredView(source, R.id.button_ab_test_setting, "method 'onClickChangeSetting'");
        this.changeSettingButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) { fragment.onClickChangeSetting(); }
        });
    }

    /**
     * A second call throws, because target is nulled on the first call before the views are
     * released.
     */
    @Override
    @CallSuper
    public void unbind() {
        AbTestSettingFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.mContentLayout = null;
            this.cancelButton.setOnClickListener(null);
            this.cancelButton = null;
            this.changeSettingButton.setOnClickListener(null);
            this.changeSettingButton = null;
        }
    }
}

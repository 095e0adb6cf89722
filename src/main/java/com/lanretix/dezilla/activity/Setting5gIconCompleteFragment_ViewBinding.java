/*
 * Connects Setting5gIconCompleteFragment to its layout. The constructor stores the label view in
 * the fragment's field and sends debounced home-button clicks to onClickHome; unbind undoes both.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class Setting5gIconCompleteFragment_ViewBinding implements Unbinder {
    private Setting5gIconCompleteFragment target;

    @UiThread
    public Setting5gIconCompleteFragment_ViewBinding(Setting5gIconCompleteFragment target, View source) {
        this.target = target;

        // Throws if the layout lacks this id or the view is not a TextView.
        target.m5gIconSetting = Utils.findRequiredViewAsType(source, R.id.text_5g_icon_setting, "field 'm5gIconSetting'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.button_home, "method 'onClickHome'");
        this.homeButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickHome();
            }
        });
    }

    @Override
    public void unbind() {
        Setting5gIconCompleteFragment target = this.target;
        // A second unbind call is rejected, so each binding can be released only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.m5gIconSetting = null;

        // Detaching the listener stops clicks from reaching the fragment after its view is
        // destroyed.
        this.homeButton.setOnClickListener(null);
        this.homeButton = null;
    }

    private View homeButton;
}

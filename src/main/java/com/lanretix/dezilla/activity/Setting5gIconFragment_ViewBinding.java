/*
 * Connects Setting5gIconFragment to its layout. The constructor stores the two check-mark views in
 * the fragment and attaches debounced click listeners to the change, cancel and two option
 * buttons, keeping each button so unbind can detach it later. Both option buttons call
 * onClickOption with the clicked view, and the fragment tells them apart by id. unbind clears the
 * fragment's fields and listeners so the destroyed view no longer calls into it.
 */
package com.lanretix.dezilla.activity;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class Setting5gIconFragment_ViewBinding implements Unbinder {
    private Setting5gIconFragment target;

    @UiThread
    public Setting5gIconFragment_ViewBinding(Setting5gIconFragment target, View source) {
        this.target = target;

        // Each lookup throws if the layout lacks the id, so the layout must define every id bound
        // here.
        target.checkSetting5gIconDispView = Utils.findRequiredView(source, R.id.image_check_setting_5g_icon_disp, "field 'checkSetting5gIconDispView'");
        target.checkSettingNot5gIconDispView = Utils.findRequiredView(source, R.id.image_check_setting_not_5g_icon_disp, "field 'checkSettingNot5gIconDispView'");
        View view;
        view = Utils.findRequiredView(source, R.id.button_change, "method 'onClickChange'");
        this.changeButton = view;
        // Debouncing ignores a click that comes right after another one, so a double tap does not
        // run the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickChange();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_cancel, "method 'onClickCancel'");
        this.cancelButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickCancel();
            }
        });
        view = Utils.findRequiredView(source, R.id.setting_send, "method 'onClickOption'");
        this.sendButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The clicked view is passed on unchanged so its id decides between "show" and
                // "hide".
                target.onClickOption(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.setting_not_send, "method 'onClickOption'");
        this.notSendButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickOption(p0);
            }
        });
    }

    @Override
    public void unbind() {
        Setting5gIconFragment target = this.target;
        // Rejects a second unbind. Setting5gIconFragment binds a new instance each time its view
        // is recreated, so each instance is unbound once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.checkSetting5gIconDispView = null;
        target.checkSettingNot5gIconDispView = null;

        this.changeButton.setOnClickListener(null);
        this.changeButton = null;
        this.cancelButton.setOnClickListener(null);
        this.cancelButton = null;
        this.sendButton.setOnClickListener(null);
        this.sendButton = null;
        this.notSendButton.setOnClickListener(null);
        this.notSendButton = null;
    }

    private View changeButton;
    private View cancelButton;
    private View sendButton;
    private View notSendButton;
}

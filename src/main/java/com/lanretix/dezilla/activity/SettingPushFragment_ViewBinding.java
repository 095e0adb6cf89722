/*
 * Binds SettingPushFragment's screen: three check views, two ToggleButtons, a collapsible layout
 * and the image that opens or closes it, plus six click sources. The three rows setting_anytime,
 * setting_separete and setting_not_all all call onClickSetAll with the tapped view. The open/close
 * image, the change-setting button and the cancel button each have their own handler. Every
 * clickable view is stored in a matching field so unbind can detach its listener after nulling the
 * seven fragment fields.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ToggleButton;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class SettingPushFragment_ViewBinding implements Unbinder {
    private SettingPushFragment target;

    /**
     * One field per clickable view; the fragment never sees them, and they exist only for unbind.
     */
    private View viewImageSeparateOpenClose;
    private View viewSettingAnytime;
    private View viewSettingSeparete;
    private View viewSettingNotAll;
    private View viewButtonChangeSetting;
    private View viewButtonCancel;

    @UiThread
    public SettingPushFragment_ViewBinding(final SettingPushFragment target, View source) {
        this.target = target;

        View view;
        // The three check views are taken as plain View with no type check, so any view type with
        // these ids is accepted.
        target.mImageCheckSettingAnytime = Utils.findRequiredView(source, R.id.image_check_setting_anytime, "field 'mImageCheckSettingAnytime'");
        target.mImageCheckSettingSeparete = Utils.findRequiredView(source, R.id.image_check_setting_separete, "field 'mImageCheckSettingSeparete'");
        target.mImageCheckSettingNotAll = Utils.findRequiredView(source, R.id.image_check_setting_not_all, "field 'mImageCheckSettingNotAll'");
        // These two lookups do check the type and throw IllegalStateException unless the views are
        // ToggleButtons.
        target.mToggleCapacityPercent5 = Utils.findRequiredViewAsType(source, R.id.toggle_capacity_percent_5, "field 'mToggleCapacityPercent5'", ToggleButton.class);
        target.mToggleCapacityPercent1 = Utils.findRequiredViewAsType(source, R.id.toggle_capacity_percent_1, "field 'mToggleCapacityPercent1'", ToggleButton.class);
        target.mLayoutSeparateOpenClosse = Utils.findRequiredView(source, R.id.layout_separate_open_close, "field 'mLayoutSeparateOpenClosse'");
        // The open/close image is both a field and a click source, so it is found once, cast to
        // ImageView, and then given the listener.
        view = Utils.findRequiredView(source, R.id.image_separate_open_close, "field 'mImageSeperateOpenClose' and method 'onClickSeparateOpenClose'");
        target.mImageSeperateOpenClose = Utils.castView(view, R.id.image_separate_open_close, "field 'mImageSeperateOpenClose'", ImageView.class);
        viewImageSeparateOpenClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickSeparateOpenClose();
            }
        });
        // Three rows share onClickSetAll; passing v, the clicked row, is the only way the handler
        // is told which of them was tapped.
        view = Utils.findRequiredView(source, R.id.setting_anytime, "method 'onClickSetAll'");
        viewSettingAnytime = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickSetAll(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.setting_separete, "method 'onClickSetAll'");
        viewSettingSeparete = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickSetAll(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.setting_not_all, "method 'onClickSetAll'");
        viewSettingNotAll = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickSetAll(v);
            }
        });
        // The change-setting and cancel buttons have handlers but no fragment fields.
        view = Utils.findRequiredView(source, R.id.button_change_setting, "method 'onClickChangeSetting'");
        viewButtonChangeSetting = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickChangeSetting();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_cancel, "method 'onClickCancel'");
        viewButtonCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickCancel();
            }
        });
    }

    @Override
    public void unbind() {
        SettingPushFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The fragment fields are cleared first; the listener fields below belong to this binding
        // and still hold the views.
        target.mImageCheckSettingAnytime = null;
        target.mImageCheckSettingSeparete = null;
        target.mImageCheckSettingNotAll = null;
        target.mToggleCapacityPercent5 = null;
        target.mToggleCapacityPercent1 = null;
        target.mLayoutSeparateOpenClosse = null;
        target.mImageSeperateOpenClose = null;

        // Each stored view loses its listener so the fragment captured by that listener can no
        // longer be reached from the view, then the reference is dropped.
        viewImageSeparateOpenClose.setOnClickListener(null);
        viewImageSeparateOpenClose = null;
        viewSettingAnytime.setOnClickListener(null);
        viewSettingAnytime = null;
        viewSettingSeparete.setOnClickListener(null);
        viewSettingSeparete = null;
        viewSettingNotAll.setOnClickListener(null);
        viewSettingNotAll = null;
        viewButtonChangeSetting.setOnClickListener(null);
        viewButtonChangeSetting = null;
        viewButtonCancel.setOnClickListener(null);
        viewButtonCancel = null;
    }
}

/*
 * Connects a SettingMailFragment's view fields and click handlers to views in an inflated layout,
 * and later disconnects them. The constructor looks up each required view by id and stores it on
 * the fragment. For clickable views it attaches a debounced listener that forwards to a fragment
 * method, and it keeps those views in this object's own fields. unbind reverses both steps, so the
 * constructor must run before unbind, and unbind may run only once per instance.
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

/**
 * One instance exists per bind call, and it owns only the listener views it registered.
 */
public class SettingMailFragment_ViewBinding implements Unbinder {
    /**
     * Fragment whose fields are filled; unbind sets it to null, which is how a second unbind call
     * is detected.
     */
    private SettingMailFragment target;
    /**
     * Views that received a click listener, kept so unbind can remove the listener even for views
     * the fragment has no field for.
     */
    private View viewImageSeparateOpenClose;
    private View viewSettingAnytime;
    private View viewSettingSeparete;
    private View viewSettingNotAll;
    private View viewSettingTimeRealtime;
    private View viewSettingTimeDayOnly;
    private View viewButtonChangeSetting;
    private View viewButtonCancel;

    /**
     * Must run on the UI thread since it touches views and listeners. Each findRequiredView call
     * throws when the id is absent from source, using the quoted description to name the field or
     * method in the message, so a layout lacking any of these ids fails here instead of later with
     * a null field.
     */
    @UiThread
    public SettingMailFragment_ViewBinding(final SettingMailFragment target, View source) {
        this.target = target;
        target.mImageCheckSettingAnytime = Utils.findRequiredView(source, R.id.image_check_setting_anytime, "field 'mImageCheckSettingAnytime'");
        target.mImageCheckSettingSeparete = Utils.findRequiredView(source, R.id.image_check_setting_separete, "field 'mImageCheckSettingSeparete'");
        target.mImageCheckSettingNotAll = Utils.findRequiredView(source, R.id.image_check_setting_not_all, "field 'mImageCheckSettingNotAll'");
        target.mImageCheckSettingTimeRealtime = Utils.findRequiredView(source, R.id.image_check_setting_time_realtime, "field 'mImageCheckSettingTimeRealtime'");
        target.mImageCheckSettingTimeDayOnly = Utils.findRequiredView(source, R.id.image_check_setting_time_day_only, "field 'mImageCheckSettingTimeDayOnly'");
        target.mTextCheckSettingTimeRealtime = Utils.findRequiredView(source, R.id.text_disable_setting_time_realtime, "field 'mTextCheckSettingTimeRealtime'");
        target.mTextCheckSettingTimeDayOnly = Utils.findRequiredView(source, R.id.text_disable_setting_time_day_only, "field 'mTextCheckSettingTimeDayOnly'");
        // findRequiredViewAsType also checks the view's class, so a view with this id that is not
        // a ToggleButton fails binding with the description in the error.
        target.mToggleCapacityPercent5 = (ToggleButton) Utils.findRequiredViewAsType(source, R.id.toggle_capacity_percent_5, "field 'mToggleCapacityPercent5'", ToggleButton.class);
        target.mToggleCapacityPercent1 = (ToggleButton) Utils.findRequiredViewAsType(source, R.id.toggle_capacity_percent_1, "field 'mToggleCapacityPercent1'", ToggleButton.class);
        target.mTogglePeriodDay2 = (ToggleButton) Utils.findRequiredViewAsType(source, R.id.toggle_period_day_2, "field 'mTogglePeriodDay2'", ToggleButton.class);
        target.mTogglePeriodDay1 = (ToggleButton) Utils.findRequiredViewAsType(source, R.id.toggle_period_day_1, "field 'mTogglePeriodDay1'", ToggleButton.class);
        target.mLayoutSeparateOpenClosse = Utils.findRequiredView(source, R.id.layout_separate_open_close, "field 'mLayoutSeparateOpenClosse'");
        // One lookup serves both the field and the click handler, so the description names both;
        // castView then narrows that same view to ImageView.
        View viewImageSeparateOpenClose = Utils.findRequiredView(source, R.id.image_separate_open_close, "field 'mImageSeperateOpenClose' and method 'onClickSeparateOpenClose'");
        target.mImageSeperateOpenClose = (ImageView) Utils.castView(viewImageSeparateOpenClose, R.id.image_separate_open_close, "field 'mImageSeperateOpenClose'", ImageView.class);
        this.viewImageSeparateOpenClose = viewImageSeparateOpenClose;
        // DebouncingOnClickListener calls doClick only for the first click in a main-loop pass
        // across all such listeners, so a quick double tap does not run the handler twice.
        viewImageSeparateOpenClose.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickSeparateOpenClose();
            }
        });
        target.mLayoutSettingNormal = Utils.findRequiredView(source, R.id.layout_setting_normal, "field 'mLayoutSettingNormal'");
        target.mLayoutSettingStep = Utils.findRequiredView(source, R.id.layout_setting_step, "field 'mLayoutSettingStep'");
        target.mToggleCapacityStepPercent5 = (ToggleButton) Utils.findRequiredViewAsType(source, R.id.toggle_capacity_step_percent_5, "field 'mToggleCapacityStepPercent5'", ToggleButton.class);
        target.mToggleCapacityStepPercent1 = (ToggleButton) Utils.findRequiredViewAsType(source, R.id.toggle_capacity_step_percent_1, "field 'mToggleCapacityStepPercent1'", ToggleButton.class);
        // The anytime, separete and not-all rows all call onClickSetAll with the clicked view, so
        // that handler has to tell the three apart by the view it receives, for example by its id.
        View viewSettingAnytime = Utils.findRequiredView(source, R.id.setting_anytime, "method 'onClickSetAll'");
        this.viewSettingAnytime = viewSettingAnytime;
        viewSettingAnytime.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickSetAll(v);
            }
        });
        View viewSettingSeparete = Utils.findRequiredView(source, R.id.setting_separete, "method 'onClickSetAll'");
        this.viewSettingSeparete = viewSettingSeparete;
        viewSettingSeparete.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickSetAll(v);
            }
        });
        View viewSettingNotAll = Utils.findRequiredView(source, R.id.setting_not_all, "method 'onClickSetAll'");
        this.viewSettingNotAll = viewSettingNotAll;
        viewSettingNotAll.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickSetAll(v);
            }
        });
        // Like the rows above, both time rows share onClickSettingTime and pass their own view to
        // it.
        View viewSettingTimeRealtime = Utils.findRequiredView(source, R.id.setting_time_realtime, "method 'onClickSettingTime'");
        this.viewSettingTimeRealtime = viewSettingTimeRealtime;
        viewSettingTimeRealtime.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickSettingTime(v);
            }
        });
        View viewSettingTimeDayOnly = Utils.findRequiredView(source, R.id.setting_time_day_only, "method 'onClickSettingTime'");
        this.viewSettingTimeDayOnly = viewSettingTimeDayOnly;
        viewSettingTimeDayOnly.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickSettingTime(v);
            }
        });
        // The change and cancel buttons call handlers that take no view, so each button has its
        // own handler.
        View viewButtonChangeSetting = Utils.findRequiredView(source, R.id.button_change_setting, "method 'onClickChangeSetting'");
        this.viewButtonChangeSetting = viewButtonChangeSetting;
        viewButtonChangeSetting.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickChangeSetting();
            }
        });
        View viewButtonCancel = Utils.findRequiredView(source, R.id.button_cancel, "method 'onClickCancel'");
        this.viewButtonCancel = viewButtonCancel;
        viewButtonCancel.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickCancel();
            }
        });
    }

    /**
     * Throws IllegalStateException on a second call because target is cleared on the first one.
     */
    @Override
    public void unbind() {
        SettingMailFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields so any later unbind call hits the check above.
        this.target = null;
        // Nulls every bound field so the fragment no longer holds views from the destroyed layout;
        // fragment code that runs after this must check these fields for null.
        target.mImageCheckSettingAnytime = null;
        target.mImageCheckSettingSeparete = null;
        target.mImageCheckSettingNotAll = null;
        target.mImageCheckSettingTimeRealtime = null;
        target.mImageCheckSettingTimeDayOnly = null;
        target.mTextCheckSettingTimeRealtime = null;
        target.mTextCheckSettingTimeDayOnly = null;
        target.mToggleCapacityPercent5 = null;
        target.mToggleCapacityPercent1 = null;
        target.mTogglePeriodDay2 = null;
        target.mTogglePeriodDay1 = null;
        target.mLayoutSeparateOpenClosse = null;
        target.mImageSeperateOpenClose = null;
        target.mLayoutSettingNormal = null;
        target.mLayoutSettingStep = null;
        target.mToggleCapacityStepPercent5 = null;
        target.mToggleCapacityStepPercent1 = null;
        // Removes each listener before dropping the reference, so a view that is still retained
        // can no longer call back into the fragment.
        this.viewImageSeparateOpenClose.setOnClickListener(null);
        this.viewImageSeparateOpenClose = null;
        this.viewSettingAnytime.setOnClickListener(null);
        this.viewSettingAnytime = null;
        this.viewSettingSeparete.setOnClickListener(null);
        this.viewSettingSeparete = null;
        this.viewSettingNotAll.setOnClickListener(null);
        this.viewSettingNotAll = null;
        this.viewSettingTimeRealtime.setOnClickListener(null);
        this.viewSettingTimeRealtime = null;
        this.viewSettingTimeDayOnly.setOnClickListener(null);
        this.viewSettingTimeDayOnly = null;
        this.viewButtonChangeSetting.setOnClickListener(null);
        this.viewButtonChangeSetting = null;
        this.viewButtonCancel.setOnClickListener(null);
        this.viewButtonCancel = null;
    }
}

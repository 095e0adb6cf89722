/*
 * Connects SettingsFragment's view fields and handlers to views in its inflated layout, and
 * disconnects them on unbind. The constructor looks up each required id in source and stores typed
 * views on the fragment. It registers check-change listeners on the two toggles, which pass the
 * new checked state, and debounced click listeners on the rows and debug buttons. Every view that
 * got a listener is also kept here so unbind can remove it. unbind clears the fragment fields,
 * then the listeners, and throws if called a second time.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class SettingsFragment_ViewBinding implements Unbinder {
    /**
     * Fragment being bound; unbind nulls it to mark the bindings as cleared.
     */
    private SettingsFragment target;
    /**
     * Views with listeners attached; the toggles are held as View and cast to CompoundButton when
     * their listeners are set and cleared.
     */
    private View viewToggleReceive;
    private View viewToggleD2d;
    private View viewSettingLogCheck;
    private View viewSetting5g;
    private View viewSettingMail;
    private View viewSettingPush;
    private View viewSettingPayment;
    private View viewDebug5gArea;
    private View viewDebug4gArea;

    /**
     * Runs on the UI thread. A missing id makes findRequiredView throw with the quoted
     * description, so an incomplete layout fails at bind time.
     */
    @UiThread
    public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
        this.target = target;
        View viewToggleReceive = Utils.findRequiredView(source, R.id.toggle_receive, "field 'mToggleReceive' and method 'onCheckChangedReceive'");
        // castView narrows the view already found; a view with this id that is not a ToggleButton
        // fails here with the description in the message.
        target.mToggleReceive = (ToggleButton) Utils.castView(viewToggleReceive, R.id.toggle_receive, "field 'mToggleReceive'", ToggleButton.class);
        this.viewToggleReceive = viewToggleReceive;
        ((CompoundButton) viewToggleReceive).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckChangedReceive(isChecked);
            }
        });
        View viewToggleD2d = Utils.findRequiredView(source, R.id.toggle_d2d_setting, "field 'mToggleD2d' and method 'onCheckChangedD2dSetting'");
        target.mToggleD2d = (ToggleButton) Utils.castView(viewToggleD2d, R.id.toggle_d2d_setting, "field 'mToggleD2d'", ToggleButton.class);
        this.viewToggleD2d = viewToggleD2d;
        ((CompoundButton) viewToggleD2d).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckChangedD2dSetting(isChecked);
            }
        });
        // These views are fields only and get no listener, so unbind just nulls them.
        target.mTextD2dAlert = (TextView) Utils.findRequiredViewAsType(source, R.id.text_d2d_alart, "field 'mTextD2dAlert'", TextView.class);
        target.mTextD2dTitle = (TextView) Utils.findRequiredViewAsType(source, R.id.text_d2d_title, "field 'mTextD2dTitle'", TextView.class);
        target.mD2dSetting = (LinearLayout) Utils.findRequiredViewAsType(source, R.id.d2d_setting, "field 'mD2dSetting'", LinearLayout.class);
        target.mLayoutMain = (ViewGroup) Utils.findRequiredViewAsType(source, R.id.layout_main, "field 'mLayoutMain'", ViewGroup.class);
        // The log-check row is both a field and a click target; the field is a plain View, so no
        // cast is needed and the same object goes to the fragment and to this binding.
        View viewSettingLogCheck = Utils.findRequiredView(source, R.id.setting_logcheck, "field 'mSetting_LogCheck' and method 'onClickSettingLogCheck'");
        target.mSetting_LogCheck = viewSettingLogCheck;
        this.viewSettingLogCheck = viewSettingLogCheck;
        // The debounced listener lets only the first click in a main-loop pass through across all
        // such listeners, so a double tap does not push two fragments.
        viewSettingLogCheck.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickSettingLogCheck();
            }
        });
        target.mSetting_LogCheck_line = Utils.findRequiredView(source, R.id.setting_logcheck_line, "field 'mSetting_LogCheck_line'");
        View viewSetting5g = Utils.findRequiredView(source, R.id.setting_5g, "field 'mSetting5g' and method 'onClickSettingItem5g'");
        target.mSetting5g = viewSetting5g;
        this.viewSetting5g = viewSetting5g;
        viewSetting5g.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickSettingItem5g();
            }
        });
        target.mDebug5gLayout = Utils.findRequiredView(source, R.id.layout_debug_5g, "field 'mDebug5gLayout'");
        // Mail, push, payment and both debug buttons have handlers only, with no field on the
        // fragment.
        View viewSettingMail = Utils.findRequiredView(source, R.id.setting_mail, "method 'onClickSettingMail'");
        this.viewSettingMail = viewSettingMail;
        viewSettingMail.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickSettingMail();
            }
        });
        View viewSettingPush = Utils.findRequiredView(source, R.id.setting_push, "method 'onClickSettingPush'");
        this.viewSettingPush = viewSettingPush;
        viewSettingPush.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickSettingPush();
            }
        });
        View viewSettingPayment = Utils.findRequiredView(source, R.id.setting_payment, "method 'onClickSettingPayment'");
        this.viewSettingPayment = viewSettingPayment;
        viewSettingPayment.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickSettingPayment();
            }
        });
        View viewDebug5gArea = Utils.findRequiredView(source, R.id.button_debug_5g_area, "method 'onClickDebug5gArea'");
        this.viewDebug5gArea = viewDebug5gArea;
        viewDebug5gArea.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickDebug5gArea();
            }
        });
        View viewDebug4gArea = Utils.findRequiredView(source, R.id.button_debug_4g_area, "method 'onClickDebug4gArea'");
        this.viewDebug4gArea = viewDebug4gArea;
        viewDebug4gArea.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickDebug4gArea();
            }
        });
    }

    /**
     * Throws IllegalStateException when called again, since target is cleared before anything
     * else.
     */
    @Override
    public void unbind() {
        SettingsFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        // After this the fragment's fields are null, so fragment code that outlives the view, such
        // as the advertise callback, must null-check them.
        target.mToggleReceive = null;
        target.mToggleD2d = null;
        target.mTextD2dAlert = null;
        target.mTextD2dTitle = null;
        target.mD2dSetting = null;
        target.mLayoutMain = null;
        target.mSetting_LogCheck = null;
        target.mSetting_LogCheck_line = null;
        target.mSetting5g = null;
        target.mDebug5gLayout = null;
        ((CompoundButton) this.viewToggleReceive).setOnCheckedChangeListener(null);
        this.viewToggleReceive = null;
        ((CompoundButton) this.viewToggleD2d).setOnCheckedChangeListener(null);
        this.viewToggleD2d = null;
        // Each click listener is removed before its reference is dropped.
        this.viewSettingLogCheck.setOnClickListener(null);
        this.viewSettingLogCheck = null;
        this.viewSetting5g.setOnClickListener(null);
        this.viewSetting5g = null;
        this.viewSettingMail.setOnClickListener(null);
        this.viewSettingMail = null;
        this.viewSettingPush.setOnClickListener(null);
        this.viewSettingPush = null;
        this.viewSettingPayment.setOnClickListener(null);
        this.viewSettingPayment = null;
        this.viewDebug5gArea.setOnClickListener(null);
        this.viewDebug5gArea = null;
        this.viewDebug4gArea.setOnClickListener(null);
        this.viewDebug4gArea = null;
    }
}

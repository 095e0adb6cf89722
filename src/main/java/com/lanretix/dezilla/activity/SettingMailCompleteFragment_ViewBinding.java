/*
 * Connects SettingMailCompleteFragment to its layout. The constructor looks up seven text views
 * and the step section and stores each in the fragment's matching field, then sends debounced
 * home-button clicks to onClickHome. unbind nulls those fields and removes the listener.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class SettingMailCompleteFragment_ViewBinding implements Unbinder {
    private SettingMailCompleteFragment target;

    @UiThread
    public SettingMailCompleteFragment_ViewBinding(SettingMailCompleteFragment target, View source) {
        this.target = target;

        target.mMailTimeView = Utils.findRequiredViewAsType(source, R.id.text_mail_time, "field 'mMailTimeView'", TextView.class);
        target.mCapacityPercent5View = Utils.findRequiredViewAsType(source, R.id.text_capacity_percent_5, "field 'mCapacityPercent5View'", TextView.class);
        target.mCapacityPercent1View = Utils.findRequiredViewAsType(source, R.id.text_capacity_percent_1, "field 'mCapacityPercent1View'", TextView.class);
        target.mPeriodDay2View = Utils.findRequiredViewAsType(source, R.id.text_period_dat_2, "field 'mPeriodDay2View'", TextView.class);
        target.mPeriodDay1View = Utils.findRequiredViewAsType(source, R.id.text_period_dat_1, "field 'mPeriodDay1View'", TextView.class);
        // Looked up without a type check, matching the fragment's View field; the fragment only
        // changes its visibility.
        target.mLayotuStep = Utils.findRequiredView(source, R.id.layout_step, "field 'mLayotuStep'");
        // Each typed lookup throws if the id is missing or the view is not a TextView, so a layout
        // that drops one fails at bind time, not later in onActivityCreated.
        target.mCapacityStepPercent5View = Utils.findRequiredViewAsType(source, R.id.text_capacity_step_percent_5, "field 'mCapacityStepPercent5View'", TextView.class);
        target.mCapacityStepPercent1View = Utils.findRequiredViewAsType(source, R.id.text_capacity_step_percent_1, "field 'mCapacityStepPercent1View'", TextView.class);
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
        SettingMailCompleteFragment target = this.target;
        // A second unbind is rejected with an exception; the fragment calls unbind once per view,
        // in onDestroyView.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling these fields keeps the fragment from holding on to the destroyed view hierarchy.
        target.mMailTimeView = null;
        target.mCapacityPercent5View = null;
        target.mCapacityPercent1View = null;
        target.mPeriodDay2View = null;
        target.mPeriodDay1View = null;
        target.mLayotuStep = null;
        target.mCapacityStepPercent5View = null;
        target.mCapacityStepPercent1View = null;

        // Detaching the listener stops a late click from reaching onClickHome once the view is
        // gone.
        this.homeButton.setOnClickListener(null);
        this.homeButton = null;
    }

    private View homeButton;
}

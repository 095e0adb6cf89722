/*
 * Binds the two percentage TextViews of SettingPushCompleteFragment and sends a tap on button_home
 * to onClickHome. unbind clears the two fields and takes the listener off the stored home button.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class SettingPushCompleteFragment_ViewBinding implements Unbinder {
    private SettingPushCompleteFragment target;

    private View viewButtonHome;

    @UiThread
    public SettingPushCompleteFragment_ViewBinding(final SettingPushCompleteFragment target, View source) {
        this.target = target;

        View view;
        target.mCapacityPercent5View = Utils.findRequiredViewAsType(source, R.id.text_capacity_percent_5, "field 'mCapacityPercent5View'", TextView.class);
        target.mCapacityPercent1View = Utils.findRequiredViewAsType(source, R.id.text_capacity_percent_1, "field 'mCapacityPercent1View'", TextView.class);
        // The home button is needed only as a click source, so it gets no fragment field and is
        // kept in viewButtonHome for unbind.
        view = Utils.findRequiredView(source, R.id.button_home, "method 'onClickHome'");
        viewButtonHome = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickHome();
            }
        });
    }

    @Override
    public void unbind() {
        SettingPushCompleteFragment target = this.target;
        // The check makes a repeated unbind fail with IllegalStateException instead of a
        // NullPointerException on the cleared viewButtonHome.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCapacityPercent5View = null;
        target.mCapacityPercent1View = null;

        viewButtonHome.setOnClickListener(null);
        viewButtonHome = null;
    }
}

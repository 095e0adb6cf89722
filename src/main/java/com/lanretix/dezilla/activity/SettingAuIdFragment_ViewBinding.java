/*
 * Binds SettingAuIdFragment's three setting rows to click handlers for logout, terminate and
 * change. Only the logout row is also stored in a fragment field, as a LinearLayout. The other two
 * rows are looked up just to attach listeners, so unbind clears one field but detaches three
 * listeners.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class SettingAuIdFragment_ViewBinding implements Unbinder {
    private SettingAuIdFragment target;

    private View viewSettingAuIdLogout;
    private View viewSettingAuIdTerminate;
    private View viewSettingAuIdChange;

    @UiThread
    public SettingAuIdFragment_ViewBinding(final SettingAuIdFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.setting_au_id_logout, "field 'mSettingAuIdLogout' and method 'onClickSettingAuIdLogout'");
        // castView throws IllegalStateException if setting_au_id_logout is not a LinearLayout.
        target.mSettingAuIdLogout = Utils.castView(view, R.id.setting_au_id_logout, "field 'mSettingAuIdLogout'", LinearLayout.class);
        viewSettingAuIdLogout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickSettingAuIdLogout();
            }
        });
        // No fragment field is assigned here; the view lives only in viewSettingAuIdTerminate,
        // which unbind needs in order to remove the listener.
        view = Utils.findRequiredView(source, R.id.setting_au_id_terminate, "method 'onClickSettingAuIdTerminate'");
        viewSettingAuIdTerminate = view;
        // Debounced, so repeated taps before the re-enable runs produce one
        // onClickSettingAuIdTerminate call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickSettingAuIdTerminate();
            }
        });
        view = Utils.findRequiredView(source, R.id.setting_au_id_change, "method 'onClickSettingAuIdChange'");
        viewSettingAuIdChange = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickSettingAuIdChange();
            }
        });
    }

    @Override
    public void unbind() {
        SettingAuIdFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSettingAuIdLogout = null;

        // Detaching each listener releases the fragment it captured; the stored view fields are
        // then nulled.
        viewSettingAuIdLogout.setOnClickListener(null);
        viewSettingAuIdLogout = null;
        viewSettingAuIdTerminate.setOnClickListener(null);
        viewSettingAuIdTerminate = null;
        viewSettingAuIdChange.setOnClickListener(null);
        viewSettingAuIdChange = null;
    }
}

/*
 * Connects a SettingPaymentFragment to its layout: three number pickers, their container, two
 * texts, and a toggle button. Debounced clicks on the change-setting and cancel buttons go to
 * onClickChangeSetting and onClickCancel. Each required lookup throws if its view is missing or
 * has the wrong type, so the constructor either binds everything or fails. Unbind nulls the same
 * fields, then detaches both listeners.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class SettingPaymentFragment_ViewBinding implements Unbinder {
  private SettingPaymentFragment target;

  /**
   * The two button views are held only here, with no fragment fields, so unbind can clear their
   * listeners.
   */
  private View viewButtonChangeSetting;

  private View viewButtonCancel;

  @UiThread
  public SettingPaymentFragment_ViewBinding(final SettingPaymentFragment target, View source) {
    this.target = target;

    View view;
    // The three pickers come from separate ids and are stored in order as numberPicker1 to
    // numberPicker3.
    target.numberPicker1 = Utils.findRequiredViewAsType(source, R.id.nopick1, "field 'numberPicker1'", NumberPicker.class);
    target.numberPicker2 = Utils.findRequiredViewAsType(source, R.id.nopick2, "field 'numberPicker2'", NumberPicker.class);
    target.numberPicker3 = Utils.findRequiredViewAsType(source, R.id.nopick3, "field 'numberPicker3'", NumberPicker.class);
    target.numPicker = Utils.findRequiredViewAsType(source, R.id.numpicker, "field 'numPicker'", LinearLayout.class);
    target.paymentSet = Utils.findRequiredViewAsType(source, R.id.paymentset, "field 'paymentSet'", TextView.class);
    target.warningText = Utils.findRequiredViewAsType(source, R.id.warning_text, "field 'warningText'", TextView.class);
    // Unlike the completion screen, this id is bound as a ToggleButton, so the layout here must
    // hold that type.
    target.maxDataChargeSettingFlag = Utils.findRequiredViewAsType(source, R.id.datacharge_toggle_button, "field 'maxDataChargeSettingFlag'", ToggleButton.class);
    view = Utils.findRequiredView(source, R.id.button_change_setting, "method 'onClickChangeSetting'");
    viewButtonChangeSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickChangeSetting();
      }
    });
    // The local view variable is reused for the second button, after the first has been saved in
    // its own field.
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
    SettingPaymentFragment target = this.target;
    // A repeated unbind throws here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.numberPicker1 = null;
    target.numberPicker2 = null;
    target.numberPicker3 = null;
    target.numPicker = null;
    target.paymentSet = null;
    target.warningText = null;
    target.maxDataChargeSettingFlag = null;

    // Both listeners are removed before the references are dropped, so neither button can call
    // into the fragment afterwards.
    viewButtonChangeSetting.setOnClickListener(null);
    viewButtonChangeSetting = null;
    viewButtonCancel.setOnClickListener(null);
    viewButtonCancel = null;
  }
}

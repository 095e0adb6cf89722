/*
 * Binds two text views of a SettingPaymentCompleteFragment and routes clicks on the home button to
 * onClickHome. Unbind later nulls both fields and detaches the listener, and only the first unbind
 * succeeds.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class SettingPaymentCompleteFragment_ViewBinding implements Unbinder {
  private SettingPaymentCompleteFragment target;

  /**
   * The home button has no fragment field, so this reference is the only way unbind can remove its
   * listener.
   */
  private View viewButtonHome;

  @UiThread
  public SettingPaymentCompleteFragment_ViewBinding(final SettingPaymentCompleteFragment target, View source) {
    this.target = target;

    View view;
    // The toggle-button id is bound only as a TextView here. The lookup throws if the view is
    // missing or of a different type.
    target.maxDataChargeSettingFlag = Utils.findRequiredViewAsType(source, R.id.datacharge_toggle_button, "field 'maxDataChargeSettingFlag'", TextView.class);
    target.dataChargePaymentText = Utils.findRequiredViewAsType(source, R.id.datacharge_payment_text, "field 'dataChargePaymentText'", TextView.class);
    // The message names only the method, because this view is used solely for its click handler.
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
    SettingPaymentCompleteFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.maxDataChargeSettingFlag = null;
    target.dataChargePaymentText = null;

    // Detaching the listener drops its reference to the fragment captured as target.
    viewButtonHome.setOnClickListener(null);
    viewButtonHome = null;
  }
}

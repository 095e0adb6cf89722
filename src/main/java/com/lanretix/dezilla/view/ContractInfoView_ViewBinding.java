/*
 * Binds ContractInfoView's line container and settings button from source and routes debounced
 * clicks on the button to onChangeSettingButton. unbind clears both fields and the listener, and
 * throws if it is called a second time.
 */
package com.lanretix.dezilla.view;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class ContractInfoView_ViewBinding implements Unbinder {
  private ContractInfoView target;

  private View buttonChangeSettingView;

  @UiThread
  public ContractInfoView_ViewBinding(final ContractInfoView target, View source) {
    this.target = target;

    View view;
    target.mLayoutLineInfo = Utils.findRequiredViewAsType(source, R.id.layout_line_info, "field 'mLayoutLineInfo'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.button_change_setting, "field 'mButtonChangeSetting' and method 'onChangeSettingButton'");
    // castView checks that the view already found is an ImageButton, failing with the field
    // description otherwise; the uncast view is kept for the listener.
    target.mButtonChangeSetting = Utils.castView(view, R.id.button_change_setting, "field 'mButtonChangeSetting'", ImageButton.class);
    buttonChangeSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChangeSettingButton();
      }
    });
  }

  @Override
  public void unbind() {
    ContractInfoView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutLineInfo = null;
    target.mButtonChangeSetting = null;

    // The listener captures target, so removing it drops the button's link to the view.
    buttonChangeSettingView.setOnClickListener(null);
    buttonChangeSettingView = null;
  }
}

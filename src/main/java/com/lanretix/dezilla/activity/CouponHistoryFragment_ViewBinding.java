/*
 * Binds CouponHistoryFragment's views: the constructor fills the list and no-data fields and
 * routes back-button clicks to onClickBackButton, and unbind clears all of it. unbind may run
 * once; a second call throws IllegalStateException.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class CouponHistoryFragment_ViewBinding implements Unbinder {
  private CouponHistoryFragment target;

  private View backButton;

  @UiThread
  public CouponHistoryFragment_ViewBinding(final CouponHistoryFragment target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.coupon_list, "field 'mListView'", ListView.class);
    target.mNoDataLayout = Utils.findRequiredViewAsType(source, R.id.coupon_no_data_layout, "field 'mNoDataLayout'", TextView.class);
    backButton =Utils.findRequiredView( source, R.id.button_back, "method 'onClickBackButton'");
    // ButterKnife's debouncing listener ignores rapid repeat taps before calling the fragment.
    backButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBackButton();
      }
    });
  }

  @Override
  public void unbind() {
    CouponHistoryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any repeated unbind hit the check above.
    this.target = null;

    target.mListView = null;
    target.mNoDataLayout = null;

    // Removing the listener releases its reference to the fragment.
    backButton.setOnClickListener(null);
    backButton = null;
  }
}

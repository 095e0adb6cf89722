/*
 * Connects the three view fields of CouponChargeFragment to views in an inflated layout, and on
 * unbind sets those fields back to null.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class CouponChargeFragment_ViewBinding implements Unbinder {
  private CouponChargeFragment target;

  @UiThread
  public CouponChargeFragment_ViewBinding(CouponChargeFragment target, View source) {
    this.target = target;

    // Required lookups throw when the id is missing from the layout, naming the field in the
    // message.
    target.mSubTitleView = Utils.findRequiredView(source, R.id.title_area, "field 'mSubTitleView'");
    target.mListView = Utils.findRequiredViewAsType(source, R.id.coupon_list, "field 'mListView'", ListView.class);
    target.mNoDataLayout = Utils.findRequiredViewAsType(source, R.id.coupon_no_data_layout, "field 'mNoDataLayout'", TextView.class);
  }

  @Override
  public void unbind() {
    CouponChargeFragment target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSubTitleView = null;
    target.mListView = null;
    target.mNoDataLayout = null;
  }
}

/*
 * Binds the fragment's list and no-data views. The constructor looks up both in the inflated
 * layout and fails if either is missing or has the wrong type. unbind sets both fields back to
 * null and throws if it is called a second time.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class CouponGiveFragment_ViewBinding implements Unbinder {
  private CouponGiveFragment target;

  @UiThread
  public CouponGiveFragment_ViewBinding(CouponGiveFragment target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.coupon_list, "field 'mListView'", ListView.class);
    target.mNoDataLayout = Utils.findRequiredViewAsType(source, R.id.coupon_no_data_layout, "field 'mNoDataLayout'", TextView.class);
  }

  @Override
  public void unbind() {
    CouponGiveFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mNoDataLayout = null;
  }
}

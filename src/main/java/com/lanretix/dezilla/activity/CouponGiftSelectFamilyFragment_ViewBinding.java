/*
 * Generated ButterKnife binding: the constructor looks up the fragment's required LinearLayout by
 * id and stores it in the field, and unbind sets that field back to null.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class CouponGiftSelectFamilyFragment_ViewBinding implements Unbinder {
  private CouponGiftSelectFamilyFragment target;

  @UiThread
  public CouponGiftSelectFamilyFragment_ViewBinding(CouponGiftSelectFamilyFragment target,
      View source) {
    this.target = target;

    // Throws if the inflated view has no view with this id, or if that view is not a LinearLayout.
    target.mGiftSelectMemberMainLayout = Utils.findRequiredViewAsType(source, R.id.coupon_gift_select_family_layout, "field 'mGiftSelectMemberMainLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    CouponGiftSelectFamilyFragment target = this.target;
    // target is set to null on the first unbind, so any later call lands here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGiftSelectMemberMainLayout = null;
  }
}

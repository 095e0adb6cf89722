/*
 * Wires CouponConfirmChargeFragment's annotated fields to views in the inflated layout and routes
 * clicks on the to-top text to onClickToTop. The constructor runs when the fragment calls
 * ButterKnife.bind in onCreateView, and unbind reverses it from onDestroyView. Between the two
 * calls the fragment's view fields are non-null; after unbind they are null again.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class CouponConfirmChargeFragment_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; clearing it marks the binding as released.
   */
  private CouponConfirmChargeFragment target;

  /**
   * Kept so unbind can remove the click listener from the same view.
   */
  private View viewTextToTop;

  @UiThread
  public CouponConfirmChargeFragment_ViewBinding(final CouponConfirmChargeFragment target,
      View source) {
    this.target = target;

    View view;
    // Each lookup requires the id to exist in source and the view to have the declared type.
    // ButterKnife throws an IllegalStateException naming the field when either check fails, so
    // layout changes surface at bind time.
    target.mLayoutRootView = Utils.findRequiredViewAsType(source, R.id.layout_root, "field 'mLayoutRootView'", ViewGroup.class);
    target.mConfirmCapacity = Utils.findRequiredViewAsType(source, R.id.confirm_coupon_item_top_capacity, "field 'mConfirmCapacity'", TextView.class);
    target.mConfirmPrice = Utils.findRequiredViewAsType(source, R.id.confirm_coupon_item_top_price, "field 'mConfirmPrice'", TextView.class);
    target.mConfirmMessageOnlyPeriod = Utils.findRequiredViewAsType(source, R.id.confirm_message_only_period, "field 'mConfirmMessageOnlyPeriod'", TextView.class);
    target.mConfirmCouponName = Utils.findRequiredViewAsType(source, R.id.confirm_coupon_item_name, "field 'mConfirmCouponName'", TextView.class);
    target.mConfirmCouponCapacity = Utils.findRequiredViewAsType(source, R.id.confirm_coupon_item_capacity, "field 'mConfirmCouponCapacity'", TextView.class);
    target.mConfirmCouponPrice = Utils.findRequiredViewAsType(source, R.id.confirm_coupon_item_price, "field 'mConfirmCouponPrice'", TextView.class);
    target.mConfirmCouponDate = Utils.findRequiredViewAsType(source, R.id.confirm_coupon_item_date, "field 'mConfirmCouponDate'", TextView.class);
    target.mConfirmCouponPeriod = Utils.findRequiredViewAsType(source, R.id.confirm_coupon_item_period, "field 'mConfirmCouponPeriod'", TextView.class);
    target.mConfirmCouponPresent = Utils.findRequiredViewAsType(source, R.id.confirm_coupon_item_present, "field 'mConfirmCouponPresent'", TextView.class);
    target.mConfirmCouponFrom = Utils.findRequiredViewAsType(source, R.id.confirm_coupon_item_from, "field 'mConfirmCouponFrom'", TextView.class);
    // The to-top view is looked up once and serves both as the mButtonView field and as the click
    // source.
    view = Utils.findRequiredView(source, R.id.text_to_top, "field 'mButtonView' and method 'onClickToTop'");
    target.mButtonView = Utils.castView(view, R.id.text_to_top, "field 'mButtonView'", TextView.class);
    viewTextToTop = view;
    // The debouncing listener ignores a click that arrives before the re-enable, posted after the
    // previous click, has run, so a quick double tap reaches onClickToTop once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickToTop();
      }
    });
    target.mAddDataResurrectionText = Utils.findRequiredViewAsType(source, R.id.add_data_resurrection_text, "field 'mAddDataResurrectionText'", TextView.class);
    target.mConfirmCouponPayTiming = Utils.findRequiredViewAsType(source, R.id.confirm_coupon_item_pay_timing, "field 'mConfirmCouponPayTiming'", TextView.class);
  }

  @Override
  public void unbind() {
    CouponConfirmChargeFragment target = this.target;
    // A second unbind finds target already null and throws, so each binding must be unbound
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutRootView = null;
    target.mConfirmCapacity = null;
    target.mConfirmPrice = null;
    target.mConfirmMessageOnlyPeriod = null;
    target.mConfirmCouponName = null;
    target.mConfirmCouponCapacity = null;
    target.mConfirmCouponPrice = null;
    target.mConfirmCouponDate = null;
    target.mConfirmCouponPeriod = null;
    target.mConfirmCouponPresent = null;
    target.mConfirmCouponFrom = null;
    target.mButtonView = null;
    target.mAddDataResurrectionText = null;
    target.mConfirmCouponPayTiming = null;

    // Removing the listener stops the released view from calling back into the fragment.
    viewTextToTop.setOnClickListener(null);
    viewTextToTop = null;
  }
}

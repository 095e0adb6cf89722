/*
 * Wires CouponConfirmGiftFragment's annotated fields to views in its inflated layout and routes
 * clicks on the gift button to onClickToTopButton. The fragment creates it through
 * ButterKnife.bind in onCreateView and calls unbind from onDestroyView. Unbind nulls the same
 * fields and detaches the listener.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class CouponConfirmGiftFragment_ViewBinding implements Unbinder {
  /**
   * Cleared on unbind; a null value marks the binding as released.
   */
  private CouponConfirmGiftFragment target;

  /**
   * The button has no field in the fragment, so its view is kept here only to detach the listener
   * later.
   */
  private View viewButtonGiftCoupon;

  @UiThread
  public CouponConfirmGiftFragment_ViewBinding(final CouponConfirmGiftFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws an IllegalStateException naming the field if the id is missing
    // from source or the view has a different type.
    target.mTextToPhone = Utils.findRequiredViewAsType(source, R.id.text_to_phone, "field 'mTextToPhone'", TextView.class);
    target.mTextToName = Utils.findRequiredViewAsType(source, R.id.text_to_name, "field 'mTextToName'", TextView.class);
    target.mTextTopPrice = Utils.findRequiredViewAsType(source, R.id.text_gift_price, "field 'mTextTopPrice'", TextView.class);
    target.mTextCouponName = Utils.findRequiredViewAsType(source, R.id.info_coupon_item_name, "field 'mTextCouponName'", TextView.class);
    target.mTextGiftSize = Utils.findRequiredViewAsType(source, R.id.info_coupon_item_capacity, "field 'mTextGiftSize'", TextView.class);
    target.mTextPrice = Utils.findRequiredViewAsType(source, R.id.info_coupon_item_price, "field 'mTextPrice'", TextView.class);
    target.mTextDate = Utils.findRequiredViewAsType(source, R.id.info_coupon_item_date, "field 'mTextDate'", TextView.class);
    target.mTextPeriod = Utils.findRequiredViewAsType(source, R.id.info_coupon_item_period, "field 'mTextPeriod'", TextView.class);
    target.mTextPresent = Utils.findRequiredViewAsType(source, R.id.info_coupon_item_present, "field 'mTextPresent'", TextView.class);
    target.mTextFromName = Utils.findRequiredViewAsType(source, R.id.info_coupon_item_from, "field 'mTextFromName'", TextView.class);
    target.mTextCouponButton = Utils.findRequiredViewAsType(source, R.id.text_gift_coupon, "field 'mTextCouponButton'", TextView.class);
    target.mTextCouponPayTiming = Utils.findRequiredViewAsType(source, R.id.info_coupon_item_pay_timing, "field 'mTextCouponPayTiming'", TextView.class);
    // The prepaid notice is bound as a plain View, so no type check is made.
    target.mAttentionView = Utils.findRequiredView(source, R.id.pre_paid_announce, "field 'mAttentionView'");
    target.mGiftMessageSubTitle = Utils.findRequiredViewAsType(source, R.id.gift_message_sub_title, "field 'mGiftMessageSubTitle'", TextView.class);
    // The listener is debounced, so a rapid repeat tap reaches onClickToTopButton once.
    view = Utils.findRequiredView(source, R.id.button_gift_coupon, "method 'onClickToTopButton'");
    viewButtonGiftCoupon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickToTopButton();
      }
    });
  }

  @Override
  public void unbind() {
    CouponConfirmGiftFragment target = this.target;
    // A second unbind throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextToPhone = null;
    target.mTextToName = null;
    target.mTextTopPrice = null;
    target.mTextCouponName = null;
    target.mTextGiftSize = null;
    target.mTextPrice = null;
    target.mTextDate = null;
    target.mTextPeriod = null;
    target.mTextPresent = null;
    target.mTextFromName = null;
    target.mTextCouponButton = null;
    target.mTextCouponPayTiming = null;
    target.mAttentionView = null;
    target.mGiftMessageSubTitle = null;

    // Detaching the listener keeps the released button from calling into the fragment.
    viewButtonGiftCoupon.setOnClickListener(null);
    viewButtonGiftCoupon = null;
  }
}

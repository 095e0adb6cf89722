/*
 * Connects CouponGiftFragment to its layout. The constructor looks up each view by id, stores it
 * in the matching fragment field, and wires the two buttons to the fragment's click methods.
 * unbind clears those fields and listeners so the fragment stops reaching the old view tree, and
 * it may run only once.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class CouponGiftFragment_ViewBinding implements Unbinder {
  private CouponGiftFragment target;

  /**
   * Kept so unbind can detach this button's click listener.
   */
  private View viewCloseKeyboard;

  private View viewGiftCoupon;

  @UiThread
  public CouponGiftFragment_ViewBinding(final CouponGiftFragment target, View source) {
    this.target = target;

    View view;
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
    target.mEditMessage = Utils.findRequiredViewAsType(source, R.id.edit_gift_message, "field 'mEditMessage'", EditText.class);
    target.mLayoutCloseKeyboard = Utils.findRequiredView(source, R.id.layout_close_keyboard, "field 'mLayoutCloseKeyboard'");
    view = Utils.findRequiredView(source, R.id.button_close_keyboard, "method 'onCloseKeyboardButton'");
    viewCloseKeyboard = view;
    // DebouncingOnClickListener ignores further clicks until the main thread re-enables it, so a
    // fast double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseKeyboardButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_gift_coupon, "method 'onClickGiftCouponButton'");
    viewGiftCoupon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickGiftCouponButton();
      }
    });
  }

  @Override
  public void unbind() {
    CouponGiftFragment target = this.target;
    // A second call throws, because the first call cleared target.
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
    target.mEditMessage = null;
    target.mLayoutCloseKeyboard = null;

    // Removing the listeners drops the views' references to the anonymous classes that capture
    // target.
    viewCloseKeyboard.setOnClickListener(null);
    viewCloseKeyboard = null;
    viewGiftCoupon.setOnClickListener(null);
    viewGiftCoupon = null;
  }
}

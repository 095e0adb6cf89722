/*
 * Connects each annotated field of the fragment to its view in the inflated layout and routes
 * clicks on the charge button to onClickButton. unbind undoes all of it. A missing required view,
 * or a view of the wrong type, makes the constructor fail, so the layout ids must match the ones
 * used here.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class CouponChargeDetailFragment_ViewBinding implements Unbinder {
    private CouponChargeDetailFragment target;

    /**
     * Kept only so that unbind can detach the click listener after the fragment's own field has
     * been set to null.
     */
    private View chargeButtonView;

    @UiThread
    public CouponChargeDetailFragment_ViewBinding(CouponChargeDetailFragment target, View source) {
        this.target = target;

        target.mCouponView = Utils.findRequiredView(source, R.id.coupon_layout, "field 'mCouponView'");
        target.mCouponName = Utils.findRequiredViewAsType(source, R.id.info_coupon_item_name, "field 'mCouponName'", TextView.class);
        target.mCouponCapacity = Utils.findRequiredViewAsType(source, R.id.info_coupon_item_capacity, "field 'mCouponCapacity'", TextView.class);
        target.mCouponPrice = Utils.findRequiredViewAsType(source, R.id.info_coupon_item_price, "field 'mCouponPrice'", TextView.class);
        target.mCouponDate =  Utils.findRequiredViewAsType(source, R.id.info_coupon_item_date,"field 'mCouponDate'", TextView.class);
        target.mCouponPeriod =  Utils.findRequiredViewAsType(source, R.id.info_coupon_item_period,"field 'mCouponPeriod'", TextView.class);
        target.mCouponPresent =  Utils.findRequiredViewAsType(source, R.id.info_coupon_item_present,"field 'mCouponPresent'", TextView.class);
        target.mCouponFrom =  Utils.findRequiredViewAsType(source, R.id.info_coupon_item_from,"field 'mCouponFrom'", TextView.class);
        target.mCapacityMessage =  Utils.findRequiredViewAsType(source, R.id.info_capacity_message,"field 'mCapacityMessage'", TextView.class);
        target.mCurrentCapacity =  Utils.findRequiredViewAsType(source, R.id.info_current_capacity,"field 'mCurrentCapacity'", TextView.class);
        target.mCurrentPeriod =  Utils.findRequiredViewAsType(source, R.id.info_current_period,"field 'mCurrentPeriod'", TextView.class);
        target.mAfterCapacity =  Utils.findRequiredViewAsType(source, R.id.info_after_capacity,"field 'mAfterCapacity'", TextView.class);
        target.mAfterPeriod =  Utils.findRequiredViewAsType(source, R.id.info_after_period,"field 'mAfterPeriod'", TextView.class);
        target.mAddDataResurrectionMessage = Utils.findRequiredViewAsType(source, R.id.info_capacity_add_data_resurrection_message,"field 'mAddDataResurrectionMessage'", TextView.class);
        target.mAttentionView = Utils.findRequiredView(source, R.id.info_capacity_attention_message, "field 'mAttentionView'");
        target.mMessageArea = Utils.findRequiredView(source, R.id.message_area, "field 'mMessageArea'");
        target.mMessageView = Utils.findRequiredViewAsType(source, R.id.gift_message, "field 'mMessageView'", TextView.class);
        target.mButtonArea = Utils.findRequiredView(source, R.id.button_area, "field 'mButtonArea'");
        // The button is looked up once and used both for the field cast and for the click
        // listener, so the two always refer to the same view.
        View view = Utils.findRequiredView(source, R.id.text_coupon_charge_button, "field 'mButtonView' and method 'onClickButton'");
        target.mButtonView = Utils.castView(view, R.id.text_coupon_charge_button, "field 'mButtonView'", TextView.class);
        chargeButtonView = view;
        // A debouncing listener ignores rapid repeat taps, so a double tap starts only one request
        // chain in onClickButton.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClickButton();
            }
        });

        target.mLimitMessageView = Utils.findRequiredView(source, R.id.capacity_limit_message, "field 'mLimitMessageView'");

        target.mCouponPayTiming = Utils.findRequiredViewAsType(source, R.id.info_coupon_item_pay_timing, "field 'mCouponPayTiming'", TextView.class);
    }

    /**
     * Clearing target first makes a second call throw. The fields are then set to null so the
     * fragment no longer holds views from a destroyed layout, and last the button's listener is
     * detached.
     */
    @Override
    public void unbind() {
        CouponChargeDetailFragment temp = this.target;
        if (temp == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        temp.mCouponView = null;
        temp.mCouponName = null;
        temp.mCouponCapacity = null;
        temp.mCouponPrice = null;
        temp.mCouponDate = null;
        temp.mCouponPeriod = null;
        temp.mCouponPresent = null;
        temp.mCouponFrom = null;
        temp.mCapacityMessage = null;
        temp.mCurrentCapacity = null;
        temp.mCurrentPeriod = null;
        temp.mAfterCapacity = null;
        temp.mAfterPeriod = null;
        temp.mAddDataResurrectionMessage = null;
        temp.mAttentionView = null;
        temp.mMessageArea = null;
        temp.mMessageView = null;
        temp.mButtonArea = null;
        temp.mButtonView = null;
        temp.mLimitMessageView = null;
        temp.mCouponPayTiming = null;

        chargeButtonView.setOnClickListener(null);
        chargeButtonView = null;
    }
}

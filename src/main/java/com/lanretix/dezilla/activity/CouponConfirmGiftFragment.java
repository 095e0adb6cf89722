/*
 * Shows the result screen after a data coupon has been given as a present. It is filled from the
 * coupon, the recipient number and the my-coupon flag that newInstance stores in the arguments.
 * onCreateView inflates the layout, binds the views through ButterKnife and fills them at once
 * through populateCouponViews, which also logs an analytics event. The isMyCoupon flag chooses
 * between two label sets for the price and present rows and decides whether the sender is looked
 * up from contacts. Tapping the gift button returns to the home screen.
 */
package com.lanretix.dezilla.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.common.ContactsUtil;
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.http.cps.GetGiftCouponListResponse;

public class CouponConfirmGiftFragment extends BaseFragment {

    /**
     * Every value travels in the arguments Bundle, so the fragment can be recreated with the same
     * data.
     */
    static CouponConfirmGiftFragment newInstance(GetGiftCouponListResponse.Coupon coupon, String toPhone
            , String message, String selectType, boolean isMyCoupon) {
        CouponConfirmGiftFragment fragment = new CouponConfirmGiftFragment();
        Bundle args = new Bundle();
        args.putParcelable("couponData", coupon);
        args.putString("toPhone", toPhone);
        args.putString("message", message);
        args.putString("selectType", selectType);
        args.putBoolean("isMyCoupon", isMyCoupon);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean isCartVisible() {
        return true;
    }

    @Override
    protected int getTitleRes() {
        return R.string.information_dialog_present_confirm_title;
    }

    /**
     * Null when onCreateView returned early without a container, and after onDestroyView;
     * onDestroyView checks for this.
     */
    private Unbinder unbinder;

    @BindView(R.id.text_to_phone)
    TextView mTextToPhone;
    @BindView(R.id.text_to_name)
    TextView mTextToName;
    @BindView(R.id.text_gift_price)
    TextView mTextTopPrice;
    @BindView(R.id.info_coupon_item_name)
    TextView mTextCouponName;
    @BindView(R.id.info_coupon_item_capacity)
    TextView mTextGiftSize;
    @BindView(R.id.info_coupon_item_price)
    TextView mTextPrice;
    @BindView(R.id.info_coupon_item_date)
    TextView mTextDate;
    @BindView(R.id.info_coupon_item_period)
    TextView mTextPeriod;
    @BindView(R.id.info_coupon_item_present)
    TextView mTextPresent;
    @BindView(R.id.info_coupon_item_from)
    TextView mTextFromName;
    @BindView(R.id.text_gift_coupon)
    TextView mTextCouponButton;
    @BindView(R.id.info_coupon_item_pay_timing)
    TextView mTextCouponPayTiming;
    @BindView(R.id.pre_paid_announce)
    View mAttentionView;
    @BindView(R.id.gift_message_sub_title)
    TextView mGiftMessageSubTitle;

    /**
     * Kept so populateCouponViews can find the completion title, which has no bound field.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.logInfo(CouponConfirmGiftFragment.class.getSimpleName(), "onCreateView: savedInstanceState=" + savedInstanceState);
        // Without a container nothing is inflated or bound, so the fragment has no view and
        // nothing is filled.
        if (container == null) return null;

        rootView = inflater.inflate(R.layout.fragment_coupon_gift, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // Must run after bind, because it writes into the bound fields.
        populateCouponViews();
        return rootView;
    }

    private void populateCouponViews() {
        // Nothing is filled when there are no arguments or no coupon, so the layout defaults
        // remain.
        if (getArguments() != null) {
            GetGiftCouponListResponse.Coupon coupon = getArguments().getParcelable("couponData");
            if (coupon != null) {
                // The completion title is shown and the prepaid notice hidden only when a coupon
                // exists.
                rootView.findViewById(R.id.coupon_complete_title).setVisibility(View.VISIBLE);
                mAttentionView.setVisibility(View.GONE);
                // The formatted number is set before the empty check. An empty number hides the
                // phone row but leaves the name row untouched, while a number with no contacts
                // name hides the name row.
                mTextToPhone.setText(ContactsUtil.formatPhoneNumber(getArguments().getString("toPhone")));
                if (TextUtils.isEmpty(getArguments().getString("toPhone"))) {
                    mTextToPhone.setVisibility(View.GONE);
                } else {
                    String name = ContactsUtil.getDisplayNameByNumber(getActivity(), getArguments().getString("toPhone"));
                    if (TextUtils.isEmpty(name)) {
                        mTextToName.setVisibility(View.GONE);
                    } else {
                        mTextToName.setText(name);
                    }
                }

                // The large price shows "0" for the user's own coupon or for an empty price.
                // Otherwise the price must parse as an int and is grouped, so "2000" becomes
                // "2,000" with a comma separator.
                if (TextUtils.isEmpty(coupon.mPrice) || getArguments().getBoolean("isMyCoupon")) {
                    mTextTopPrice.setText("0");
                } else {
                    mTextTopPrice.setText(String.format("%,d", Integer.valueOf(coupon.mPrice)));
                }

                mTextCouponName.setText(coupon.mCouponName);
                // Capacity is the raw string placed between two label strings, with no number
                // formatting.
                mTextGiftSize.setText(getString(R.string.coupon_gift_charge_capacity) + coupon.mCapacity + getString(R.string.coupon_gift_charge_capacity_gb));
                // The price row shows the raw price without grouping. It follows a charge label
                // for the user's own coupon and a present label otherwise, and an empty price
                // becomes "0".
                if (TextUtils.isEmpty(coupon.mPrice)) {
                    if (getArguments().getBoolean("isMyCoupon")) {
                        mTextPrice.setText(getString(R.string.coupon_gift_charge_price) + "0" + getString(R.string.coupon_gift_charge_price_yen));
                    } else {
                        mTextPrice.setText(getString(R.string.coupon_gift_present_price) + "0" + getString(R.string.coupon_gift_charge_price_yen));
                    }
                } else {
                    if (getArguments().getBoolean("isMyCoupon")) {
                        mTextPrice.setText(getString(R.string.coupon_gift_charge_price) + coupon.mPrice + getString(R.string.coupon_gift_charge_price_yen));
                    } else {
                        mTextPrice.setText(getString(R.string.coupon_gift_present_price) + coupon.mPrice + getString(R.string.coupon_gift_charge_price_yen));
                    }
                }
                mTextDate.setText(getString(R.string.coupon_gift_charge_date) + coupon.mEndDateTime);
                mTextPeriod.setText(getString(R.string.coupon_gift_charge_period) + coupon.mPeriod + "日");

                // Gift codes "1" and "2" select their own text, and any other value, including
                // null, falls back to the _0 text. Each text comes from the set that matches
                // isMyCoupon.
                if (getArguments().getBoolean("isMyCoupon")) {
                    if (TextUtils.equals(coupon.mGift, "1")) {
                        mTextPresent.setText(getString(R.string.coupon_gift_charge_present_1));
                    } else if (TextUtils.equals(coupon.mGift, "2")) {
                        mTextPresent.setText(getString(R.string.coupon_gift_charge_present_2));
                    } else {
                        mTextPresent.setText(getString(R.string.coupon_gift_charge_present_0));
                    }
                } else {
                    if (TextUtils.equals(coupon.mGift, "1")) {
                        mTextPresent.setText(getString(R.string.coupon_gift_gift_present_1));
                    } else if (TextUtils.equals(coupon.mGift, "2")) {
                        mTextPresent.setText(getString(R.string.coupon_gift_gift_present_2));
                    } else {
                        mTextPresent.setText(getString(R.string.coupon_gift_gift_present_0));
                    }
                }

                // A coupon that is not the user's own always shows the default sender label. The
                // user's own coupon prefers the sender's contacts name, falls back to the
                // formatted number, and uses the default label when no number exists.
                if (!getArguments().getBoolean("isMyCoupon")) {
                    mTextFromName.setText(getString(R.string.coupon_gift_charge_from) + "au");
                } else if (TextUtils.isEmpty(coupon.mFromPhoneNo)) {
                    mTextFromName.setText(getString(R.string.coupon_gift_charge_from) + "au");
                } else {
                    String nameStr = ContactsUtil.getDisplayNameByNumber(getActivity(), coupon.mFromPhoneNo);
                    if (TextUtils.isEmpty(nameStr)) {
                        mTextFromName.setText(getString(R.string.coupon_gift_charge_from) + ContactsUtil.formatPhoneNumber(coupon.mFromPhoneNo));
                    } else {
                        mTextFromName.setText(getString(R.string.coupon_gift_charge_from) + nameStr);
                    }
                }

                // 支払タイミングに応じた注記
                if (TextUtils.equals(coupon.mPayTiming, "1")) {
                    // Here only pay timing "1" shows a note; every other value hides the row.
                    mTextCouponPayTiming.setText(getString(R.string.coupon_gift_lte_only_available));
                    mTextCouponPayTiming.setVisibility(View.VISIBLE);
                } else {
                    mTextCouponPayTiming.setVisibility(View.GONE);
                }

                // scaledDensity is screen density times the user's font scale, so density 1.5 at
                // font scale 1.0 qualifies while 2.0 does not. When it qualifies, three longer
                // rows switch to the small text size.
                DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
                if (metrics.scaledDensity <= 1.5) {
                    mTextPeriod.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_text_size_small));
                    mTextPresent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_text_size_small));
                    mTextFromName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_text_size_small));
                }

                // The gift button area is reused as a to-top button; its click handler below goes
                // home.
                mGiftMessageSubTitle.setVisibility(View.GONE);
                mTextCouponButton.setText(getString(R.string.information_dialog_to_top_button));

                String capacity = coupon.mCapacity;       //容量
                String charge = coupon.mPrice;            //料金
                String nextCharge = coupon.mEndDateTime; //期限

                // Logged unconditionally each time the views are filled with a coupon, using the
                // raw capacity, end date and price.
                FirebaseAnalyticsUtil.logChargeEventWithAmount(getActivity().getApplicationContext(),
                        "dataPresentGiftComplete", capacity,
                        nextCharge, charge);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is null when onCreateView skipped binding. It is set to null after unbinding,
        // so a repeated call does nothing.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * Bound to button_gift_coupon, which is a different id from text_gift_coupon, whose text was
     * set above.
     */
    @OnClick(R.id.button_gift_coupon)
    void onClickToTopButton() {
        showHome();
    }
}

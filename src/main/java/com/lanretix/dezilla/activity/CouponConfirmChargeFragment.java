/*
 * Shows the confirmation screen after a data coupon has been charged, filling its rows from a
 * coupon passed in the fragment arguments. Two public factories feed a private newInstance, which
 * packs the coupon, a limit flag, a top message and a from-info flag into a Bundle.
 * onActivityCreated reads them back after onCreateView has inflated the layout and bound the views
 * through ButterKnife. Besides the coupon rows, it logs an analytics event and, using the shared
 * main response, may show a note about expired added data. Tapping the to-top text or swiping back
 * returns to the home screen.
 */
package com.lanretix.dezilla.activity;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.http.cps.GetCouponListResponse;
import com.lanretix.dezilla.http.cps.PushGetMessageResponse;
import com.lanretix.dezilla.http.html.MainResponse;

import java.math.BigDecimal;

public class CouponConfirmChargeFragment extends BaseFragment {

    /**
     * Converts push-message coupon info into a list coupon. A CouponGiftInfo goes through its own
     * toCoupon, any other non-null info goes through CouponInfo.toCoupon, and null gives a null
     * coupon, which makes onActivityCreated stop before filling any view. On this path the limit
     * flag is always false and fromInfo is true, so the header is made visible.
     */
    public static CouponConfirmChargeFragment newInstanceFromCouponInfo(
            PushGetMessageResponse.CouponInfo couponInfo, String topMessage) {
        GetCouponListResponse.Coupon coupon;
        if (couponInfo instanceof PushGetMessageResponse.CouponGiftInfo) {
            coupon = ((PushGetMessageResponse.CouponGiftInfo)couponInfo).toCoupon();
        } else if (couponInfo != null) {
            coupon = couponInfo.toCoupon();
        } else {
            coupon = null;
        }
        return newInstance(coupon, false, topMessage, true);
    }

    /**
     * Used for coupons from the coupon list; fromInfo is false, so the header visibility is left
     * as it is.
     */
    public static CouponConfirmChargeFragment newInstanceFromCoupon(GetCouponListResponse.Coupon coupon, boolean couponLimit, String topMessage) {
        return newInstance(coupon, couponLimit, topMessage, false);
    }

    private static CouponConfirmChargeFragment newInstance(
            GetCouponListResponse.Coupon coupon, boolean couponLimit, String topMessage, boolean fromInfo) {
        CouponConfirmChargeFragment fragment = new CouponConfirmChargeFragment();
        Bundle args = new Bundle();
        args.putParcelable("coupon", coupon);
        args.putBoolean("limit", couponLimit);
        // The top message is stored under the key "date" and is later read back as the date passed
        // to getDataTimeLimit.
        args.putString("date", topMessage);
        args.putBoolean("fromInfo", fromInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.layout_root)
    ViewGroup mLayoutRootView;
    @BindView(R.id.confirm_coupon_item_top_capacity)
    TextView mConfirmCapacity;
    @BindView(R.id.confirm_coupon_item_top_price)
    TextView mConfirmPrice;
    @BindView(R.id.confirm_message_only_period)
    TextView mConfirmMessageOnlyPeriod;
    @BindView(R.id.confirm_coupon_item_name)
    TextView mConfirmCouponName;
    @BindView(R.id.confirm_coupon_item_capacity)
    TextView mConfirmCouponCapacity;
    @BindView(R.id.confirm_coupon_item_price)
    TextView mConfirmCouponPrice;
    @BindView(R.id.confirm_coupon_item_date)
    TextView mConfirmCouponDate;
    @BindView(R.id.confirm_coupon_item_period)
    TextView mConfirmCouponPeriod;
    @BindView(R.id.confirm_coupon_item_present)
    TextView mConfirmCouponPresent;
    @BindView(R.id.confirm_coupon_item_from)
    TextView mConfirmCouponFrom;
    @BindView(R.id.text_to_top)
    TextView mButtonView;
    @BindView(R.id.add_data_resurrection_text)
    TextView mAddDataResurrectionText;
    @BindView(R.id.confirm_coupon_item_pay_timing)
    TextView mConfirmCouponPayTiming;

    /**
     * Set from the arguments in onActivityCreated and null until then.
     */
    GetCouponListResponse.Coupon coupon;
    ViewGroup rootView;
    /**
     * Created in onCreateView and released in onDestroyView.
     */
    private Unbinder unbinder;

    @Override
    protected boolean isCartVisible() {
        return true;
    }

    @Override
    protected int getTitleRes() {
        return R.string.fragment_coupon_gift_confirm_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_coupon_charge_confirm, container, false);
        // Binding has to happen here, before onActivityCreated, because that method writes into
        // every bound TextView.
        unbinder = ButterKnife.bind(this, rootView);
        setNavVisible(true);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without arguments or without a coupon the method returns early, so every row keeps its
        // layout text and the header is left untouched.
        Bundle bundle = getArguments();
        if (bundle != null) {
            coupon = bundle.getParcelable("coupon");
        } else {
            return;
        }

        if (coupon == null) {
            return;
        }

        String confirmCapacity;

        // With the limit flag, capacity is shown as "0.00" both here and in the capacity row, and
        // that same value is sent to analytics; otherwise the coupon's capacity string is used
        // unchanged.
        if (bundle.getBoolean("limit")) {
            confirmCapacity = "0.00";
        } else {
            confirmCapacity = coupon.capacity;
        }
        mConfirmCapacity.setText(confirmCapacity);

        // An empty price shows "0". Otherwise the price must parse as an int and is grouped with
        // the default locale's separator, so "15000" becomes "15,000" where that separator is a
        // comma.
        if (TextUtils.isEmpty(coupon.price)) {
            mConfirmPrice.setText("0");
        } else {
            // 金額表示
            String limitPrice = String.format("%,d", Integer.valueOf(coupon.price));
            mConfirmPrice.setText(limitPrice);
        }

        // The period-only message is visible only when the limit flag is set.
        if (bundle.getBoolean("limit")) {
            mConfirmMessageOnlyPeriod.setVisibility(View.VISIBLE);
        } else {
            mConfirmMessageOnlyPeriod.setVisibility(View.GONE);
        }

        // クーポン名　容量　金額　期限日　期間　プレゼント表示
        mConfirmCouponName.setText(coupon.couponName);
        String capacityStr = getString(R.string.fragment_coupon_gift_charge_capacity, confirmCapacity);
        mConfirmCouponCapacity.setText(capacityStr);
        // The price row parses the number and prints it again without grouping, so "0500" is shown
        // as "500"; an empty price shows "0".
        String priceStr = getString(R.string.fragment_coupon_gift_charge_price, !TextUtils.isEmpty(coupon.price) ? Integer.toString(Integer.parseInt(coupon.price)) : "0");
        mConfirmCouponPrice.setText(priceStr);
        String dateStr = getString(R.string.fragment_coupon_gift_charge_date, coupon.endDateTime);
        mConfirmCouponDate.setText(dateStr);
        String periodStr = getString(R.string.fragment_coupon_gift_charge_period, coupon.period);
        mConfirmCouponPeriod.setText(periodStr);
        // getGiftMessageResId returns a string resource id, so setText(int) looks up the text from
        // resources.
        int presentStr = coupon.getGiftMessageResId();
        mConfirmCouponPresent.setText(presentStr);

        // 送り主の表示（送り主がなければ au）
        String from;
        // With no sender number the fixed default sender label is shown. Otherwise the contacts
        // display name is preferred, and the formatted number is used when no name is found.
        if (TextUtils.isEmpty(coupon.fromPhoneNo)) {
            from = getString(R.string.fragment_coupon_gift_charge_from, "au");
        } else {
            String fromName = ContactsUtil.getDisplayNameByNumber(getActivity(), coupon.fromPhoneNo);
            if (TextUtils.isEmpty(fromName)) {
                from = getString(R.string.fragment_coupon_gift_charge_from, ContactsUtil.formatPhoneNumber(coupon.fromPhoneNo));
            } else {
                from = getString(R.string.fragment_coupon_gift_charge_from, fromName);
            }
        }
        mConfirmCouponFrom.setText(from);

        // 支払タイミングに応じた注記
        if (TextUtils.equals(coupon.payTiming, "1")) {
            // Pay timing "1" and "2" each show their own note; any other value, including null,
            // hides the row.
            mConfirmCouponPayTiming.setText(getString(R.string.coupon_gift_lte_only_available));
            mConfirmCouponPayTiming.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(coupon.payTiming, "2")) {
            mConfirmCouponPayTiming.setText(getString(R.string.coupon_gift_lte_out_of_service));
            mConfirmCouponPayTiming.setVisibility(View.VISIBLE);
        } else {
            mConfirmCouponPayTiming.setVisibility(View.GONE);
        }

        //プレゼントが成功したことをアナリティクス
        String recipient = getMainResponse() != null ? getMainResponse().auId : null;
        String charge = (coupon != null) ? coupon.price : null;
        String nextCharge = (coupon != null) ? coupon.endDateTime : null;

        // The event is logged only when the main response has a non-empty recipient id and the
        // coupon has a non-empty price; nextCharge carries the coupon's end date.
        if (!TextUtils.isEmpty(recipient) && !TextUtils.isEmpty(charge)) {
            FirebaseAnalyticsUtil.logChargeEventWithAmount(getActivity().getApplicationContext(), "dataPresentChargeComplete", confirmCapacity, nextCharge, charge);
        }

        // The main response may be null; lineHash is then null and the whole data-limit check is
        // skipped.
        String date = getArguments().getString("date");
        String selectedLineHash = PreferenceUtil.getSelectedLineHash(getActivity());
        String lineHash = getMainResponse() != null ? getMainResponse().getLineByHash(selectedLineHash) : null;
        if (getMainResponse() != null) {
            // The expiry reference starts as the main response's shrAddExp. It switches to the
            // found line's exp only when hasLine reports false for lineHash while findLine still
            // returns a line.
            String mainLineHash = getMainResponse().shrAddExp;
            if (!getMainResponse().hasLine(lineHash) && getMainResponse().findLine(lineHash) != null) {
                mainLineHash = getMainResponse().findLine(lineHash).exp;
            }
            // The resurrection note appears only when getDataTimeLimit reports EXPIRED and the
            // line's total balance is above zero. The balance is formatted into the message, so
            // 1.5 is inserted as "1.5"; in every other case the view keeps its layout visibility.
            BigDecimal term = getMainResponse().getTotalBalance(lineHash);
            BigDecimal limit = new BigDecimal(0);

            MainResponse.ADD_DATA_TIME_LIMIT add_data_time_limit = getMainResponse().getDataTimeLimit(mainLineHash, date);
            if (add_data_time_limit == MainResponse.ADD_DATA_TIME_LIMIT.EXPIRED && term.compareTo(limit) > 0) {
                mAddDataResurrectionText.setVisibility(View.VISIBLE);
                mAddDataResurrectionText.setText(getString(R.string.information_dialog_add_data_resurrection, term));
            }
        }

        // Only instances built by newInstanceFromCouponInfo carry fromInfo true and turn the
        // header on.
        if (bundle.getBoolean("fromInfo", false)) {
            setHeaderVisible(true);
        }
    }

    /**
     * Reached through a debounced click listener set by the view binding.
     */
    @OnClick(R.id.text_to_top)
    void onClickToTop() {
        showHome();
    }

    /**
     * Swiping back navigates home as a side effect, then allows the swipe by returning true.
     */
    @Override
    protected boolean allowsSwipeBack() {
        showHome();
        return true;
    }
}

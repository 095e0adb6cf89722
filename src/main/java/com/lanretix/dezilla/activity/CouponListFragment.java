/*
 * Shows two tabbed lists of data coupons for the selected line: held coupons on the left tab and
 * giftable coupons on the right. Each row gets a new icon unless its id was stored on an earlier
 * visit. Loading is a chain of network requests: the coupon list, then gift messages fetched
 * repeatedly and merged into a preference-cached map until a response has none, then the gift
 * coupon list. The loading flag stays set across the chain and is cleared at its end or at the
 * first failure, and every callback returns early once the activity is gone. Tapping a held coupon
 * opens its charge detail, sometimes behind a balance warning, and tapping a gift opens a
 * recipient selection screen.
 */
package com.lanretix.dezilla.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.common.ContactsUtil;
import com.lanretix.dezilla.common.DateUtil;
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.NetworkUtils;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.dialog.CouponChargeWarningFragment;
import com.lanretix.dezilla.dialog.HelpDialogFragment;
import com.lanretix.dezilla.dialog.InfoDetailDialogFragment;
import com.lanretix.dezilla.http.base.JsoupHelper;
import com.lanretix.dezilla.http.cps.CpsErrorResponse;
import com.lanretix.dezilla.http.cps.CpsResponse;
import com.lanretix.dezilla.http.cps.GetCouponGiftMessageRequest;
import com.lanretix.dezilla.http.cps.GetCouponGiftMessageResponse;
import com.lanretix.dezilla.http.cps.GetCouponListRequest;
import com.lanretix.dezilla.http.cps.GetCouponListResponse;
import com.lanretix.dezilla.http.cps.GetGiftCouponListRequest;
import com.lanretix.dezilla.http.cps.GetGiftCouponListResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements the error-screen and dialog-cancel callbacks, so error actions and dialog cancels
 * come back here to reload the list or navigate away.
 */
public class CouponListFragment extends BaseFragment implements
        ErrorFragment.Listener, InfoDetailDialogFragment.OnCancelListener {
    /**
     * True from the start of loadCouponList until the request chain ends or fails. While it is
     * set, a swipe back is accepted without navigating home.
     */
    boolean loading = false;

    /**
     * Set by showCouponList and showGiftCouponList from whether their response had entries. The
     * tab handlers read these flags to choose between the list and the shared no-data view.
     */
    private boolean noCoupons = false;
    private boolean noGifts = false;
    /**
     * Starts true so the first switch to the right tab records the current gift ids as visited. It
     * is then cleared, so the save happens at most once per fragment instance.
     */
    private boolean giftListPending = true;

    /**
     * Number of bought entries at the head of giftCoupons. Positions below it form the bought
     * section and positions from it onward the received section; this split drives labels,
     * headers, new-icon lookup and navigation.
     */
    private int giftCount;
    /**
     * Holds the coupon ids read from preferences before they are overwritten, i.e. the ids stored
     * on the previous visit. A coupon found here gets no new icon, and while the list is null
     * every coupon shows the icon.
     */
    private List couponNewIds;
    /**
     * Received-gift coupon ids stored on an earlier visit, matched against mCouponId for rows in
     * the received section.
     */
    private List giftNewIds;
    /**
     * Plan ids stored on an earlier visit, matched against mCouponPlanId for rows in the bought
     * section.
     */
    private List giftNewNames;
    /**
     * Bought entries followed by received entries, in the order the present adapter shows them;
     * null until showGiftCouponList builds it.
     */
    private List giftCoupons;
    /**
     * Maps a coupon id to its gift message info. It is loaded from preferences, merged with each
     * message response and pruned to the current gift coupons before being saved back.
     */
    Map giftMessages;

    /**
     * Kept so a new warning can replace an open one, and so isHeaderHidden and onSecondaryInit can
     * dismiss it.
     */
    private CouponChargeWarningFragment chargeWarningDialog;
    private HelpDialogFragment helpDialog = null;

    /**
     * Resolves the selected line from its stored hash, then asks the main response for that line's
     * total balance. Both getActivity and getMainResponse are dereferenced here, so both must be
     * non-null.
     */
    private BigDecimal getBalanceAmount() {
        Context context = getActivity().getApplicationContext();
        String lineHash = PreferenceUtil.getSelectedLineHash(context);
        String balance = getMainResponse().getLineByHash(lineHash);
        return getMainResponse().getTotalBalance(balance);
    }

    /**
     * Last step of the load chain: requests the gift coupon list and clears the loading flag and
     * loading state after any outcome. When offline it shows the result screen instead of sending
     * the request.
     */
    private void loadGiftCouponList() {
        if (!NetworkUtils.isConnected(getActivity())) {
            loading = false;
            setLoadingState(false);

            showResultScreen(1, 1, new Bundle(), this);
            return;
        }

        GetGiftCouponListRequest request = new GetGiftCouponListRequest();
        JsoupHelper.getInstance().sendCpsRequest(getActivity(), request,
                new JsoupHelper.Listener3() {
                    @Override
                    public void onResult(CpsResponse result) {
                        // The response can arrive after the fragment has left its activity. In
                        // that case nothing is touched, and the loading flag stays as it was.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }

                        // Only a successful response of the expected type is shown. An error
                        // response goes to the shared error handler tagged with its error key;
                        // anything else gets a generic result screen.
                        if (result instanceof GetGiftCouponListResponse && result.isSuccess()) {
                            showGiftCouponList((GetGiftCouponListResponse) result);
                        } else {
                            if (result instanceof CpsErrorResponse) {
                                showCpsError((CpsErrorResponse) result, null, CouponListFragment.this, "getGiftCouponListErrs");
                            } else {
                                showResultScreen(2, 3, null, CouponListFragment.this);
                            }
                        }
                        loading = false;
                        setLoadingState(false);
                    }
                });
    }

    /**
     * Starts the load chain with the coupon list. Success continues in loadCouponGiftMessages, so
     * loading is cleared in this method only on failure.
     */
    private void loadCouponList() {
        if (getActivity() == null) {
            return;
        }

        // When offline, the result screen is shown before the loading flag is set, so no loading
        // state is left behind.
        if (!NetworkUtils.isConnected(getActivity())) {
            showResultScreen(1, 1, new Bundle(), this);

            return;
        }

        // The loading state set here stays on through the message requests and the gift-list
        // request.
        setLoadingState(true);
        loading = true;

        Context context = getActivity();
        String lineHash = PreferenceUtil.getSelectedLineHash(context);
        String faxNo = null;

        // The line number is looked up only when the main response exists; otherwise the request
        // is built with a null number.
        if (getMainResponse() != null) {
            faxNo = getMainResponse().getLineByHash(lineHash);
        }
        // Dashes are stripped before sending, e.g. 12-34-56 becomes 123456. An empty or null value
        // is passed through unchanged.
        if (!TextUtils.isEmpty(faxNo)) {
            faxNo = faxNo.replace("-", "");
        }

        GetCouponListRequest request = new GetCouponListRequest(faxNo);
        JsoupHelper.getInstance().sendCpsRequest(getActivity(), request,
                new JsoupHelper.Listener3() {
                    @Override
                    public void onResult(CpsResponse result) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }

                        // On success the list goes to the message step without being shown. It is
                        // displayed only after all messages are fetched.
                        if (result instanceof GetCouponListResponse && result.isSuccess()) {
                            loadCouponGiftMessages((GetCouponListResponse) result);
                        } else {
                            if (result instanceof CpsErrorResponse) {
                                showCpsError((CpsErrorResponse) result, null, CouponListFragment.this, "getCouponListErrs");
                            } else {
                                showResultScreen(2, 3, null, CouponListFragment.this);
                            }
                            loading = false;
                            setLoadingState(false);
                        }
                    }
                });
    }

    /**
     * Bound by ButterKnife in onCreateView and released in onDestroyView. The two buttons act as
     * tabs, and their selected state marks which list is shown.
     */
    @BindView(R.id.button_left)
    TextView mButtonLeft;

    @BindView(R.id.button_right)
    TextView mButtonRight;

    @BindView(R.id.coupon_list)
    ListView mCouponListView;

    /**
     * A single no-data view shared by both tabs; each tab handler shows it in place of a list that
     * has no entries.
     */
    @BindView(R.id.coupon_no_data_layout)
    TextView mNoDataLayout;

    @BindView(R.id.coupon_present_list)
    ListView mPresentListView;

    private Unbinder unbinder;

    /**
     * Returns true in both cases; when no load is running it also navigates home first.
     */
    @Override
    protected boolean allowsSwipeBack() {
        if (loading) {
            return true;
        }
        showHome();
        return true;
    }

    @Override
    protected boolean isCartVisible() {
        return true;
    }

    /**
     * Dismisses any open charge warning as a side effect, then returns the base class result.
     */
    @Override
    protected boolean isHeaderHidden() {
        if (chargeWarningDialog != null) {
            chargeWarningDialog.dismissAllowingStateLoss();
        }
        return super.isHeaderHidden();
    }

    @Override
    protected boolean isToolbarVisible() {
        return isVisible();
    }

    /**
     * Shows this screen's help text and keeps the dialog so onSecondaryInit can dismiss it.
     */
    @Override
    protected void onPrepare() {
        helpDialog = HelpDialogFragment.newInstance(getTitleRes(), R.string.help_data_coupon_list);
        helpDialog.show(getFragmentManager(), null);
    }

    @Override
    protected void onSecondaryInit() {
        if (helpDialog != null) {
            helpDialog.dismissAllowingStateLoss();
        }

        if (chargeWarningDialog != null) {
            chargeWarningDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.data_coupon_list_title;
    }

    /**
     * Selects the left tab once the activity exists, so the held coupon list is the initial view,
     * then logs the screen's analytics event.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        onClickLeftButton();

        FirebaseAnalyticsUtil.logEvent("dataPresentChargeGift", getActivity());
    }

    public void onClickCancel() {
        showHome();
    }

    /**
     * Cancelling the info dialog reloads the coupon list from the start of the chain.
     */
    @Override
    public void onDialogCancel() {
        loadCouponList();
    }

    /**
     * Action 1 retries the coupon list load, action 3 returns home and action 2 finishes the
     * activity; any other action does nothing.
     */
    @Override
    public void onErrorAction(int type, int action, Bundle bundle) {
        if (action == 1) {
            loadCouponList();
        } else if (action == 3) {
            showHome();
        } else if (action == 2) {
            getActivity().finish();
        }
    }

    @OnClick(R.id.button_history)
    void onClickHistoryButton() {
        pushFragmentAnimated(CouponHistoryFragment.newInstance(), true, false);
    }

    /**
     * Runs only when the left tab is not already selected. Visibility changes only while the
     * coupon list is hidden. When noCoupons is set, the no-data view replaces the list.
     */
    @OnClick(R.id.button_left)
    void onClickLeftButton() {
        if (mButtonLeft.isSelected() == false) {
            mButtonLeft.setSelected(true);
            mButtonRight.setSelected(false);

            if (mCouponListView.getVisibility() == View.GONE) {
                if (noCoupons) {
                    mCouponListView.setVisibility(View.GONE);
                    mNoDataLayout.setVisibility(View.VISIBLE);
                } else {
                    mCouponListView.setVisibility(View.VISIBLE);
                    mNoDataLayout.setVisibility(View.GONE);
                }
                mPresentListView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Mirrors onClickLeftButton for the gift list, then on the first call saves the current gift
     * ids as visited. The new-icon lists were read in showGiftCouponList before this save, so
     * icons keep their current state until the next visit. If giftCoupons is still null at that
     * point, both stored lists are cleared instead.
     */
    @OnClick(R.id.button_right)
    void onClickRightButton() {
        if (mButtonRight.isSelected() == false) {
            mButtonLeft.setSelected(false);
            mButtonRight.setSelected(true);

            if (mPresentListView.getVisibility() == View.GONE) {
                if (noGifts) {
                    mPresentListView.setVisibility(View.GONE);
                    mNoDataLayout.setVisibility(View.VISIBLE);
                } else {
                    mPresentListView.setVisibility(View.VISIBLE);
                    mNoDataLayout.setVisibility(View.GONE);
                }
                mCouponListView.setVisibility(View.GONE);
            }
        }

        if (giftListPending) {
            saveGiftCouponIds(giftCoupons);
            giftListPending = false;
        }
    }

    /**
     * A null container yields no view and starts no load. Otherwise the layout is inflated and
     * bound before the load starts, because the load's callbacks write to the bound views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.debug("CouponListFragment", "onCreateView: savedInstanceState=" + savedInstanceState);

        if (container == null) {
            return null;
        }

        final View rootView = inflater.inflate(R.layout.fragment_coupon_list, container, false);

        unbinder = ButterKnife.bind(this, rootView);

        loadCouponList();

        return rootView;
    }

    /**
     * Unbinding releases the bound views; showCouponList and showGiftCouponList check their list
     * view for null before using it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * Renders held coupons in the order of the list passed in, reusing row views through a
     * ViewHolder stored as the row's tag.
     */
    public class CouponAdapter extends ArrayAdapter<GetCouponListResponse.Coupon> {

        public CouponAdapter(Context context, List list) {
            super(context, 0, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            View view;

            // A recycled row already carries its holder in its tag, so only new rows are inflated
            // and searched for child views.
            if (convertView == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.include_charge_coupon_item, parent, false);

                holder = new ViewHolder(view);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            GetCouponListResponse.Coupon coupon = getItem(position);

            holder.name.setText(coupon.couponName);

            // An empty price shows as 0; any other price is grouped using the default locale, e.g.
            // "1500" becomes 1,500. A non-numeric price makes Integer.valueOf throw
            // NumberFormatException.
            if (TextUtils.isEmpty(coupon.price)) {
                holder.price.setText(getString(R.string.coupon_gift_charge_price) + "0" +
                        getString(R.string.coupon_gift_charge_price_yen));
            } else {
                holder.price.setText(getString(R.string.coupon_gift_charge_price) + String.format("%,d", Integer.valueOf(coupon.price)) +
                        getString(R.string.coupon_gift_charge_price_yen));
            }

            holder.capacity.setText(getString(R.string.coupon_gift_charge_capacity) + coupon.capacity +
                    getString(R.string.coupon_gift_charge_capacity_gb));

            holder.date.setText(getString(R.string.coupon_gift_charge_date) + coupon.endDateTime);

            holder.period.setText(getString(R.string.coupon_gift_charge_period) + coupon.period + "日");


            // Gift codes "1" and "2" each have their own label; any other value, null included,
            // gets the default label.
            if (TextUtils.equals(coupon.gift, "1")) {
                holder.present.setText(getString(R.string.coupon_gift_charge_present_1));
            } else if (TextUtils.equals(coupon.gift, "2")) {
                holder.present.setText(getString(R.string.coupon_gift_charge_present_2));
            } else {
                holder.present.setText(getString(R.string.coupon_gift_charge_present_0));
            }

            // When a sender name is present, the contact name for the sender's number is
            // preferred, with the formatted number as fallback. Without a sender name, a fixed
            // sender label is used.
            if (!TextUtils.isEmpty(coupon.fromName)) {
                String name = ContactsUtil.getDisplayNameByNumber(getActivity(), coupon.fromPhoneNo);
                if (TextUtils.isEmpty(name)) {
                    holder.from.setText(getString(R.string.fragment_coupon_gift_charge_from, ContactsUtil.formatPhoneNumber(coupon.fromPhoneNo)));
                } else {
                    holder.from.setText(getString(R.string.coupon_gift_charge_from) + name);
                }
            } else {
                holder.from.setText(getString(R.string.coupon_gift_charge_from) + "au");
            }

            // Only pay timings "1" and "2" show a notice. Other values hide it, which also clears
            // a notice left on a recycled row.
            if (TextUtils.equals(coupon.payTiming, "1")) {
                holder.payTiming.setText(getString(R.string.coupon_gift_lte_only_available));
                holder.payTiming.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(coupon.payTiming, "2")) {
                holder.payTiming.setText(getString(R.string.coupon_gift_lte_out_of_service));
                holder.payTiming.setVisibility(View.VISIBLE);
            } else {
                holder.payTiming.setVisibility(View.GONE);
            }


            // A coupon at or past its end gets one background, one ending within 259200000 ms (72
            // hours) a second, and the rest a third. For example, an end 48 hours away falls in
            // the 72-hour band.
            long endDateTime = DateUtil.parseDateTimeToMillis(coupon.endDateTime);
            long nowTime = System.currentTimeMillis();

            // setBackgroundResource can replace the view's padding with the drawable's, so the
            // padding is read first and restored afterward.
            int paddingBottom = holder.bottomLayout.getPaddingBottom();
            int paddingTop = holder.bottomLayout.getPaddingTop(); ;
            int paddingRight = holder.bottomLayout.getPaddingRight(); ;
            int paddingLeft = holder.bottomLayout.getPaddingLeft(); ;

            LogUtil.debug("TimeCheck", "mCouponName" + coupon.couponName + " : endDateTime = " + endDateTime + " : nowTime = " + nowTime);

            if (nowTime >= endDateTime) {
                holder.bottomLayout.setBackgroundResource(R.drawable.coupon_bottom_2_background);
            } else if (nowTime + 259200000 >= endDateTime) {
                holder.bottomLayout.setBackgroundResource(R.drawable.coupon_bottom_1_background);
            } else {
                holder.bottomLayout.setBackgroundResource(R.drawable.coupon_bottom_3_background);
            }

            holder.bottomLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

            // Despite its name, couponNewIds holds ids already seen: a match hides the new icon
            // and no match shows it. With no stored list, every row shows the icon.
            if (couponNewIds == null) {
                setNewIconVisibility(true, holder.newIcon, holder.name);
                return view;
            }

            for (String id : (List<String>) couponNewIds) {
                if (TextUtils.equals(id, coupon.couponId)) {
                    setNewIconVisibility(false, holder.newIcon, holder.name);
                    return view;
                }
            }

            setNewIconVisibility(true, holder.newIcon, holder.name);

            return view;
        }

        /**
         * Caches the row's child views so recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView name;
            TextView capacity;
            TextView price;
            TextView date;
            TextView period;
            TextView present;
            TextView from;
            LinearLayout bottomLayout;
            ImageView newIcon;
            TextView payTiming;

            public ViewHolder(View view) {
                name = (TextView) view.findViewById(R.id.charge_coupon_item_name);
                capacity = (TextView) view.findViewById(R.id.charge_coupon_item_capacity);
                price = (TextView) view.findViewById(R.id.charge_coupon_item_price);
                date = (TextView) view.findViewById(R.id.charge_coupon_item_date);
                period = (TextView) view.findViewById(R.id.charge_coupon_item_period);
                present = (TextView) view.findViewById(R.id.charge_coupon_item_present);
                from = (TextView) view.findViewById(R.id.charge_coupon_item_from);
                bottomLayout = (LinearLayout) view.findViewById(R.id.charge_coupon_bttom_layout);
                newIcon = (ImageView) view.findViewById(R.id.charge_coupon_new_icon);
                payTiming = (TextView) view.findViewById(R.id.charge_coupon_item_pay_timing);
            }
        }
    }

    /**
     * Renders bought entries first and received entries after them, split at giftCount, with a
     * section header on the first row of each section.
     */
    public class PresentAdapter extends ArrayAdapter<GetGiftCouponListResponse.Coupon> {

        public PresentAdapter(Context context, List list) {
            super(context, 0, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            View view;

            if (convertView == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.include_give_coupon_item, parent, false);

                holder = new ViewHolder(view);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // With 2 bought and 3 received entries, position 0 gets the bought header and position
            // 2 the received header. With no bought entries, only position 0 gets the received
            // header. All other rows hide the header, so recycled rows lose any old one.
            if (giftCount != 0) {
                if (position == 0) {
                    holder.subTitle.setVisibility(View.VISIBLE);
                    holder.subTitle.setText(R.string.coupon_give_sub_title_buy_present);
                } else if (position == giftCount && position != getCount()) {
                    holder.subTitle.setVisibility(View.VISIBLE);
                    holder.subTitle.setText(R.string.coupon_give_sub_title_present);
                } else {
                    holder.subTitle.setVisibility(View.GONE);
                }
            } else {
                if (position == 0) {
                    holder.subTitle.setVisibility(View.VISIBLE);
                    holder.subTitle.setText(R.string.coupon_give_sub_title_present);
                } else {
                    holder.subTitle.setVisibility(View.GONE);
                }
            }

            GetGiftCouponListResponse.Coupon coupon = getItem(position);

            holder.name.setText(coupon.mCouponName);

            // Bought rows use the present-price label and received rows the charge-price label.
            // Empty prices show 0, and numeric ones are grouped, e.g. 1500 as 1,500.
            if (position >= 0 && giftCount > position) {
                if (TextUtils.isEmpty(coupon.mPrice)) {
                    holder.price.setText(getString(R.string.coupon_gift_present_price) + "0" +
                            getString(R.string.coupon_gift_charge_price_yen));
                } else {
                    holder.price.setText(getString(R.string.coupon_gift_present_price) + String.format("%,d", Integer.valueOf(coupon.mPrice)) +
                            getString(R.string.coupon_gift_charge_price_yen));
                }
            } else {
                if (TextUtils.isEmpty(coupon.mPrice)) {
                    holder.price.setText(getString(R.string.coupon_gift_charge_price) + "0" +
                            getString(R.string.coupon_gift_charge_price_yen));
                } else {
                    holder.price.setText(getString(R.string.coupon_gift_charge_price) + String.format("%,d", Integer.valueOf(coupon.mPrice)) +
                            getString(R.string.coupon_gift_charge_price_yen));
                }
            }

            holder.capacity.setText(getString(R.string.coupon_gift_charge_capacity) + coupon.mCapacity +
                    getString(R.string.coupon_gift_charge_capacity_gb));

            holder.date.setText(getString(R.string.coupon_gift_charge_date) + coupon.mEndDateTime);

            holder.period.setText(getString(R.string.coupon_gift_charge_period) + coupon.mPeriod + "日");

            // Gift-code labels also differ by section: "1", "2" and a default for any other value.
            if (position >= 0 && giftCount > position) {
                if (TextUtils.equals(coupon.mGift, "1")) {
                    holder.present.setText(getString(R.string.coupon_gift_gift_present_1));
                } else if (TextUtils.equals(coupon.mGift, "2")) {
                    holder.present.setText(getString(R.string.coupon_gift_gift_present_2));
                } else {
                    holder.present.setText(getString(R.string.coupon_gift_gift_present_0));
                }
            } else {
                if (TextUtils.equals(coupon.mGift, "1")) {
                    holder.present.setText(getString(R.string.coupon_gift_charge_present_1));
                } else if (TextUtils.equals(coupon.mGift, "2")) {
                    holder.present.setText(getString(R.string.coupon_gift_charge_present_2));
                } else {
                    holder.present.setText(getString(R.string.coupon_gift_charge_present_0));
                }
            }

            // Bought rows always show the fixed sender label. Received rows show the contact name
            // for the sender's number, then the formatted number, or the fixed label when no
            // number is given.
            if (position >= 0 && giftCount > position) {
                holder.from.setText(getString(R.string.coupon_gift_charge_from) + "au");
            } else {
                if (TextUtils.isEmpty(coupon.mFromPhoneNo)) {
                    holder.from.setText(getString(R.string.coupon_gift_charge_from) + "au");
                } else {
                    String name = ContactsUtil.getDisplayNameByNumber(getActivity(), coupon.mFromPhoneNo);
                    if (TextUtils.isEmpty(name)) {
                        holder.from.setText(getString(R.string.coupon_gift_charge_from) + ContactsUtil.formatPhoneNumber(coupon.mFromPhoneNo));
                    } else {
                        holder.from.setText(getString(R.string.coupon_gift_charge_from) + name);
                    }
                }
            }

            // Only pay timing "1" shows a notice here; any other value hides it.
            if (TextUtils.equals(coupon.mPayTiming, "1")) {
                holder.payTiming.setText(getString(R.string.coupon_gift_lte_only_available));
                holder.payTiming.setVisibility(View.VISIBLE);
            } else {
                holder.payTiming.setVisibility(View.GONE);
            }


            // Uses the same expiry bands as the coupon rows: expired, ending within 72 hours
            // (259200000 ms), or later. Padding is saved and restored around the background
            // change.
            long endDateTime = DateUtil.parseDateTimeToMillis(coupon.mEndDateTime);
            long nowTime = System.currentTimeMillis();

            int paddingBottom = holder.bottomLayout.getPaddingBottom();
            int paddingTop = holder.bottomLayout.getPaddingTop(); ;
            int paddingRight = holder.bottomLayout.getPaddingRight(); ;
            int paddingLeft = holder.bottomLayout.getPaddingLeft(); ;

            LogUtil.debug("TimeCheck", "mCouponName" + coupon.mCouponName + " : endDateTime = " + endDateTime + " : nowTime = " + nowTime);

            if (nowTime >= endDateTime) {
                holder.bottomLayout.setBackgroundResource(R.drawable.coupon_bottom_2_background);
            } else if (nowTime + 259200000 >= endDateTime) {
                holder.bottomLayout.setBackgroundResource(R.drawable.coupon_bottom_1_background);
            } else {
                holder.bottomLayout.setBackgroundResource(R.drawable.coupon_bottom_3_background);
            }

            holder.bottomLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

            // Bought rows are matched by plan id against giftNewNames and received rows by coupon
            // id against giftNewIds. A match hides the new icon; no match or no stored list shows
            // it.
            if (position >= 0 && giftCount > position) {
                if (giftNewNames == null) {
                    setNewIconVisibility(true, holder.newIcon, holder.name);
                    return view;
                }

                for (String id : (List<String>) giftNewNames) {
                    if (TextUtils.equals(id, coupon.mCouponPlanId)) {
                        setNewIconVisibility(false, holder.newIcon, holder.name);
                        return view;
                    }
                }
            } else {
                if (giftNewIds == null) {
                    setNewIconVisibility(true, holder.newIcon, holder.name);
                    return view;
                }

                for (String id : (List<String>) giftNewIds) {
                    if (TextUtils.equals(id, coupon.mCouponId)) {
                        setNewIconVisibility(false, holder.newIcon, holder.name);
                        return view;
                    }
                }
            }

            setNewIconVisibility(true, holder.newIcon, holder.name);

            return view;
        }

        class ViewHolder {
            TextView name;
            TextView capacity;
            TextView price;
            TextView date;
            TextView period;
            TextView present;
            TextView from;
            TextView subTitle;
            LinearLayout bottomLayout;
            ImageView newIcon;
            TextView payTiming;

            public ViewHolder(View view) {
                name = (TextView) view.findViewById(R.id.give_coupon_item_name);
                capacity = (TextView) view.findViewById(R.id.give_coupon_item_capacity);
                price = (TextView) view.findViewById(R.id.give_coupon_item_price);
                date = (TextView) view.findViewById(R.id.give_coupon_item_date);
                period = (TextView) view.findViewById(R.id.give_coupon_item_period);
                present = (TextView) view.findViewById(R.id.give_coupon_item_present);
                from = (TextView) view.findViewById(R.id.give_coupon_item_from);
                subTitle = (TextView) view.findViewById(R.id.coupon_sub_title);
                bottomLayout = (LinearLayout) view.findViewById(R.id.give_coupon_bttom_layout);
                newIcon = (ImageView) view.findViewById(R.id.give_coupon_new_icon);
                payTiming = (TextView) view.findViewById(R.id.give_coupon_item_pay_timing);
            }
        }
    }

    /**
     * Reloads the cached messages, then requests more. Each non-empty response is merged and
     * saved, and the method calls itself with the same coupon list; each round rereads the cache
     * first. An empty response ends the loop: the map is pruned and saved, the coupon list is
     * shown and the gift coupon list is requested.
     */
    void loadCouponGiftMessages(GetCouponListResponse res) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        Context context = getActivity().getApplicationContext();
        giftMessages = PreferenceUtil.getCouponGiftMessageList(context);

        // Going offline ends the chain here and clears the loading flag that loadCouponList set.
        if (!NetworkUtils.isConnected(getActivity())) {
            loading = false;
            setLoadingState(false);

            showResultScreen(1, 1, new Bundle(), this);
            return;
        }

        final GetCouponListResponse finalRes = res;
        GetCouponGiftMessageRequest request = new GetCouponGiftMessageRequest();
        JsoupHelper.getInstance().sendCpsRequest(getActivity(), request,
                new JsoupHelper.Listener3() {
                    @Override
                    public void onResult(CpsResponse result) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }

                        // The branch depends on the response type alone. A null or empty message
                        // map is what ends the loop.
                        if (result instanceof GetCouponGiftMessageResponse) {
                            GetCouponGiftMessageResponse resp = (GetCouponGiftMessageResponse) result;
                            if (resp.mCouponMessages != null && !resp.mCouponMessages.isEmpty()) {
                                // With no cached map, the response's map itself becomes the cache;
                                // otherwise incoming entries overwrite cached ones with the same
                                // key.
                                if (giftMessages == null) {
                                    giftMessages = resp.mCouponMessages;
                                } else {
                                    giftMessages.putAll(resp.mCouponMessages);
                                }
                                PreferenceUtil.setCouponGiftMessageList(getActivity().getApplicationContext(), giftMessages);

                                // fetch again until no more messages are returned
                                loadCouponGiftMessages(finalRes);
                                return;
                            } else {
                                // Pruning runs before showCouponList, which appends the other
                                // coupons onto res.giftCoupons in place. Because of this order,
                                // pruning sees only gift coupons.
                                removeOldMessages(finalRes);
                                PreferenceUtil.setCouponGiftMessageList(getActivity().getApplicationContext(), giftMessages);

                                // The message response's link is passed on and reaches the charge
                                // detail as its date argument.
                                showCouponList(finalRes, result.getLink());

                                loadGiftCouponList();
                            }
                        } else {
                            if (result instanceof CpsErrorResponse) {
                                showCpsError((CpsErrorResponse) result, null, CouponListFragment.this, "getCouponGiftMessageErrs");
                            } else {
                                showResultScreen(2, 3, null, CouponListFragment.this);
                            }
                            loading = false;
                            setLoadingState(false);
                        }
                    }
                });
    }

    /**
     * Keeps only messages whose key matches the couponId of a gift coupon. For example, messages
     * for A and C with gift coupons A and B leave only A. With no gift coupons, the whole map is
     * set to null. Removal goes through the iterator so the entry set can change while it is
     * traversed.
     */
    private void removeOldMessages(GetCouponListResponse res) {
        LogUtil.debug("CouponListFragment", "removeOldMessage");
        if (giftMessages == null || giftMessages.isEmpty()) {
            return;
        }
        if (res == null || res.giftCoupons == null || res.giftCoupons.isEmpty()) {
            giftMessages = null;
            return;
        }
        List<GetCouponListResponse.Coupon> coupons = res.giftCoupons;

        Iterator iterator = giftMessages.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            boolean containId = false;
            String key = entry.getKey().toString();

            for (GetCouponListResponse.Coupon coupon : coupons) {
                if (coupon.couponId.equals(key)) {
                    containId = true;
                    break;
                }
            }

            if( !containId ) {
                GetCouponGiftMessageResponse.CouponMessageInfo info =
                        (GetCouponGiftMessageResponse.CouponMessageInfo) giftMessages.get(key);
                LogUtil.debug("CouponListFragment", "removeOldMessage# remove id:" + key + ", couponId:" + info.couponId + ", message:" + info.message);

                iterator.remove();
            }
        }
    }

    /**
     * When both lists are empty, it sets noCoupons, shows the no-data view and clears the stored
     * visited ids. Otherwise the lists are merged, sorted, recorded as visited and bound to a new
     * adapter.
     */
    private void showCouponList(GetCouponListResponse res, final String link) {
        if (getActivity() == null || mCouponListView == null) {
            return;
        }

        if ((res.giftCoupons == null || res.giftCoupons.size() == 0)
                && (res.auCoupons == null || res.auCoupons.size() == 0)) {
            noCoupons = true;
            mCouponListView.setVisibility(View.GONE);
            mNoDataLayout.setVisibility(View.VISIBLE);
            saveCouponIds(null);
            return;
        } else {
            noCoupons = false;
            mCouponListView.setVisibility(View.VISIBLE);
            mNoDataLayout.setVisibility(View.GONE);
        }

        // The response's own list is reused: the other coupons are appended onto the gift coupon
        // list itself rather than onto a copy.
        List<GetCouponListResponse.Coupon> coupons;
        // 配列データ加工
        if (res.giftCoupons == null) {
            coupons = res.auCoupons;
        } else {
            coupons = res.giftCoupons;
            if (res.auCoupons != null) {
                coupons.addAll(res.auCoupons);
            }
        }

        // Sorts by start time, newest first. Because o2 is compared to o1, an entry that starts
        // later comes before one that starts earlier.
        Collections.sort(coupons, new Comparator<GetCouponListResponse.Coupon>() {
            @Override
            public int compare(GetCouponListResponse.Coupon o1, GetCouponListResponse.Coupon o2) {
                Long o1DateTimeMillis = DateUtil.parseDateTimeToMillis(o1.startDateTime);
                Long o2DateTimeMillis = DateUtil.parseDateTimeToMillis(o2.startDateTime);
                return o2DateTimeMillis.compareTo(o1DateTimeMillis);
            }
        });

        // Saving also loads the previously stored ids into couponNewIds, which the adapter reads,
        // so it must run before rows are drawn.
        saveCouponIds(coupons);

        final CouponAdapter adapter = new CouponAdapter(getActivity(), coupons);
        // On tap, the coupon's gift message is looked up by its id (null when absent), and the
        // detail opens with the link captured from the message response.
        mCouponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                GetCouponListResponse.Coupon coupon = adapter.getItem(position);

                GetCouponGiftMessageResponse.CouponMessageInfo info = null;
                if (giftMessages != null && !giftMessages.isEmpty()) {
                    info = (GetCouponGiftMessageResponse.CouponMessageInfo) giftMessages.get(coupon.couponId);
                }
                String message = null;
                if (info != null) {
                    message = info.message;
                }

                openChargeDetail(coupon, message, link);
            }
        });

        mCouponListView.setAdapter(adapter);
    }

    /**
     * Reads the previously stored ids into couponNewIds, then overwrites the store with the
     * current ids joined by commas. For example, ids A and B are stored as "A,B" once the trailing
     * comma is cut. A null list clears the store, and an empty stored value leaves couponNewIds
     * unchanged.
     */
    private void saveCouponIds(List<GetCouponListResponse.Coupon> coupons){

        if (coupons == null) {
            PreferenceUtil.setCouponVisitedList(getActivity().getApplicationContext(), null);
            return;
        }

        String couponIdList = PreferenceUtil.getCouponVisitedList(getActivity().getApplicationContext());
        if (!TextUtils.isEmpty(couponIdList)) {
            couponNewIds = Arrays.asList(couponIdList.split(","));
        }

        StringBuilder stringBuilder = new StringBuilder();

        for (GetCouponListResponse.Coupon coupon : coupons) {
            stringBuilder.append(coupon.couponId);
            stringBuilder.append(",");

        }

        String listStr = stringBuilder.toString();

        // An empty list yields an empty string, which has no trailing comma to cut.
        if (TextUtils.isEmpty(listStr)) {
            PreferenceUtil.setCouponVisitedList(getActivity().getApplicationContext(), listStr);
        } else {
            PreferenceUtil.setCouponVisitedList(getActivity().getApplicationContext(), listStr.substring(0, listStr.length() - 1));
        }
    }

    /**
     * Splits the gift list into entries with a coupon id and entries without one. It stores the
     * coupon ids and the plan ids as two comma-joined lists, each without its trailing comma.
     * showGiftCouponList later reads these into giftNewIds and giftNewNames. A null list clears
     * both.
     */
    private void saveGiftCouponIds(List<GetGiftCouponListResponse.Coupon> coupons) {

        if (coupons == null) {
            PreferenceUtil.setCouponPresentVisitedList(getActivity().getApplicationContext(), null);
            PreferenceUtil.setCouponPlanPresentVisitedList(getActivity().getApplicationContext(), null);
            return;
        }

        StringBuilder stringBuilder = new StringBuilder();
        StringBuilder planStringBuilder = new StringBuilder();


        for (GetGiftCouponListResponse.Coupon coupon : coupons) {
            if (!TextUtils.isEmpty(coupon.mCouponId)) {
                stringBuilder.append(coupon.mCouponId);
                stringBuilder.append(",");
            } else {
                planStringBuilder.append(coupon.mCouponPlanId);
                planStringBuilder.append(",");
            }
        }

        String listStr = stringBuilder.toString();
        String planlistStr = planStringBuilder.toString();

        if (TextUtils.isEmpty(listStr)) {
            PreferenceUtil.setCouponPresentVisitedList(getActivity().getApplicationContext(), listStr);
        } else {
            PreferenceUtil.setCouponPresentVisitedList(getActivity().getApplicationContext(), listStr.substring(0, listStr.length() - 1));
        }

        if (TextUtils.isEmpty(planlistStr)) {
            PreferenceUtil.setCouponPlanPresentVisitedList(getActivity().getApplicationContext(), planlistStr);
        } else {
            PreferenceUtil.setCouponPlanPresentVisitedList(getActivity().getApplicationContext(), planlistStr.substring(0, planlistStr.length() - 1));
        }
    }

    /**
     * Filters the received coupons, sorts both lists newest first and appends the received ones to
     * the bought list, so giftCount marks where the sections meet. When both lists are empty, only
     * noGifts is set and no adapter is bound.
     */
    private void showGiftCouponList(GetGiftCouponListResponse res) {
        if (getActivity() == null || mPresentListView == null) {
            return;
        }

        List<GetGiftCouponListResponse.Coupon> gifts = filterGiftCoupons(res.mMyCouponList);
        List<GetGiftCouponListResponse.Coupon> believeGifts = res.mBuyCouponList;
        if ((gifts == null || gifts.size() == 0) && (believeGifts == null || believeGifts.size() == 0)) {
            noGifts = true;
            return;
        } else {
            noGifts = false;
        }
        // Null lists become empty so the sorts and the append below work on either one.
        if (believeGifts == null) {
            believeGifts = new ArrayList<GetGiftCouponListResponse.Coupon>();
        }
        if (gifts == null) {
            gifts = new ArrayList<GetGiftCouponListResponse.Coupon>();
        }

        Collections.sort(believeGifts, new Comparator<GetGiftCouponListResponse.Coupon>() {
            @Override
            public int compare(GetGiftCouponListResponse.Coupon o1, GetGiftCouponListResponse.Coupon o2) {
                Long o1DateTimeMillis = DateUtil.parseDateTimeToMillis(o1.mStartDateTime);
                Long o2DateTimeMillis = DateUtil.parseDateTimeToMillis(o2.mStartDateTime);
                return o2DateTimeMillis.compareTo(o1DateTimeMillis);
            }
        });

        Collections.sort(gifts, new Comparator<GetGiftCouponListResponse.Coupon>() {
            @Override
            public int compare(GetGiftCouponListResponse.Coupon o1, GetGiftCouponListResponse.Coupon o2) {
                Long o1DateTimeMillis = DateUtil.parseDateTimeToMillis(o1.mStartDateTime);
                Long o2DateTimeMillis = DateUtil.parseDateTimeToMillis(o2.mStartDateTime);
                return o2DateTimeMillis.compareTo(o1DateTimeMillis);
            }
        });

        // For example, 2 bought and 3 received entries give giftCount 2 and a five-entry list
        // whose positions 0 and 1 are bought.
        giftCount = believeGifts.size();
        giftCoupons = believeGifts;
        giftCoupons.addAll(gifts);

        // The stored visited ids are read here, before onClickRightButton overwrites them, so the
        // new icons reflect the previous visit.
        Context context = getActivity().getApplicationContext();
        String presentListStr = PreferenceUtil.getCouponPresentVisitedList(context);
        if (!TextUtils.isEmpty(presentListStr)) {
            giftNewIds = Arrays.asList(presentListStr.split(","));
        }
        String buyGiftList = PreferenceUtil.getCouponPlanPresentVisitedList(context);
        if (!TextUtils.isEmpty(buyGiftList)) {
            giftNewNames = Arrays.asList(buyGiftList.split(","));
        }

        final PresentAdapter adapter = new PresentAdapter(getActivity(), giftCoupons);
        // A tap passes the row position, so openGiftSelect can tell the section, along with this
        // response's token.
        mPresentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GetGiftCouponListResponse.Coupon coupon = adapter.getItem(position);
                openGiftSelect(coupon, position, res.mToken);
            }
        });

        mPresentListView.setAdapter(adapter);
    }

    /**
     * Drops entries whose gift code is "0"; entries with null or any other code are kept. A null
     * or empty input is returned itself, not a copy.
     */
    public List filterGiftCoupons(final List coupons) {
        if (coupons == null || coupons.size() == 0) {
            return coupons;
        }

        List filteredList = new ArrayList<GetGiftCouponListResponse.Coupon>();

        for (GetGiftCouponListResponse.Coupon coupon : (List<GetGiftCouponListResponse.Coupon>) coupons) {
            if (!TextUtils.equals(coupon.mGift, "0")) {
                filteredList.add(coupon);
            }
        }

        return filteredList;
    }

    /**
     * A price of "0" with chargeCap set triggers a balance check. If the balance is at or above
     * the stored cap, a warning dialog holding the coupon, message and date is shown instead of
     * the detail. new BigDecimal throws NumberFormatException if the stored cap is not a decimal
     * string. In every other case the detail opens directly with the flag false.
     */
    private void openChargeDetail(GetCouponListResponse.Coupon coupon, String message, String responseDate) {

        if (TextUtils.equals(coupon.price, "0") && coupon.chargeCap) {
            BigDecimal remainedMoney = getBalanceAmount();
            String cap = PreferenceUtil.getUpdateXmlChargeCap(getActivity());
            if (remainedMoney.compareTo(new BigDecimal(cap)) >= 0) {
                // Only one warning stays open: a previous one is dismissed before the new one is
                // shown with this fragment as its target.
                if (chargeWarningDialog != null) {
                    chargeWarningDialog.dismiss();
                }

                Bundle args = new Bundle();
                args.putParcelable("codata", coupon);
                args.putString("message", message);
                args.putString("date", responseDate);

                chargeWarningDialog = new CouponChargeWarningFragment();
                chargeWarningDialog.setArguments(args);
                chargeWarningDialog.setTargetFragment(this, 0);
                chargeWarningDialog.show(getFragmentManager(), null);

                return;
            }
        }

        pushFragmentAnimated(CouponChargeDetailFragment.newInstance(coupon, message, 1,
                null, false, responseDate), true, false);
    }

    /**
     * Reads the same three keys that openChargeDetail puts in the warning dialog's arguments, then
     * opens the detail with the flag set to true.
     */
    public void openChargeDetailFromBundle(Bundle bundle) {
        GetCouponListResponse.Coupon coupon = bundle.getParcelable("codata");
        String message = bundle.getString("message");
        String responseDate = bundle.getString("date");
        pushFragmentAnimated(CouponChargeDetailFragment.newInstance(coupon, message, 1,
                null, true, responseDate), true, false);
    }

    /**
     * Positions below giftCount are bought entries and open target selection. From giftCount on,
     * mIsAuCoupon is true: gift code "1" opens family selection, "2" opens target selection and
     * any other code opens nothing.
     */
    public void openGiftSelect(GetGiftCouponListResponse.Coupon coupon, int position, String token) {
        boolean mIsAuCoupon = false;
        if (position >= 0 && giftCount > position) {
            mIsAuCoupon = false;
        } else {
            mIsAuCoupon = true;
        }


        if (mIsAuCoupon) {
            if (TextUtils.equals(coupon.mGift, "1")) {
                pushFragmentAnimated(CouponGiftSelectFamilyFragment.newInstance(coupon, token, 2, mIsAuCoupon), true, false);
            } else if (TextUtils.equals(coupon.mGift, "2")) {
                pushFragmentAnimated(CouponGiftSelectTargetFragment.newInstance(coupon, token, 2, mIsAuCoupon), true, false);
            }
            return;
        }

        if (mIsAuCoupon == false) {
            pushFragmentAnimated(CouponGiftSelectTargetFragment.newInstance(coupon, token, 2, mIsAuCoupon), true, false);
            return;
        }
    }

    /**
     * Shows or hides the new icon and adjusts the name's left padding to match:
     * coupon_name_padding_left_new while the icon shows, coupon_name_padding_left otherwise. Top,
     * right and bottom padding are kept.
     */
    public void setNewIconVisibility(boolean isShow, ImageView imageView, TextView textView) {

        int paddingBottom = textView.getPaddingBottom();
        int paddingTop = textView.getPaddingTop(); ;
        int paddingRight = textView.getPaddingRight(); ;
        int paddingLeft = getResources().getDimensionPixelSize(R.dimen.coupon_name_padding_left);
        int paddingLeftNew = getResources().getDimensionPixelSize(R.dimen.coupon_name_padding_left_new);

        if (isShow) {
            imageView.setVisibility(View.VISIBLE);
            textView.setPadding(paddingLeftNew, paddingTop, paddingRight, paddingBottom);
        } else {
            imageView.setVisibility(View.GONE);
            textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }
}

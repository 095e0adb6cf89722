/*
 * Lists data gift coupons for the selected line and routes a tapped coupon to the next gift step.
 * onCreateView reads the arguments, binds the views and calls loadCouponList, whose CPS response
 * goes to showCoupons. showCoupons filters and sorts both coupon lists, puts the mBuyCouponList
 * entries first, records presentCount as the boundary, saves the seen IDs and hands the merged
 * list to CouponGiveAdapter. The adapter and onCouponSelected both use presentCount to tell the
 * two sections apart, and the adapter reads the seen lists loaded by saveCouponHistory to decide
 * where the new icon appears. The server token, toPhone and the tapped coupon are kept in fields
 * for the following screens and for onCouponGiftResult.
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
import butterknife.Unbinder;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.common.ContactsUtil;
import com.lanretix.dezilla.common.DateUtil;
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.dialog.HelpDialogFragment;
import com.lanretix.dezilla.http.base.JsoupHelper;
import com.lanretix.dezilla.http.cps.CpsErrorResponse;
import com.lanretix.dezilla.http.cps.CpsResponse;
import com.lanretix.dezilla.http.cps.ExecCouponGiftResponse;
import com.lanretix.dezilla.http.cps.GetGiftCouponListRequest;
import com.lanretix.dezilla.http.cps.GetGiftCouponListResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Implements ErrorFragment.Listener to react to error screen results, and
 * CouponGiftFragment.OnCompleteListener through onCouponGiftResult.
 */
public class CouponGiveFragment extends BaseFragment implements ErrorFragment.Listener, CouponGiftFragment.OnCompleteListener {

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    private Unbinder unbinder;

    @BindView(R.id.coupon_list)
    ListView mListView;
    /**
     * Shown in place of the list when both coupon lists are empty.
     */
    @BindView(R.id.coupon_no_data_layout)
    TextView mNoDataLayout;


    /**
     * Read from the "extraIsSkipSelect" argument; when true, a tap opens CouponGiftFragment
     * directly instead of a target or family selection screen.
     */
    private boolean skipSelect = false;
    /**
     * Token from the coupon list response, passed to every following gift screen.
     */
    private String serverToken;

    /**
     * Coupon IDs saved on the previous visit, split on commas. It stays null when the stored
     * string is empty, and the adapter then marks every second-section coupon as new.
     */
    private List seenCouponIds;
    /**
     * Plan IDs saved on the previous visit for coupons that had no coupon ID. A null value means
     * the same all-new state for first-section rows.
     */
    private List seenCouponNames;

    /**
     * The coupon tapped last, used by onCouponGiftResult to build the confirmation screen.
     */
    private GetGiftCouponListResponse.Coupon selectedCoupon;
    /**
     * Recipient number from the "extraToPhone" argument; it is empty when the argument is absent.
     */
    private String toPhone;
    /**
     * Number of mBuyCouponList entries at the head of the merged list. Positions 0 to
     * presentCount-1 belong to that section and the rest come from mMyCouponList.
     */
    private int presentCount;
    private String phoneNumber;
    /**
     * Created and shown by onPrepare and dismissed by onSecondaryInit; null until onPrepare runs.
     */
    private HelpDialogFragment helpDialog = null;

    /**
     * These bundle keys must match the ones onCreateView reads.
     */
    public static CouponGiveFragment newInstance(boolean skipSelect, String toPhone) {
        CouponGiveFragment fragment = new CouponGiveFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("extraIsSkipSelect", skipSelect);
        bundle.putString("extraToPhone", toPhone);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Sends the gift coupon list request and dispatches on the response type. The loading state is
     * set before the request and cleared first in the callback, whatever the outcome.
     */
    private void loadCouponList() {
        if (getActivity() == null) {
            return;
        }

        setLoadingState(true);

        final String lineHash = PreferenceUtil.getSelectedLineHash(getActivity());

        // Looks up the number of the line whose hash is stored as selected and strips its hyphens,
        // so "12-34" becomes "1234". The value stays null when there is no main response.
        phoneNumber = getMainResponse() != null ? getMainResponse().getLineByHash(lineHash) : null;
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = phoneNumber.replace("-", "");
        }

        final GetGiftCouponListRequest request = new GetGiftCouponListRequest();
        JsoupHelper.getInstance().sendCpsRequest(getActivity(), request, new JsoupHelper.Listener3() {
            @Override
            public void onResult(final CpsResponse response) {
                // ローディング表示を終了
                setLoadingState(false);
                // Only a successful GetGiftCouponListResponse is listed. A CpsErrorResponse is
                // shown under the "getGiftCouponListErrs" key, and anything else, null included,
                // falls to the generic result screen.
                if (response != null && response instanceof GetGiftCouponListResponse && response.isSuccess()) {
                    // 上手くいったのでクーポンを表示する
                    showCoupons((GetGiftCouponListResponse) response);
                } else if (response instanceof CpsErrorResponse) {
                    // エラーが返されたのでエラーを表示する
                    showCpsError((CpsErrorResponse) response, null, CouponGiveFragment.this, "getGiftCouponListErrs");
                } else {
                    // 全然ダメっぽいのでエラー画面にする
                    showResultScreen(2, 2, null, CouponGiveFragment.this);
                }
            }
        });
    }

    /**
     * Returns early if the activity or the bound list is gone, as when the response arrives after
     * onDestroyView has unbound the views.
     */
    private void showCoupons(GetGiftCouponListResponse response) {
        if (getActivity() == null || mListView == null) {
            return;
        }
        List<GetGiftCouponListResponse.Coupon> notPresentList = response.mMyCouponList;
        // filterCoupons drops gift type "0" only on the mMyCouponList side. The mBuyCouponList
        // side keeps every entry, and an absent list becomes an empty one.
        notPresentList = filterCoupons(notPresentList);
        List<GetGiftCouponListResponse.Coupon> presentList = response.mBuyCouponList != null ? response.mBuyCouponList : new ArrayList<>();
        // The list is shown when either side has an entry; otherwise the no-data text replaces it.
        if ((notPresentList != null && notPresentList.size() != 0) || (presentList != null && presentList.size() != 0)) {
            mListView.setVisibility(View.VISIBLE);
            mNoDataLayout.setVisibility(View.GONE);
            serverToken = response.mToken;
            // Captured before the merge, so it counts only the mBuyCouponList entries.
            presentCount = presentList.size();
            // Both comparators order by start time, newest first. For start times 1000 and 2000,
            // comparing (1000, 2000) returns a positive value, so 2000 is placed first.
            Collections.sort(presentList, (coupon1, coupon2) -> {
                Long target1 = DateUtil.parseDateTimeToMillis(coupon1.mStartDateTime);
                Long target2 = DateUtil.parseDateTimeToMillis(coupon2.mStartDateTime);
                return target2.compareTo(target1);
            });
            Collections.sort(notPresentList, (coupon1, coupon2) -> {
                Long target1 = DateUtil.parseDateTimeToMillis(coupon1.mStartDateTime);
                Long target2 = DateUtil.parseDateTimeToMillis(coupon2.mStartDateTime);
                return target2.compareTo(target1);
            });

            // Appends the mMyCouponList entries after the sorted mBuyCouponList ones. When
            // mBuyCouponList was non-null, this changes the response's own list.
            presentList.addAll(notPresentList);

            // Reads the previous seen lists before overwriting them, so the adapter compares
            // against the last visit, not this one.
            saveCouponHistory(presentList);
            final CouponGiveAdapter adapter = new CouponGiveAdapter(getActivity(), presentList);
            // The listener maps a position to the adapter item, and onCouponSelected uses the same
            // position to decide the section.
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onCouponSelected(adapter.getItem(position), position);
                }
            });

            mListView.setAdapter(adapter);
        } else {
            mListView.setVisibility(View.GONE);
            mNoDataLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the previous visit's values into seenCouponIds and seenCouponNames, then saves this
     * visit's values. Each coupon with a coupon ID adds that ID to the ID list; each coupon
     * without one adds its plan ID to the name list. For IDs "7" and "9" plus one coupon with plan
     * "P1" and no ID, the builders hold "7,9," and "P1,", and "7,9" and "P1" are stored.
     */
    private void saveCouponHistory(List<GetGiftCouponListResponse.Coupon> couponList) {
        // 前回取得したクーポンIDリストを保持
        final String couponIdList = PreferenceUtil.getCouponPresentVisitedList(getActivity()
                .getApplicationContext());
        if (!TextUtils.isEmpty(couponIdList)) {
            seenCouponIds = Arrays.asList(couponIdList.split(","));
        }
        // 前回取得したクーポン名リストを保持
        final String couponNameList = PreferenceUtil.getCouponPlanPresentVisitedList(getActivity()
                .getApplicationContext());
        if (!TextUtils.isEmpty(couponNameList)) {
            seenCouponNames = Arrays.asList(couponNameList.split(","));
        }
        final StringBuilder couponIdListBuilder = new StringBuilder();
        final StringBuilder couponNameListBuilder = new StringBuilder();

        for (GetGiftCouponListResponse.Coupon coupon :
                couponList) {
            if (!TextUtils.isEmpty(coupon.mCouponId)) {
                couponIdListBuilder.append(coupon.mCouponId);
                couponIdListBuilder.append(",");
            } else {
                couponNameListBuilder.append(coupon.mCouponPlanId);
                couponNameListBuilder.append(",");
            }
        }
        // The trailing comma is cut off before saving. An empty result is saved as is, and the
        // next visit then leaves the matching seen list unset.
        final String newCouponIdList = couponIdListBuilder.toString();
        final String newCouponNameList = couponNameListBuilder.toString();

        // 次回のnewアイコン表示用クーポンIDを保存
        if (TextUtils.isEmpty(newCouponIdList)) {
            PreferenceUtil.setCouponPresentVisitedList(getActivity()
                    .getApplicationContext(), newCouponIdList);
        } else {
            PreferenceUtil.setCouponPresentVisitedList(getActivity()
                    .getApplicationContext(), newCouponIdList.substring(0, newCouponIdList.length() - 1));
        }
        // 次回のnewアイコン表示用クーポン名を保存
        if (TextUtils.isEmpty(newCouponNameList)) {
            PreferenceUtil.setCouponPlanPresentVisitedList(getActivity()
                    .getApplicationContext(), newCouponNameList);
        } else {
            PreferenceUtil.setCouponPlanPresentVisitedList(getActivity()
                    .getApplicationContext(), newCouponNameList.substring(0, newCouponNameList.length() - 1));
        }

    }

    @Override
    protected void onPrepare() {
        // Shows the help text for this screen under the screen's own title.
        helpDialog = HelpDialogFragment.newInstance(getTitleRes(), R.string.help_data_gift_coupon);
        helpDialog.show(getFragmentManager(), null);
    }

    @Override
    protected void onSecondaryInit() {
        if (helpDialog != null) {
            // dismissAllowingStateLoss avoids the exception a plain dismiss throws once the
            // fragment state has been saved.
            helpDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Returns a new list without the coupons whose mGift is "0". A null or empty input is returned
     * unchanged, so the result can be null.
     */
    public List filterCoupons(List<GetGiftCouponListResponse.Coupon> coupons) {
        if (coupons != null && coupons.size() != 0) {
            List<GetGiftCouponListResponse.Coupon> filterCoupons = new ArrayList<>();
            for (GetGiftCouponListResponse.Coupon coupon :
                    coupons) {
                // Exclude coupons whose gift type is "0"
                if (!TextUtils.equals(coupon.mGift, "0")) {
                    filterCoupons.add(coupon);
                }
            }
            return filterCoupons;
        }

        return coupons;
    }

    // クーポン一覧タップ
    public void onCouponSelected(GetGiftCouponListResponse.Coupon coupon, int id) {
        // 選択されたクーポンを保持しておく
        selectedCoupon = coupon;

        // skipTarget is true for taps outside the first presentCount rows, which is the
        // mMyCouponList section. With presentCount 2, position 1 gives false and position 3 gives
        // true.
        final boolean skipTarget;
        if (id < 0 || presentCount <= id) {
            skipTarget = true;
        } else {
            skipTarget = false;
        }

        // With skipSelect set, the gift screen opens at once with the given toPhone and this
        // fragment as its target. This fragment implements CouponGiftFragment.OnCompleteListener
        // through onCouponGiftResult.
        if (skipSelect) {
            CouponGiftFragment fragment = CouponGiftFragment.newInstance(coupon, toPhone, serverToken, 1, skipTarget, "");
            fragment.setTargetFragment(this, 0);
            pushFragmentAnimated(fragment, true, false);
            return;
        }

        // First-section rows always go to target selection. Other rows branch on mGift: "1" opens
        // family selection, "2" opens target selection, and any other value opens nothing.
        if (!skipTarget) {
            CouponGiftSelectTargetFragment couponSelectGivePhoneFragment = CouponGiftSelectTargetFragment.newInstance(coupon, serverToken, 1, skipTarget);
            pushFragmentAnimated(couponSelectGivePhoneFragment, true, false);
        } else if (TextUtils.equals(coupon.mGift, "1")) {
            // 家族を選択する
            CouponGiftSelectFamilyFragment couponSelectFamilyFragment = CouponGiftSelectFamilyFragment.newInstance(coupon, serverToken, 1, skipTarget);
            pushFragmentAnimated(couponSelectFamilyFragment, true, false);
        } else if (TextUtils.equals(coupon.mGift, "2")) {
            CouponGiftSelectTargetFragment couponSelectGivePhoneFragment = CouponGiftSelectTargetFragment.newInstance(coupon, serverToken, 1, skipTarget);
            pushFragmentAnimated(couponSelectGivePhoneFragment, true, false);
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.data_coupon_gift_title;
    }

    @Override
    public void onErrorAction(int requestCode, int resultCode, Bundle arguments) {
        // Result code 3 returns to the home screen and 2 finishes the activity; other codes are
        // ignored.
        if (resultCode == 3) {
            showHome();
        } else if (resultCode == 2) {
            getActivity().finish();
        }
    }

    @Override
    protected boolean isToolbarVisible() {
        return true;
    }

    @Override
    protected boolean isCartVisible() {
        return true;
    }

    @Override
    protected boolean isDrawerEnabled() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Logs the "dataPresentGift" analytics event once the activity has been created.
        FirebaseAnalyticsUtil.logEvent("dataPresentGift", getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.debug("CouponGiveFragment", "onCreateView: savedInstanceState=" + savedInstanceState);
        // Without a container, no view is inflated and no request is sent.
        if (container == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_coupon_give, container, false);
        // The arguments are read before loadCouponList so that skipSelect and toPhone are set for
        // later taps. Binding comes before the request because showCoupons uses the bound views.
        if (getArguments() != null) {
            skipSelect = getArguments().getBoolean("extraIsSkipSelect", false);
            toPhone = getArguments().getString("extraToPhone", "");
        }
        unbinder = ButterKnife.bind(this, view);

        loadCouponList();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets the view fields to null, which is what the null check in showCoupons
        // relies on to ignore late responses.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onCouponGiftResult(CpsResponse response, String referNo, boolean isChange, final String checkCouponId) {
        LogUtil.debug("CouponGiveFragment", "onCompleteListener: response=" + response);
        // A count of 302 is handled as a redirect. setArgumentValue receives
        // response.getSubject2() with a listener that either shows the gift error screen or pops
        // to the main screen and opens the confirmation. Both callbacks do nothing when the
        // activity is gone or finishing.
        if (response != null && response.getCount() == 302) {
            // リダイレクトなのでリダイレクト先にアクセスする
            final WebViewFragment.WebViewCouponGiftListener listener = new WebViewFragment.WebViewCouponGiftListener() {
                @Override
                public void onCouponGiftFailed() {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        // エラー画面を表示する
                        setDrawerLocked(false);
                        showOptionScreen(5, 3, null, CouponGiveFragment.this, getString(R.string.error_title_coupon_gift), null, false);
                    }
                }

                @Override
                public void onCouponGiftSucceeded() {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        GetGiftCouponListResponse.Coupon coupon = selectedCoupon;
                        ((MainActivity) getActivity()).popToMain();
                        ((MainActivity) getActivity()).showFragmentNoAnim(CouponConfirmGiftFragment.newInstance(coupon, toPhone, referNo, checkCouponId, isChange), true, false);
                    }
                }
            };

            setArgumentValue(response.getSubject2(), listener);
        } else if (response != null && (response.resultCode == 603 || response.resultCode == 604)) {
            String errorMsg = ((CpsErrorResponse) response).errorMessageCps;
            ErrorFragment fragment = ErrorFragment.newMessageInstance(8, 3, new Bundle(), "", errorMsg, false);
            fragment.setTargetFragment(this, 0);
            ((MainActivity) getActivity()).showFragmentNoAnim(fragment, true, false);
            FirebaseAnalyticsUtil.logEvent("dataPresentGiftError", getActivity());

        } else if (response != null && response instanceof CpsErrorResponse) {
            // エラーだったのでエラーを表示する
            showCpsError((CpsErrorResponse) response, null, CouponGiveFragment.this, "execCouponGiftErrs");
        } else if (response != null && response instanceof ExecCouponGiftResponse) {
            // A plain ExecCouponGiftResponse opens the confirmation for selectedCoupon without
            // first popping back to the main screen.
            GetGiftCouponListResponse.Coupon coupon = selectedCoupon;
            ((MainActivity) getActivity()).showFragmentNoAnim(CouponConfirmGiftFragment.newInstance(coupon, toPhone, referNo, checkCouponId, isChange), true, false);
        } else {
            // 全然ダメっぽいのでエラー画面にする
            showResultScreen(2, 2, null, CouponGiveFragment.this);
        }
    }

    /**
     * Adapter for the merged list. Each branch sets visibility and text explicitly because rows
     * are recycled and would otherwise keep the previous row's state.
     */
    public class CouponGiveAdapter extends ArrayAdapter<GetGiftCouponListResponse.Coupon> {
        public CouponGiveAdapter(Context context, List<GetGiftCouponListResponse.Coupon> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when none is recycled, and caches its child lookups in a
            // ViewHolder stored as the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.include_give_coupon_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Section headers: with presentCount 2 and five rows, position 0 gets the buy-present
            // header and position 2 gets the present header. With presentCount 0, only position 0
            // gets the present header.
            if (presentCount != 0) {
                if (position == 0) {
                    holder.subTitle.setVisibility(View.VISIBLE);
                    holder.subTitle.setText(R.string.coupon_give_sub_title_buy_present);
                } else if (position == presentCount && position != getCount()) {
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
            holder.subTitle.setOnClickListener(null);

            // Get the data item for this position
            GetGiftCouponListResponse.Coupon coupon = getItem(position);
            // Populate the data into the template view using the data object
            holder.name.setText(coupon.mCouponName);
            // First-section rows use the present price label and the rest use the charge label. An
            // empty price shows "0"; otherwise the price must be a decimal integer, since
            // Integer.valueOf parses it, and it is printed with grouping, so "1500" becomes
            // "1,500".
            if (position >= 0 && presentCount > position) {
                if (TextUtils.isEmpty(coupon.mPrice)) {
                    holder.price.setText(getString(R.string.coupon_gift_present_price) + "0" + getString(R.string.coupon_gift_charge_price_yen));
                } else {
                    holder.price.setText(getString(R.string.coupon_gift_present_price) + String.format("%,d", Integer.valueOf(coupon.mPrice)) + getString(R.string.coupon_gift_charge_price_yen));
                }
            } else {
                if (TextUtils.isEmpty(coupon.mPrice)) {
                    holder.price.setText(getString(R.string.coupon_gift_charge_price) + "0" + getString(R.string.coupon_gift_charge_price_yen));
                } else {
                    holder.price.setText(getString(R.string.coupon_gift_charge_price) + String.format("%,d", Integer.valueOf(coupon.mPrice)) + getString(R.string.coupon_gift_charge_price_yen));
                }
            }


            // Capacity, end date and period are shown as received, with label and unit text added
            // around them.
            holder.capacity.setText(getString(R.string.coupon_gift_charge_capacity) + coupon.mCapacity + getString(R.string.coupon_gift_charge_capacity_gb));
            holder.date.setText(getString(R.string.coupon_gift_charge_date) + coupon.mEndDateTime);
            holder.period.setText(getString(R.string.coupon_gift_charge_period) + coupon.mPeriod + "日");
            // The gift text depends on both the section and mGift: "1", "2" or any other value
            // selects one of three strings per section.
            if (position >= 0 && presentCount > position) {
                if (TextUtils.equals(coupon.mGift, "1")) {
                    holder.presentText.setText(getString(R.string.coupon_gift_gift_present_1));
                } else if (TextUtils.equals(coupon.mGift, "2")) {
                    holder.presentText.setText(getString(R.string.coupon_gift_gift_present_2));
                } else {
                    holder.presentText.setText(getString(R.string.coupon_gift_gift_present_0));
                }
            } else {
                if (TextUtils.equals(coupon.mGift, "1")) {
                    holder.presentText.setText(getString(R.string.coupon_gift_charge_present_1));
                } else if (TextUtils.equals(coupon.mGift, "2")) {
                    holder.presentText.setText(getString(R.string.coupon_gift_charge_present_2));
                } else {
                    holder.presentText.setText(getString(R.string.coupon_gift_charge_present_0));
                }
            }

            // First-section rows always show "au" as sender. Other rows show "au" when there is no
            // number, otherwise the contact name for mFromPhoneNo, or the formatted number when no
            // contact matches.
            if (position >= 0 && presentCount > position) {
                holder.fromText.setText(getString(R.string.coupon_gift_charge_from) + "au");
            } else {
                if (TextUtils.isEmpty(coupon.mFromPhoneNo)) {
                    holder.fromText.setText(getString(R.string.coupon_gift_charge_from) + "au");
                } else {
                    String name = ContactsUtil.getDisplayNameByNumber(getActivity(), coupon.mFromPhoneNo);
                    if (TextUtils.isEmpty(name)) {
                        holder.fromText.setText(getString(R.string.coupon_gift_charge_from) + ContactsUtil.formatPhoneNumber(coupon.mFromPhoneNo));
                    } else {
                        holder.fromText.setText(getString(R.string.coupon_gift_charge_from) + name);
                    }
                }
            }

            // A pay timing of "1" shows the LTE-only note; any other value hides it.
            if (TextUtils.equals(coupon.mPayTiming, "1")) {
                holder.payTimingText.setText(getString(R.string.coupon_gift_lte_only_available));
                holder.payTimingText.setVisibility(View.VISIBLE);
            } else {
                holder.payTimingText.setVisibility(View.GONE);
            }

            long endDateTime = DateUtil.parseDateTimeToMillis(coupon.mEndDateTime);
            long nowTime = System.currentTimeMillis();
            // Padding is read before and restored after the background change, because a
            // background drawable with its own padding replaces the view's padding.
            int paddingBottom = holder.bottomLayout.getPaddingBottom();
            int paddingTop = holder.bottomLayout.getPaddingTop();
            int paddingRight = holder.bottomLayout.getPaddingRight();
            int paddingLeft = holder.bottomLayout.getPaddingLeft();
            LogUtil.debug("TimeCheck", "mCouponName" + coupon.mCouponName + " : endDateTime = " + endDateTime + " : nowTime = " + nowTime);
            // 259200000 ms is 3 × 24 × 3600 × 1000, three days. An end time already passed gives
            // coupon_bottom_2, one two days ahead gives coupon_bottom_1, and one more than three
            // days ahead gives coupon_bottom_3.
            if (nowTime >= endDateTime) { // 期限切れ
                holder.bottomLayout.setBackgroundResource(R.drawable.coupon_bottom_2_background);
            } else if (nowTime + 259200000L >= endDateTime) { // 残り0〜3日
                holder.bottomLayout.setBackgroundResource(R.drawable.coupon_bottom_1_background);
            } else {
                holder.bottomLayout.setBackgroundResource(R.drawable.coupon_bottom_3_background);
            }
            holder.bottomLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            int paddingBottomName = holder.name.getPaddingBottom();
            int paddingTopName = holder.name.getPaddingTop();
            int paddingRightName = holder.name.getPaddingRight();
            // The left padding starts at the plain dimension and switches to the wider one
            // whenever the new icon is shown.
            int paddingLeftName = getResources().getDimensionPixelSize(R.dimen.coupon_name_padding_left);

            // First-section rows match mCouponPlanId against seenCouponNames; other rows match
            // mCouponId against seenCouponIds. A null seen list, or no match, shows the new icon.
            if (position >= 0 && presentCount > position) {
                if (seenCouponNames == null) {
                    holder.newIcon.setVisibility(View.VISIBLE);
                    paddingLeftName = getResources().getDimensionPixelSize(R.dimen.coupon_name_padding_left_new);
                    holder.name.setPadding(paddingLeftName, paddingTopName, paddingRightName, paddingBottomName);
                    return convertView;
                }
                // The first match hides the icon, restores the default name padding and returns.
                for (Object seenName : seenCouponNames) {
                    if (TextUtils.equals((String) seenName, coupon.mCouponPlanId)) {
                        holder.newIcon.setVisibility(View.GONE);
                        holder.name.setPadding(paddingLeftName, paddingTopName, paddingRightName, paddingBottomName);
                        return convertView;
                    }
                }  // New !
                holder.newIcon.setVisibility(View.VISIBLE);
                paddingLeftName = getResources().getDimensionPixelSize(R.dimen.coupon_name_padding_left_new);
                holder.name.setPadding(paddingLeftName, paddingTopName, paddingRightName, paddingBottomName);
                return convertView;

            } else {
                if (seenCouponIds == null) {
                    holder.newIcon.setVisibility(View.VISIBLE);
                    paddingLeftName = getResources().getDimensionPixelSize(R.dimen.coupon_name_padding_left_new);
                    holder.name.setPadding(paddingLeftName, paddingTopName, paddingRightName, paddingBottomName);
                    return convertView;
                }
                for (Object seenId : seenCouponIds) {
                    if (TextUtils.equals((String) seenId, coupon.mCouponId)) {
                        holder.newIcon.setVisibility(View.GONE);
                        holder.name.setPadding(paddingLeftName, paddingTopName, paddingRightName, paddingBottomName);
                        return convertView;
                    }
                }  // New !
                holder.newIcon.setVisibility(View.VISIBLE);
                paddingLeftName = getResources().getDimensionPixelSize(R.dimen.coupon_name_padding_left_new);
                holder.name.setPadding(paddingLeftName, paddingTopName, paddingRightName, paddingBottomName);
                return convertView;
            }
        }

        /**
         * Holds a row's child views so that recycled rows skip repeated findViewById calls.
         */
        class ViewHolder {
            TextView name;
            TextView capacity;
            TextView price;
            TextView date;
            TextView period;
            TextView presentText;
            TextView fromText;
            TextView subTitle;
            LinearLayout bottomLayout;
            ImageView newIcon;
            TextView payTimingText;

            public ViewHolder(View convertView) {
                name = (TextView) convertView.findViewById(R.id.give_coupon_item_name);
                capacity = (TextView) convertView.findViewById(R.id.give_coupon_item_capacity);
                price = (TextView) convertView.findViewById(R.id.give_coupon_item_price);
                date = (TextView) convertView.findViewById(R.id.give_coupon_item_date);
                period = (TextView) convertView.findViewById(R.id.give_coupon_item_period);
                presentText = (TextView) convertView.findViewById(R.id.give_coupon_item_present);
                fromText = (TextView) convertView.findViewById(R.id.give_coupon_item_from);
                subTitle = (TextView) convertView.findViewById(R.id.coupon_sub_title);
                bottomLayout = (LinearLayout) convertView.findViewById(R.id.give_coupon_bttom_layout);
                newIcon = (ImageView) convertView.findViewById(R.id.give_coupon_new_icon);
                payTimingText = (TextView) convertView.findViewById(R.id.give_coupon_item_pay_timing);
            }
        }
    }
}

/*
 * Shows the coupon list for the selected line and lets the user pick a coupon to charge. Loading
 * runs as a chain. loadCouponList requests the list, and on success its callback hands the result
 * to loadGiftMessages. loadGiftMessages requests gift messages repeatedly, merging and saving each
 * non-empty batch, until an empty batch arrives; it then prunes messages for coupons no longer
 * listed and calls showCouponList. showCouponList sorts the coupons, records their ids and
 * installs the adapter, whose rows compare against the ids saved on the previous visit to mark
 * coupons as new. A row tap goes through selectCoupon, which opens the detail screen either
 * directly or after a warning dialog.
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
import com.lanretix.dezilla.common.NetworkUtils;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.dialog.CouponChargeWarningFragment;
import com.lanretix.dezilla.dialog.HelpDialogFragment;
import com.lanretix.dezilla.dialog.InfoDetailDialogFragment;
import com.lanretix.dezilla.http.base.JsoupHelper;
import com.lanretix.dezilla.http.cps.CpsErrorResponse;
import com.lanretix.dezilla.http.cps.CpsResponse;
import com.lanretix.dezilla.http.cps.ExecuteGameCouponResponse;
import com.lanretix.dezilla.http.cps.GetCouponGiftMessageRequest;
import com.lanretix.dezilla.http.cps.GetCouponGiftMessageResponse;
import com.lanretix.dezilla.http.cps.GetCouponListRequest;
import com.lanretix.dezilla.http.cps.GetCouponListResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * As ErrorFragment.Listener it receives the actions of the result screens opened with this
 * fragment as listener. As the info-detail cancel listener it reloads the whole list.
 */
public class CouponChargeFragment extends BaseFragment implements ErrorFragment.Listener,
        InfoDetailDialogFragment.OnCancelListener {
    private static final String TAG = "CouponChargeFragment";
    private static final String EXTRA_KEY_GAME_COUPON_RESPONSE = "extra_key_game_coupon_response";
    private static final String KEY_DATE = "date";
    @BindView(R.id.title_area)
    View mSubTitleView;
    @BindView(R.id.coupon_list)
    ListView mListView;
    @BindView(R.id.coupon_no_data_layout)
    TextView mNoDataLayout;
    /**
     * Replaced on every showCouponList call; the row click listener reads tapped items from it.
     */
    CouponChargeAdapter adapter = null;
    /**
     * Set true when loadCouponList sends its request and cleared when the chain ends in display or
     * error. The offline branch of loadCouponList returns before setting it.
     */
    private boolean loading = false;
    private Unbinder unbinder;
    /**
     * Maps a coupon id to a CouponMessageInfo, as the cast in the row click shows. It starts from
     * the preference copy and is merged with each server batch. Null or empty means no messages,
     * and a tap then passes a null message.
     */
    private Map giftMessages = null;
    private HelpDialogFragment helpDialog = null;
    /**
     * Only one warning dialog is tracked; selectCoupon dismisses the old one before creating
     * another.
     */
    private CouponChargeWarningFragment warningFragment;
    /**
     * Read from the arguments in showCouponList. When non-null, the list shows only that coupon,
     * and it is forwarded to the detail screen on selection.
     */
    private ExecuteGameCouponResponse gameCouponResponse;
    /**
     * Ids stored on the previous visit, read before saveCouponIds overwrites the preference. It
     * stays null when nothing was stored, and the adapter then marks every row as new.
     */
    private List seenCouponIds;

    @Override
    protected int getTitleRes() {
        return R.string.data_coupon_charge_title;
    }

    @Override
    protected boolean isHeaderHidden() {
        // Any open warning dialog is dismissed whenever the base class asks this, while the answer
        // itself still comes from the superclass.
        if (this.warningFragment != null) {
            this.warningFragment.dismissAllowingStateLoss();
        }

        return super.isHeaderHidden();
    }

    @Override
    protected boolean isCartVisible() {
        return true;
    }

    @Override
    protected boolean isToolbarVisible() {
        return isVisible();
    }

    @Override
    protected void onPrepare() {
        // Kept in helpDialog so onSecondaryInit can dismiss it later.
        HelpDialogFragment dialog = HelpDialogFragment.newInstance(getTitleRes(), R.string.help_data_charge_coupon);
        this.helpDialog = dialog;
        dialog.show(getFragmentManager(), null);
    }

    @Override
    protected void onSecondaryInit() {
        // dismissAllowingStateLoss does not throw when the fragment state has already been saved,
        // unlike dismiss.
        if (this.helpDialog != null) {
            this.helpDialog.dismissAllowingStateLoss();
        }

        if (this.warningFragment != null) {
            this.warningFragment.dismissAllowingStateLoss();
        }
    }

    @Override
    protected boolean allowsSwipeBack() {
        // While a request chain is running, the answer is forced to true instead of the
        // superclass's.
        if (this.loading) {
            return true;
        }

        return super.allowsSwipeBack();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FirebaseAnalyticsUtil.logEvent("dataPresentCharge", getActivity());
    }

    public void onClickCancel() {
        showHome();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.debug(TAG, "onCreateView: savedInstanceState=" + savedInstanceState);
        // Without a container nothing is inflated and no load starts.
        if (container == null) {
            return null;
        }

        View rootView = inflater.inflate(R.layout.fragment_coupon_charge, container, false);
        this.unbinder = ButterKnife.bind(this, rootView);

        // A fresh load starts every time a view is created, so the list is always refetched rather
        // than restored.
        loadCouponList();

        return rootView;
    }

    /**
     * The response travels as a parcelable argument and is read back in showCouponList. A null
     * response gives the normal full list.
     */
    public static CouponChargeFragment newInstance(ExecuteGameCouponResponse gameCouponResponse) {
        CouponChargeFragment couponChargeFragment = new CouponChargeFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_KEY_GAME_COUPON_RESPONSE, gameCouponResponse);
        couponChargeFragment.setArguments(bundle);
        return couponChargeFragment;
    }

    private void loadGiftMessages(final GetCouponListResponse getCouponListResponse) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Reloaded on every pass, so giftMessages starts from the saved map, which already holds
        // the batches merged and saved by earlier passes of this chain.
        giftMessages = PreferenceUtil.getCouponGiftMessageList(getActivity().getApplicationContext());
        // Offline here ends the chain, so both the flag and the loading state are cleared.
        if (!NetworkUtils.isConnected(getActivity())) {
            showResultScreen(1, 1, new Bundle(), this);
            loading = false;
            setLoadingState(false);
            return;
        }

        GetCouponGiftMessageRequest request = new GetCouponGiftMessageRequest();
        JsoupHelper.getInstance().sendCpsRequest(getActivity(), request, new JsoupHelper.Listener3() {
            @Override
            public void onResult(CpsResponse result) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    // 画面が破棄済みの場合は何もしない
                    return;
                }

                if (result instanceof GetCouponGiftMessageResponse) {
                    GetCouponGiftMessageResponse response = (GetCouponGiftMessageResponse) result;
                    // An empty batch ends the loop: stale messages are pruned, the map is
                    // persisted and the list is shown. The value of the response's getLink() is
                    // what travels on as date.
                    if (response.mCouponMessages == null || response.mCouponMessages.isEmpty()) {
                        removeOldMessages(getCouponListResponse);
                        PreferenceUtil.setCouponGiftMessageList(getActivity().getApplicationContext(), giftMessages);
                        showCouponList(getCouponListResponse, result.getLink());
                    } else {
                        // In a merge, a later batch overwrites an entry with the same coupon id.
                        // The map is persisted before recursing so the next pass's preference read
                        // already contains it.
                        if (giftMessages == null) {
                            giftMessages = response.mCouponMessages;
                        } else {
                            giftMessages.putAll(response.mCouponMessages);
                        }
                        PreferenceUtil.setCouponGiftMessageList(getActivity().getApplicationContext(), giftMessages);
                        // Recursing sends another request. loading must stay true, so this branch
                        // returns before it is cleared.
                        loadGiftMessages(getCouponListResponse);
                        return;
                    }
                } else {
                    // Server errors go to the CPS error screen under their own key, and any other
                    // result goes to the generic result screen.
                    if (result instanceof CpsErrorResponse) {
                        showCpsError((CpsErrorResponse) result, null, CouponChargeFragment.this, "getCouponGiftMessageErrs");
                    } else {
                        showResultScreen(2, 3, null, CouponChargeFragment.this);
                    }
                }

                loading = false;

                setLoadingState(false);
            }
        });
    }

    private void loadCouponList() {
        if (getActivity() == null) {
            return;
        }

        // The offline screen is shown before the loading flag and state are set, so neither needs
        // clearing.
        if (!NetworkUtils.isConnected(getActivity())) {
            showResultScreen(1, 1, new Bundle(), this);
            return;
        }

        setLoadingState(true);
        this.loading = true;

        // The preference holds a hash of the selected line, and the main response maps it to a
        // number with hyphens removed (for example "12-34" becomes "1234"). With no main response
        // or no match, the request gets null or an empty value as is.
        String mobileNumber = PreferenceUtil.getSelectedLineHash(getActivity());
        String currentNumber = getMainResponse() != null ? getMainResponse().getLineByHash(mobileNumber) : null;
        currentNumber = !TextUtils.isEmpty(currentNumber) ? currentNumber.replace("-", "") : currentNumber;

        GetCouponListRequest request = new GetCouponListRequest(currentNumber);
        JsoupHelper.getInstance().sendCpsRequest(getActivity(), request, new JsoupHelper.Listener3() {
            @Override
            public void onResult(CpsResponse result) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    // 画面が破棄済みの場合は何もしない
                    return;
                }

                // Only a successful list response continues. loading stays true here because
                // loadGiftMessages clears it when the chain ends.
                if (result != null && result instanceof GetCouponListResponse && result.isSuccess()) {
                    loadGiftMessages((GetCouponListResponse) result);
                } else {
                    if (result instanceof CpsErrorResponse) {
                        showCpsError((CpsErrorResponse) result, null, CouponChargeFragment.this, "getCouponListErrs");
                    } else {
                        showResultScreen(2, 3, null, CouponChargeFragment.this);
                    }

                    loading = false;

                    setLoadingState(false);
                }
            }
        });
    }

    private void showCouponList(GetCouponListResponse getCouponListResponse, String date) {
        // mListView is null once the view has been unbound, so a late callback stops here.
        if (getActivity() == null || mListView == null) {
            return;
        }

        if (getArguments() != null) {
            gameCouponResponse = getArguments().getParcelable(EXTRA_KEY_GAME_COUPON_RESPONSE);
        }

        List<GetCouponListResponse.Coupon> allCoupons;
        // ゲームクーポンが指定されている場合はそのクーポンのみ表示する
        if (gameCouponResponse != null) {
            allCoupons = new ArrayList<>();
            GetCouponListResponse.Coupon gameCoupon = null;
            if (getCouponListResponse != null) {
                // The full coupon from the list is preferred. If the list is null or lacks the id,
                // a coupon is built from the game response itself, so exactly one row is shown.
                // This branch does not change the visibility of the list or the no-data view.
                gameCoupon = getCouponListResponse.findCouponById(gameCouponResponse.couponId);
            }

            if (gameCoupon == null) {
                gameCoupon = gameCouponResponse.toCoupon();
            }

            allCoupons.add(gameCoupon);
        } else {
            // With neither gift nor au coupons, the no-data view replaces the list and no ids are
            // saved.
            if (getCouponListResponse == null || (!getCouponListResponse.hasGiftCoupons() && !getCouponListResponse.hasAuCoupons())) {
                mListView.setVisibility(View.GONE);
                mNoDataLayout.setVisibility(View.VISIBLE);
                return;
            }

            mListView.setVisibility(View.VISIBLE);
            mNoDataLayout.setVisibility(View.GONE);

            // Gift coupons come first, then au coupons are appended. When gift coupons exist,
            // allCoupons is the response's own giftCoupons list object.
            allCoupons = getCouponListResponse.giftCoupons;
            if (allCoupons == null) {
                allCoupons = getCouponListResponse.auCoupons;
            } else if (getCouponListResponse.auCoupons != null) {
                allCoupons.addAll(getCouponListResponse.auCoupons);
            }
        }

        // Sorts newest start first. For example, coupons starting at 10:00 and 12:00 are ordered
        // 12:00, then 10:00, because the second time is compared to the first.
        Collections.sort(allCoupons, new Comparator<GetCouponListResponse.Coupon>() {
            @Override
            public int compare(GetCouponListResponse.Coupon coupon, GetCouponListResponse.Coupon coupon2) {
                Long startDateTime1 = DateUtil.parseDateTimeToMillis(coupon.startDateTime);
                Long startDateTime2 = DateUtil.parseDateTimeToMillis(coupon2.startDateTime);
                return startDateTime2.compareTo(startDateTime1);
            }
        });

        // This must run before the adapter draws rows, because getView reads the seenCouponIds
        // loaded here.
        saveCouponIds(allCoupons);

        adapter = new CouponChargeAdapter(getActivity(), allCoupons);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    // 画面が破棄済みの場合は何もしない
                    return;
                }

                GetCouponListResponse.Coupon couponData = adapter.getItem(position);

                // The message is looked up by coupon id. A missing entry or an empty map gives a
                // null message.
                GetCouponGiftMessageResponse.CouponMessageInfo msg = (giftMessages == null || giftMessages.isEmpty()) ? null : (GetCouponGiftMessageResponse.CouponMessageInfo) giftMessages.get(couponData.couponId);
                String message = msg == null ? null : msg.message;

                selectCoupon(couponData, message, date);
            }
        });
        mListView.setAdapter(adapter);
    }

    private void saveCouponIds(final List<GetCouponListResponse.Coupon> allCoupons) {
        // The old list is read into seenCouponIds first. The current ids then replace it, so the
        // "new" mark covers only coupons absent on the previous visit.
        String idStr = PreferenceUtil.getCouponVisitedList(getActivity().getApplicationContext());
        if (!TextUtils.isEmpty(idStr)) {
            seenCouponIds = Arrays.asList(idStr.split(","));
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (GetCouponListResponse.Coupon coupon : allCoupons) {
            stringBuilder.append(coupon.couponId);
            stringBuilder.append(",");
        }

        // Ids are joined with commas and the trailing comma is cut, for example A and B give
        // "A,B," and then "A,B". An empty list gives "", which is stored unchanged because cutting
        // a character from it would fail.
        idStr = stringBuilder.toString();
        if (TextUtils.isEmpty(idStr)) {
            PreferenceUtil.setCouponVisitedList(getActivity().getApplicationContext(), idStr);
        } else {
            idStr = idStr.substring(0, idStr.length() - 1);
            PreferenceUtil.setCouponVisitedList(getActivity().getApplicationContext(), idStr);
        }
    }

    private void selectCoupon(final GetCouponListResponse.Coupon couponData, final String msg, String date) {
        // The warning applies only to coupons priced "0" with chargeCap set and a balance at or
        // above the cap stored in preferences. For example, a balance of 3 against a cap of 3
        // shows the warning, and 2 goes straight to the detail screen.
        if (TextUtils.equals(couponData.price, "0") && couponData.chargeCap) {
            BigDecimal myBalance = getBalance();
            String capStr = PreferenceUtil.getUpdateXmlChargeCap(getActivity());
            BigDecimal cap = new BigDecimal(capStr);

            if (myBalance.compareTo(cap) >= 0) {
                if (this.warningFragment != null) {
                    this.warningFragment.dismiss();
                }

                Bundle bundle = new Bundle();
                // These keys are the ones onWarningConfirmed reads back.
                bundle.putParcelable("codata", couponData);
                bundle.putString("message", msg);
                bundle.putString(KEY_DATE, date);

                this.warningFragment = new CouponChargeWarningFragment();
                this.warningFragment.setArguments(bundle);

                // The target fragment is how the dialog can refer back to this fragment.
                this.warningFragment.setTargetFragment(this, 0);
                this.warningFragment.show(getFragmentManager(), null);
                return;
            }
        }

        // The false flag marks the direct path; onWarningConfirmed passes true instead.
        pushFragmentAnimated(CouponChargeDetailFragment.newInstance(couponData, msg, 1, gameCouponResponse, false, date), true, false);
    }

    private BigDecimal getBalance() {
        final String currentNumber = PreferenceUtil.getSelectedLineHash(getActivity().getApplicationContext());
        // The value getLineByHash returns for the selected line's hash is what getTotalBalance
        // receives.
        final String balanceStr = getMainResponse().getLineByHash(currentNumber);
        BigDecimal money = getMainResponse().getTotalBalance(balanceStr);

        return money;
    }

    /**
     * Rebuilds the selection from the keys written in selectCoupon and opens the detail screen.
     * The only difference from the direct path is the true flag.
     */
    public void onWarningConfirmed(Bundle bundle) {
        GetCouponListResponse.Coupon couponData = bundle.getParcelable("codata");
        String msg = bundle.getString("message");
        String date = bundle.getString(KEY_DATE);

        pushFragmentAnimated(CouponChargeDetailFragment.newInstance(couponData, msg, 1, gameCouponResponse, true, date), true, false);
    }

    /**
     * 一覧に存在しなくなったクーポンのメッセージを削除する
     *
     * @param result クーポン一覧レスポンス
     */
    void removeOldMessages(GetCouponListResponse result) {
        LogUtil.debug(TAG, "removeOldMessage");
        // 保存されていなければ処理しない
        if (giftMessages == null || giftMessages.isEmpty()) {
            return;
        }
        // 一覧取得に失敗していたらすべてremove
        if (result == null || result.giftCoupons == null || result.giftCoupons.isEmpty()) {
            // The map is set to null, not emptied, and the caller then persists that null.
            giftMessages = null;
            return;
        }
        List<GetCouponListResponse.Coupon> giftCoupons = result.giftCoupons;
        // 一覧に存在しないクーポンのメッセージは削除
        boolean remove = true;
        // An explicit iterator lets entries be removed during the walk without a
        // ConcurrentModificationException.
        Iterator iterator = giftMessages.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Object key = entry.getKey();

            // Each saved key is checked against the gift coupon ids. For example, saved keys A and
            // B with gift coupons B and C remove only A.
            remove = true;
            for (GetCouponListResponse.Coupon coupon : giftCoupons) {
                if (coupon.couponId.equals(key.toString())) {
                    remove = false;
                    break;
                }
            }
            if (remove) {
                GetCouponGiftMessageResponse.CouponMessageInfo msg
                        = (GetCouponGiftMessageResponse.CouponMessageInfo) giftMessages.get(key.toString());
                LogUtil.debug(TAG, "removeOldMessage# remove id:" + key
                        + ", couponId:" + msg.couponId
                        + ", message:" + msg.message);
                iterator.remove();
            }
        }
    }

    @Override
    public void onErrorAction(int requestCode, int actionCode, Bundle resultData) {
        // Action 3 returns to home, action 2 finishes the activity, and any other action does
        // nothing.
        if (actionCode == 3) {
            showHome();
        } else if (actionCode == 2) {
            getActivity().finish();
        }
    }

    @Override
    public void onDialogCancel() {
        loadCouponList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound view fields; the null check in showCouponList relies on this.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * Each row is built from one coupon, and a ViewHolder cached in the row's tag avoids repeated
     * view lookups when rows are recycled.
     */
    public class CouponChargeAdapter extends ArrayAdapter<GetCouponListResponse.Coupon> {

        public CouponChargeAdapter(Context context, List<GetCouponListResponse.Coupon> couponData) {
            super(context, 0, couponData);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.include_charge_coupon_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            GetCouponListResponse.Coupon couponData = getItem(position);

            viewHolder.nameView.setText(couponData.couponName);

            // An empty price shows 0. Otherwise the price must parse as an int and is grouped with
            // commas, for example "1500" shows as "1,500".
            if (TextUtils.isEmpty(couponData.price)) {
                viewHolder.priceView.setText(getString(R.string.coupon_gift_charge_price) +
                        "0" + getString(R.string.coupon_gift_charge_price_yen));
            } else {
                viewHolder.priceView.setText(getString(R.string.coupon_gift_charge_price) +
                        String.format("%,d", Integer.valueOf(couponData.price)) +
                        getString(R.string.coupon_gift_charge_price_yen));
            }

            viewHolder.capacityView.setText(getString(R.string.coupon_gift_charge_capacity) +
                    couponData.capacity +
                    getString(R.string.coupon_gift_charge_capacity_gb));

            viewHolder.dateView.setText(getString(R.string.coupon_gift_charge_date) + couponData.endDateTime);
            viewHolder.periodView.setText(getString(R.string.coupon_gift_charge_period) + couponData.period + "日");

            // Gift codes "1" and "2" have their own labels, and any other value uses the default
            // label.
            if (TextUtils.equals(couponData.gift, "1")) {
                viewHolder.presentView.setText(getString(R.string.coupon_gift_charge_present_1));
            } else if (TextUtils.equals(couponData.gift, "2")) {
                viewHolder.presentView.setText(getString(R.string.coupon_gift_charge_present_2));
            } else {
                viewHolder.presentView.setText(getString(R.string.coupon_gift_charge_present_0));
            }

            // With a sender name, the contact name for the sender's number is shown, falling back
            // to the formatted number. Without one, the fixed label "au" is shown.
            if (!TextUtils.isEmpty(couponData.fromName)) {
                // 送り主の表示
                String formNumber = ContactsUtil.getDisplayNameByNumber(getActivity(), couponData.fromPhoneNo);
                if (TextUtils.isEmpty(formNumber)) {
                    viewHolder.fromView.setText(getString(R.string.coupon_gift_charge_from) +
                            ContactsUtil.formatPhoneNumber(couponData.fromPhoneNo));
                } else {
                    viewHolder.fromView.setText(getString(R.string.coupon_gift_charge_from) + formNumber);
                }
            } else {
                viewHolder.fromView.setText(getString(R.string.coupon_gift_charge_from) + "au");
            }

            // Pay timing "1" and "2" show a notice; any other value hides it, which also resets
            // recycled rows.
            if (TextUtils.equals(couponData.payTiming, "1")) {
                viewHolder.payTimingView.setText(getString(R.string.coupon_gift_lte_only_available));
                viewHolder.payTimingView.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(couponData.payTiming, "2")) {
                viewHolder.payTimingView.setText(getString(R.string.coupon_gift_lte_out_of_service));
                viewHolder.payTimingView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.payTimingView.setVisibility(View.GONE);
            }

            long endDateTime = DateUtil.parseDateTimeToMillis(couponData.endDateTime);
            long nowTime = System.currentTimeMillis();

            // Padding is saved before setBackgroundResource because a background drawable with its
            // own padding can replace the view's padding. It is restored afterward.
            int bottomViewPaddingBottom = viewHolder.bottomLayout.getPaddingBottom();
            int bottomViewPaddingTop = viewHolder.bottomLayout.getPaddingTop();
            int bottomViewPaddingRight = viewHolder.bottomLayout.getPaddingRight();
            int bottomViewPaddingLeft = viewHolder.bottomLayout.getPaddingLeft();

            LogUtil.debug("TimeCheck", "mCouponName" + couponData.couponName + " : endDateTime = " + endDateTime + " : nowTime = " + nowTime);

            // There are three states: ended, ending within three days (259,200,000 ms, which fits
            // in an int), or available. For example, an end two days away picks the second
            // background.
            if (nowTime >= endDateTime) {
                //終了済み
                viewHolder.bottomLayout.setBackgroundResource(R.drawable.coupon_bottom_2_background);
            } else if (nowTime + (1000 * 60 * 60 * 24 * 3) >= endDateTime) {
                //終了間近
                viewHolder.bottomLayout.setBackgroundResource(R.drawable.coupon_bottom_1_background);
            } else {
                //利用可能
                viewHolder.bottomLayout.setBackgroundResource(R.drawable.coupon_bottom_3_background);
            }

            viewHolder.bottomLayout.setPadding(bottomViewPaddingLeft, bottomViewPaddingTop, bottomViewPaddingRight, bottomViewPaddingBottom);


            int newCouponIconLayoutPaddingBottom = viewHolder.nameView.getPaddingBottom();
            int newCouponIconLayoutPaddingTop = viewHolder.nameView.getPaddingTop();
            int newCouponIconLayoutPaddingRight = viewHolder.nameView.getPaddingRight();
            // The default left padding comes from a dimension. New coupons use a wider one to make
            // room for the icon, and each branch sets both the icon visibility and the padding so
            // that recycled rows lose their old state.
            int newCouponIconLayoutPaddingLeft = getResources().getDimensionPixelSize(R.dimen.coupon_name_padding_left);

            // When no previous ids exist, every coupon counts as new.
            if (seenCouponIds == null) {
                // 新しいアイテム
                viewHolder.newIcon.setVisibility(View.VISIBLE);
                newCouponIconLayoutPaddingLeft = getResources().getDimensionPixelSize(R.dimen.coupon_name_padding_left_new);
                viewHolder.nameView.setPadding(newCouponIconLayoutPaddingLeft, newCouponIconLayoutPaddingTop, newCouponIconLayoutPaddingRight, newCouponIconLayoutPaddingBottom);
                return convertView;
            }
            boolean isContains = false;
            //今まで表示された
            for (String id : (List<String>) seenCouponIds) {
                if (TextUtils.equals(id, couponData.couponId)) {
                    isContains = true;
                    break;
                }
            }
            if (!isContains) {
                viewHolder.newIcon.setVisibility(View.VISIBLE);
                newCouponIconLayoutPaddingLeft = getResources().getDimensionPixelSize(R.dimen.coupon_name_padding_left_new);
                viewHolder.nameView.setPadding(newCouponIconLayoutPaddingLeft, newCouponIconLayoutPaddingTop, newCouponIconLayoutPaddingRight, newCouponIconLayoutPaddingBottom);
            } else {
                viewHolder.newIcon.setVisibility(View.GONE);
                viewHolder.nameView.setPadding(newCouponIconLayoutPaddingLeft, newCouponIconLayoutPaddingTop, newCouponIconLayoutPaddingRight, newCouponIconLayoutPaddingBottom);
            }

            return convertView;
        }

        /**
         * Holds the row's views, found once when the row is inflated.
         */
        class ViewHolder {
            TextView nameView;
            TextView capacityView;
            TextView priceView;
            TextView dateView;
            TextView periodView;
            TextView presentView;
            TextView fromView;
            LinearLayout bottomLayout;
            ImageView newIcon;
            TextView payTimingView;

            public ViewHolder(View view) {
                nameView = (TextView) view.findViewById(R.id.charge_coupon_item_name);
                capacityView = (TextView) view.findViewById(R.id.charge_coupon_item_capacity);
                priceView = (TextView) view.findViewById(R.id.charge_coupon_item_price);
                dateView = (TextView) view.findViewById(R.id.charge_coupon_item_date);
                periodView = (TextView) view.findViewById(R.id.charge_coupon_item_period);
                presentView = (TextView) view.findViewById(R.id.charge_coupon_item_present);
                fromView = (TextView) view.findViewById(R.id.charge_coupon_item_from);
                bottomLayout = (LinearLayout) view.findViewById(R.id.charge_coupon_bttom_layout);
                newIcon = (ImageView) view.findViewById(R.id.charge_coupon_new_icon);
                payTimingView = (TextView) view.findViewById(R.id.charge_coupon_item_pay_timing);
            }
        }
    }
}

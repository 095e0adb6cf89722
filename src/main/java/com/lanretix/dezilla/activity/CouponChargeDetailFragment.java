/*
 * Shows one gift coupon and charges it to the selected line. newInstance packs the arguments,
 * onActivityCreated reads them back together with the shared main response, and updateChargeInfo
 * fills in the expiry and capacity before and after the charge. A tap on the charge button sends
 * two CPS requests in order. requestCouponList fetches the coupon list to get a token, then
 * executeCharge sends the charge with that token. The charge result then leads to a web view, the
 * confirmation screen or an error screen. The requesting flag is raised before the first request
 * and lowered in the callbacks, and allowsSwipeBack reads it.
 */
package com.lanretix.dezilla.activity;

import android.content.Context;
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
import com.lanretix.datacharge.kpp.KPPDao;
import com.lanretix.dezilla.common.ContactsUtil;
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil;
import com.lanretix.dezilla.common.NetworkUtils;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.http.base.JsoupHelper;
import com.lanretix.dezilla.http.cps.CpsErrorResponse;
import com.lanretix.dezilla.http.cps.CpsResponse;
import com.lanretix.dezilla.http.cps.ExecCouponChargeRequest;
import com.lanretix.dezilla.http.cps.ExecCouponChargeResponse;
import com.lanretix.dezilla.http.cps.ExecuteGameCouponResponse;
import com.lanretix.dezilla.http.cps.GetCouponListRequest;
import com.lanretix.dezilla.http.cps.GetCouponListResponse;
import com.lanretix.dezilla.http.html.MainResponse;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * クーポン情報画面
 */
public class CouponChargeDetailFragment extends BaseFragment implements ErrorFragment.Listener {

    /**
     * Holds the binding from onCreateView; onDestroyView unbinds it, which sets every bound view
     * field to null, so the view fields are only usable between those two calls.
     */
    private Unbinder unbinder;

    @BindView(R.id.coupon_layout)
    View mCouponView;
    @BindView(R.id.info_coupon_item_name)
    TextView mCouponName;
    @BindView(R.id.info_coupon_item_capacity)
    TextView mCouponCapacity;
    @BindView(R.id.info_coupon_item_price)
    TextView mCouponPrice;
    @BindView(R.id.info_coupon_item_date)
    TextView mCouponDate;
    @BindView(R.id.info_coupon_item_period)
    TextView mCouponPeriod;
    @BindView(R.id.info_coupon_item_present)
    TextView mCouponPresent;
    @BindView(R.id.info_coupon_item_from)
    TextView mCouponFrom;
    @BindView(R.id.info_capacity_message)
    TextView mCapacityMessage;
    @BindView(R.id.info_current_capacity)
    TextView mCurrentCapacity;
    @BindView(R.id.info_current_period)
    TextView mCurrentPeriod;
    @BindView(R.id.info_after_capacity)
    TextView mAfterCapacity;
    @BindView(R.id.info_after_period)
    TextView mAfterPeriod;
    @BindView(R.id.info_capacity_add_data_resurrection_message)
    TextView mAddDataResurrectionMessage;
    @BindView(R.id.info_capacity_attention_message)
    View mAttentionView;
    @BindView(R.id.message_area)
    View mMessageArea;
    @BindView(R.id.gift_message)
    TextView mMessageView;
    @BindView(R.id.button_area)
    View mButtonArea;
    @BindView(R.id.text_coupon_charge_button)
    TextView mButtonView;
    @BindView(R.id.capacity_limit_message)
    View mLimitMessageView;
    @BindView(R.id.info_coupon_item_pay_timing)
    TextView mCouponPayTiming;


    /**
     * Read from the "coupon_data" argument in onActivityCreated. Its couponId is sent with the
     * charge request and the whole coupon is handed to the confirmation screen.
     */
    GetCouponListResponse.Coupon coupon;

    ViewGroup rootView;

    /**
     * ゲームクーポン実行のレスポンス
     */
    ExecuteGameCouponResponse gameCouponResponse;

    /**
     * コール中かどうか。
     */
    boolean requesting;

    /**
     * Keeps isUpdated() from the last ExecCouponChargeResponse and is forwarded only on the direct
     * success path; the web view path passes false instead.
     */
    boolean chargeFlag = false;

    @Override
    protected int getTitleRes() {
        return R.string.fragment_coupon_gift_charge_detail_title;
    }

    /**
     * While a request is in flight this answers true whatever the base class would say; otherwise
     * the base class decides.
     */
    @Override
    protected boolean allowsSwipeBack() {
        if (requesting) {
            return true;
        }
        return super.allowsSwipeBack();
    }

    @Override
    protected boolean isCartVisible() {
        return true;
    }

    /**
     * Stores each argument under a fixed key: "coupon_data", "message", "screen_id",
     * "extra_key_game_coupon_response", "limit" and "date". onActivityCreated and updateChargeInfo
     * read them back under those same keys, so the keys must stay in step.
     */
    public static CouponChargeDetailFragment newInstance(GetCouponListResponse.Coupon coupon, String message, int posId, ExecuteGameCouponResponse response, boolean limit, String limitDate) {
        CouponChargeDetailFragment fragment = new CouponChargeDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("coupon_data", coupon);
        bundle.putString("message", message);
        bundle.putInt("screen_id", posId);
        bundle.putParcelable("extra_key_game_coupon_response", response);
        bundle.putBoolean("limit", limit);
        bundle.putString("date", limitDate);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();

        // Without arguments or without a coupon, the method returns early: every view keeps its
        // layout default and no analytics event is logged.
        if (bundle == null) {
            return;
        }

        coupon = bundle.getParcelable("coupon_data");

        if (coupon == null) {
            return;
        }

        mCouponName.setText(coupon.couponName);
        mCouponCapacity.setText(getString(R.string.fragment_coupon_gift_charge_capacity, coupon.capacity));
        // An empty or null price is shown as "0".
        mCouponPrice.setText(getString(R
                .string.fragment_coupon_gift_charge_price, !TextUtils.isEmpty(coupon.price)? coupon.price : "0"));
        mCouponDate.setText(getString(R.string.fragment_coupon_gift_charge_date, coupon.endDateTime));
        mCouponPeriod.setText(getString(R.string.fragment_coupon_gift_charge_period, coupon.period));
        mCouponPresent.setText(coupon.getGiftMessageResId());

        // With no sender name, the fixed sender label is shown. Otherwise the sender's number is
        // looked up in the contacts, and the formatted number is shown when no contact matches.
        if (TextUtils.isEmpty(coupon.fromName)) {
            mCouponFrom.setText(getString(R.string.fragment_coupon_gift_charge_from, "au"));
        } else {
            String contactName = ContactsUtil.getDisplayNameByNumber(getActivity(), coupon.fromPhoneNo);

            if (TextUtils.isEmpty(contactName)) {
                mCouponFrom.setText(getString(R.string.fragment_coupon_gift_charge_from, ContactsUtil.formatPhoneNumber(coupon.fromPhoneNo)));
            } else {
                mCouponFrom.setText(getString(R.string.fragment_coupon_gift_charge_from, contactName));
            }
        }

        // payTiming "1" and "2" each show their own notice; any other value, null included, hides
        // the notice.
        if (TextUtils.equals(coupon.payTiming, "1")) {
            mCouponPayTiming.setText(getString(R.string.coupon_gift_lte_only_available));
            mCouponPayTiming.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(coupon.payTiming, "2")) {
            mCouponPayTiming.setText(getString(R.string.coupon_gift_lte_out_of_service));
            mCouponPayTiming.setVisibility(View.VISIBLE);
        } else {
            mCouponPayTiming.setVisibility(View.GONE);
        }

        // The "limit" argument defaults to false when absent, which selects the full capacity
        // comparison in updateChargeInfo.
        updateChargeInfo(getArguments().getBoolean("limit", false));


        // The stored line hash is resolved to a phone number and then to its LineInfo. Only lines
        // for which isBorDType holds show the attention view. Unlike updateChargeInfo, this step
        // does not check getMainResponse for null.
        String myLineHash = PreferenceUtil.getSelectedLineHash(getActivity());

        String phoneNumber = getMainResponse().getLineByHash(myLineHash);

        MainResponse.LineInfo lineInfo = getMainResponse().findLine(phoneNumber);

        if (lineInfo != null && lineInfo.isBorDType()) {
            mAttentionView.setVisibility(View.VISIBLE);
        } else {
            mAttentionView.setVisibility(View.GONE);
        }


        String message = bundle.getString("message");

        // An empty or absent message hides the whole message area rather than showing a blank
        // text.
        if (TextUtils.isEmpty(message)) {
            mMessageArea.setVisibility(View.GONE);
        } else {
            mMessageView.setText(message);
        }

        // An empty price or exactly "0" gets the charge label; any other price string gets the
        // settlement label.
        if (TextUtils.isEmpty(coupon.price) || TextUtils.equals(coupon.price, "0")) {
            mButtonView.setText(getString(R.string.information_dialog_charge_button));
        } else {
            mButtonView.setText(getString(R.string.information_dialog_settlement_button));
        }

        gameCouponResponse = bundle.getParcelable("extra_key_game_coupon_response");

        // Opening the screen with a game coupon response hides the capacity limit message;
        // otherwise the layout's visibility stands.
        if (gameCouponResponse != null) {
            mLimitMessageView.setVisibility(View.GONE);
        }
        String couponPrice = null;
        if (coupon != null) {
            couponPrice = coupon.price;
        }
        String limitDate = null;
        if (coupon != null) {
            limitDate = coupon.endDateTime;
        }
        // coupon is known to be non-null here because of the early return, so capacity is read
        // directly; the price may still be null or empty.
        FirebaseAnalyticsUtil.logChargeEventWithAmount(getActivity().getApplicationContext(), "dataPresentChargeConfirm", coupon.capacity, limitDate, couponPrice);
    }

    /**
     * Without a network the result screen is shown with this fragment as listener, and its action
     * id 1 calls back into this method. Otherwise the selected line's number, or null when there
     * is no main response, loses its hyphens ("12-34" becomes "1234") before the list request.
     */
    @OnClick(R.id.text_coupon_charge_button)
    void onClickButton() {
        if (!NetworkUtils.isConnected(getActivity())) {

            showResultScreen(1, 1, new Bundle(), this);
            return;
        }

        String myLineHash = PreferenceUtil.getSelectedLineHash(getActivity());

        String phoneNumber = null;

        if (getMainResponse() != null) {
            phoneNumber = getMainResponse().getLineByHash(myLineHash);
        }

        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = phoneNumber.replace("-", "");
        }

        requestCouponList(phoneNumber);
    }

    /**
     * Rechecks the activity and the network because it also runs on retry. A successful list
     * response hands over to executeCharge straight away, so the spinner stays up and requesting
     * stays true across both requests. Only the error paths hide progress and clear the flag here.
     */
    @SuppressWarnings("ConstantConditions")
    void requestCouponList(final String phoneNumber) {

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (!NetworkUtils.isConnected(getActivity())) {

            showResultScreen(1, 1, new Bundle(), this);
            return;
        }

        setProgressVisible(true);

        requesting = true;

        GetCouponListRequest request = new GetCouponListRequest(phoneNumber);

        JsoupHelper.getInstance().sendCpsRequest(getActivity(), request, new JsoupHelper.Listener3() {
            @Override
            public void onResult(CpsResponse response) {
                // If the activity has gone, the callback leaves the views alone and leaves
                // requesting as it was.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                if (response instanceof GetCouponListResponse && response.isSuccess()) {
                    GetCouponListResponse getCouponListResponse = (GetCouponListResponse) response;

                    String couponId = null;

                    if (coupon != null) {
                        couponId = coupon.couponId;
                    }

                    executeCharge(getCouponListResponse, phoneNumber, couponId);
                    return;
                } else {
                    // A CpsErrorResponse goes through showCpsError tagged "getCouponListErrs". Any
                    // other outcome, a null response included, shows the generic result screen.
                    if (response instanceof CpsErrorResponse) {
                        showCpsError((CpsErrorResponse) response, null, CouponChargeDetailFragment.this, "getCouponListErrs");

                        setProgressVisible(false);
                    } else {
                        showResultScreen(2, 2, null, CouponChargeDetailFragment.this);
                        setProgressVisible(false);
                    }
                }

                requesting = false;
            }
        });

    }

    /**
     * Sends ExecCouponChargeRequest with the token from the list response. The callback checks
     * outcomes in this order: a count of 302 opens a web view, an ExecCouponChargeResponse opens
     * the confirmation screen, and a CpsErrorResponse shows an error. Anything else shows the
     * generic result screen. Each path that reaches the end of the callback clears requesting and
     * hides progress.
     */
    void executeCharge(final GetCouponListResponse couponList, String phoneNumber, final String couponId) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // Progress must be hidden here because requestCouponList left it showing; requesting is
        // not cleared on this path.
        if (!NetworkUtils.isConnected(getActivity())) {
            showResultScreen(1, 1, new Bundle(), this);
            setProgressVisible(false);
            return;
        }

        ExecCouponChargeRequest request = new ExecCouponChargeRequest(couponList.token, phoneNumber, couponId);
        JsoupHelper.getInstance().sendCpsRequest(getActivity(), request, new JsoupHelper.Listener3() {
            @Override
            public void onResult(CpsResponse response) {

                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                // The link is read before the branches so that both success paths can forward it
                // to the confirmation screen; it is null when the response is null.
                final String uri = response != null ? response.getLink() : null;

                if (response instanceof ExecCouponChargeResponse) {
                    // Written only for this response type, so other outcomes keep whatever value
                    // the field already held.
                    chargeFlag = ((ExecCouponChargeResponse) response).isUpdated();
                }

                // The 302 count is tested before the type checks, so a redirect wins even when the
                // response is also an ExecCouponChargeResponse. getSubject2() is the data handed
                // to the web view.
                if (response != null && response.getCount() == HttpURLConnection.HTTP_MOVED_TEMP) {
                    (((MainActivity) getActivity())).openWebViewWithData(response.getSubject2(), new WebViewFragment.WebViewCouponChargeListener() {
                        @Override
                        public void onCouponChargeFailed() {
                            // closing pops this screen too, so the activity is held for what follows
                            final MainActivity activity = (MainActivity) getActivity();
                            activity.closeCurrentFragment();

                            // Action id 3 sends the user home from the failure screen (this screen is
                            // gone, so the screen's own pop leads home).
                            activity.showErrorFragmentOptions(5, 3, null, null,
                                    activity.getString(R.string.error_title_coupon_charge), "", true);
                            FirebaseAnalyticsUtil.logEvent("dataPresentChargeError", activity.getApplicationContext());
                        }

                        @Override
                        public void onCouponChargeSucceeded() {
                            // The coupon is marked used before the screen closes, as the direct
                            // success path also does.
                            clearKppData(couponId);

                            // closing pops this screen too, so the activity is held for what follows
                            final MainActivity activity = (MainActivity) getActivity();
                            activity.closeCurrentFragment();

                            // When opened from a game coupon, the tutorial flag is always cleared.
                            // Otherwise it is cleared only if a tutorial is in progress and the
                            // stored game coupon response names the same coupon: a stored id "A"
                            // and a charged "A" clear it, while "B" keeps it.
                            if (gameCouponResponse != null) {
                                PreferenceUtil.setProgressingTutorial(activity, false);
                            } else {
                                if (PreferenceUtil.getProgressingTutorial(activity)) {
                                    ExecuteGameCouponResponse logInResponse = PreferenceUtil.getExecuteGameCouponResponse(activity.getApplicationContext());

                                    if (logInResponse != null && TextUtils.equals(logInResponse.couponId, couponId)) {
                                        PreferenceUtil.setProgressingTutorial(activity, false);
                                    }
                                }
                            }

                            // This path passes false for the charged flag whatever chargeFlag
                            // holds.
                            CouponConfirmChargeFragment next = CouponConfirmChargeFragment.newInstanceFromCoupon(coupon, false, uri);
                            activity.showFragmentNoAnim(next, true, false);
                        }
                    });
                } else if (response instanceof ExecCouponChargeResponse) {

                    // The same tutorial rules as the web view success path apply here. This screen
                    // stays on the stack, though, and the confirmation screen is pushed with
                    // animation on top of it.
                    clearKppData(couponId);

                    if (gameCouponResponse != null) {
                        PreferenceUtil.setProgressingTutorial(getActivity(), false);
                    } else {
                        if (PreferenceUtil.getProgressingTutorial(getActivity())) {
                            ExecuteGameCouponResponse logInResponse = PreferenceUtil.getExecuteGameCouponResponse(getActivity().getApplicationContext());

                            if (logInResponse != null && TextUtils.equals(logInResponse.couponId, couponId)) {
                                PreferenceUtil.setProgressingTutorial(getActivity(), false);
                            }
                        }
                    }

                    CouponConfirmChargeFragment next = CouponConfirmChargeFragment.newInstanceFromCoupon(coupon, chargeFlag, uri);

                    pushFragmentAnimated(next, true, false);
                } else if (response instanceof CpsErrorResponse) {

                    // For a game coupon, the tutorial flag survives only if that coupon still
                    // appears in auCoupons. An empty or null list, or no matching id, clears it.
                    if (gameCouponResponse != null) {
                        if (couponList.auCoupons != null && !couponList.auCoupons.isEmpty()) {
                            boolean isExistCoupon = false;

                            for (GetCouponListResponse.Coupon _coupon : couponList.auCoupons) {

                                if (TextUtils.equals(_coupon.couponId, gameCouponResponse.couponId)) {
                                    isExistCoupon = true;

                                    break;
                                }
                            }

                            // 連携中のクーポンが一覧に無ければフラグをクリアする
                            if (!isExistCoupon) {
                                PreferenceUtil.setProgressingTutorial(getActivity(), false);
                            }
                        } else {
                            PreferenceUtil.setProgressingTutorial(getActivity(), false);
                        }
                    }

                    // A non-zero resultCode shows the option screen with the built message and
                    // action id 3. A zero resultCode leaves the error to handleCpsError, tagged
                    // "execCouponChargeErrs".
                    CpsErrorResponse err = (CpsErrorResponse) response;
                    String message = buildErrorMessage(err);
                    // エラーデータチェック
                    if (response.resultCode != 0) {

                        showOptionScreen(5, 3, null, CouponChargeDetailFragment.this,
                                getString(R.string.error_title_coupon_charge_failed), message, true);
                    } else {

                        handleCpsError(null, err, null, CouponChargeDetailFragment.this, true, "execCouponChargeErrs");
                    }
                } else {
                    showResultScreen(2, 2, null, CouponChargeDetailFragment.this);
                }

                requesting = false;
                setProgressVisible(false);
            }

            // Starts from the base charge-failure text. It appends the prepaid notice when the
            // selected line is isBorDType, then the error-code line when errorCode is non-empty.
            // With both present, the result is base + notice + code line.
            String buildErrorMessage(CpsErrorResponse errorResponse) {
                String myLineHash = PreferenceUtil.getSelectedLineHash(getActivity());

                String phoneNumber1 = getMainResponse().getLineByHash(myLineHash);

                MainResponse.LineInfo lineInfo = getMainResponse().findLine(phoneNumber1);

                String message = getString(R.string.error_message_coupon_charge);

                if (lineInfo != null && lineInfo.isBorDType()) {
                    message += getString(R.string.coupon_charge_exec_prepaid_announce);
                }

                if (errorResponse != null && !TextUtils.isEmpty(errorResponse.errorCode)) {
                    message += getString(R.string.error_message_error_code, errorResponse.errorCode);
                }

                return message;
            }

        });


    }

    /**
     * Needs an attached activity to reach the application context; the KPPDao singleton then
     * records couponId as used.
     */
    public void clearKppData(String couponId) {
        Context context = getActivity().getApplicationContext();
        KPPDao.getInstance(context).markCouponUsed(couponId);
    }

    /**
     * Action 1 retries the whole flow from onClickButton, 3 goes home, and 2 finishes the
     * activity. Any other id does nothing, and posId and posKey are ignored.
     */
    @Override
    public void onErrorAction(int posId, int actionId, Bundle posKey) {

        if (actionId == 1) {

            onClickButton();
        } else if (actionId == 3) {
            showHome();
        } else if (actionId == 2) {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates without attaching, since the container attaches the returned view itself; bind
        // then fills every annotated field.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_coupon_charge_detail, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.unbinder.unbind();
    }

    /**
     * Does nothing when there is no main response. The stored expiry for the line is parsed as
     * "yyyy/MM/dd HH:mm". The expiry after the charge is whichever is later: that date, or today
     * plus coupon.period days. For example, a stored expiry 3 days away with a period of 30 gives
     * 30 days from today, while one 40 days away stays as it is.
     */
    private void updateChargeInfo(boolean limit) {

        if (getMainResponse() != null) {

            String myLineHash = PreferenceUtil.getSelectedLineHash(getActivity());

            String phoneNumber = getMainResponse().getLineByHash(myLineHash);

            try {
                String hoge = getMainResponse().getShrAddExp(phoneNumber);
                DateFormat inf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPAN);
                Date currentDate = inf.parse(hoge);

                Calendar calender = Calendar.getInstance(Locale.JAPAN);
                // A non-numeric period throws NumberFormatException, and neither branch catches
                // it.
                calender.add(Calendar.DAY_OF_MONTH, Integer.parseInt(coupon.period));

                if (calender.getTimeInMillis() > currentDate.getTime()) {
                    currentDate = calender.getTime();
                }

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
                // The stored string is parsed again because currentDate may already have been
                // replaced by the later date.
                String currentPeriod = sdf.format(inf.parse(hoge));
                String afterPeriod = sdf.format(currentDate);

                mCurrentPeriod.setText(getString(R.string.information_dialog_coupon_charge_current_period, currentPeriod));
                mAfterPeriod.setText(getString(R.string.information_dialog_coupon_charge_after_period, afterPeriod));
            } catch (ParseException e) {
                Calendar calender = Calendar.getInstance(Locale.JAPAN);
                Date currentDate = calender.getTime();
                calender.add(Calendar.DAY_OF_MONTH, Integer.parseInt(coupon.period));
                Date afterExpiration = calender.getTime();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
                String currentPeriod = sdf.format(currentDate);
                String afterPeriod = sdf.format(afterExpiration);

                if (!limit) {
                    mCurrentPeriod.setVisibility(View.GONE);
                    mAfterPeriod.setVisibility(View.GONE);
                } else {
                    mCurrentPeriod.setText(getString(R.string.information_dialog_coupon_charge_current_period, currentPeriod));
                    mAfterPeriod.setText(getString(R.string.information_dialog_coupon_charge_after_period, afterPeriod));
                }
            }


            // Without a limit, the current capacity is getAvailableData(phone, false). The
            // after-charge capacity is getAvailableData(phone, true) plus coupon.capacity, and
            // both are rounded half-up to two places: 1.234 shows 1.23, and 1.005 + 2 shows 3.01.
            // With a limit, the message shows the stored charge cap instead.
            if (!limit) {
                String currentCapacity = getString(R.string.information_dialog_coupon_charge_current_capacity, getMainResponse().getAvailableData(phoneNumber, false).setScale(2, BigDecimal.ROUND_HALF_UP));
                String afterCapacity = getString(R.string.information_dialog_coupon_charge_after_capacity, getMainResponse().getAvailableData(phoneNumber, true).add(new BigDecimal(coupon.capacity)).setScale(2, BigDecimal.ROUND_HALF_UP));

                mCurrentCapacity.setText(currentCapacity);
                mCurrentCapacity.setVisibility(View.VISIBLE);
                mAfterCapacity.setText(afterCapacity);
                mAfterCapacity.setVisibility(View.VISIBLE);

                mCapacityMessage.setText(R.string.information_dialog_coupon_charge_message);
            } else {
                mCapacityMessage.setText(getString(R.string.information_dialog_coupon_charge_message_only_period, PreferenceUtil.getUpdateXmlChargeCap(getActivity())));
            }

            // The add-data expiry is the shared one when hasLine holds, otherwise the line's own
            // exp. The notice appears only when that expiry compares as EXPIRED against the "date"
            // argument and the total balance is above zero. It is never hidden here.
            String limitDate = getArguments().getString("date");

            String addDataDate;
            if (getMainResponse().hasLine(phoneNumber)) {
                addDataDate = getMainResponse().shrAddExp;
            } else {
                addDataDate = getMainResponse().findLine(phoneNumber).exp;
            }
            BigDecimal addDataCapacity = getMainResponse().getTotalBalance(phoneNumber);
            if (getMainResponse().getDataTimeLimit(addDataDate, limitDate) == MainResponse.ADD_DATA_TIME_LIMIT.EXPIRED && addDataCapacity.compareTo(BigDecimal.ZERO) > 0) {
                mAddDataResurrectionMessage.setVisibility(View.VISIBLE);
                mAddDataResurrectionMessage.setText(getString(R.string.information_dialog_coupon_charge_add_data_resurrection, addDataCapacity));
            }
        }
    }
}

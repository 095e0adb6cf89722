/*
 * Shows the details of a data charge card before it is applied, and sends the charge request when
 * the user confirms. newInstance stores the card, token, PIN code, update-only-period flag, a
 * string later passed to getDataTimeLimit and a source id. onActivityCreated copies these into
 * fields and calls showDetails, which fills the detail list with capacity, period, expiry and PIN
 * rows plus a before/after message. The confirm button calls executeCharge, which sends the
 * request for the selected line and, on success, pushes DcCardCompleteFragment with the same
 * capacity and period. Errors go to a result screen, whose actions come back through onErrorAction
 * to retry, go home or finish.
 */
package com.lanretix.dezilla.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.NetworkUtils;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.common.ResourcesUtils;
import com.lanretix.dezilla.http.base.JsoupHelper;
import com.lanretix.dezilla.http.cps.CpsErrorResponse;
import com.lanretix.dezilla.http.cps.CpsResponse;
import com.lanretix.dezilla.http.cps.ExecCardChargeRequest;
import com.lanretix.dezilla.http.cps.ExecCardChargeResponse;
import com.lanretix.dezilla.http.cps.GetCardInfoResponse;
import com.lanretix.dezilla.http.html.MainResponse;
import com.lanretix.dezilla.view.DcCardCampaignDetailView;
import com.lanretix.dezilla.view.DcCardDetailView;
import com.lanretix.dezilla.view.LinkedTextView;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 *
 * チャージ内容の確認画面
 */
public class DcCardConfirmFragment extends BaseFragment implements ErrorFragment.Listener{

    /**
     * These are the argument keys. ARGS_CODE and ARGS_TOKEN are also reused in the bundle handed
     * to the result screen, so that onErrorAction can read them back for a retry.
     */
    public static final String ARGS_CARD = "args_card";
    public static final String ARGS_TOKEN = "args_token";
    public static final String ARGS_CODE = "args_code";
    public static final String ARGS_LIMIT = "args_limit";
    public static final String ARGS_DATE = "args_date";
    public static final String ARGS_SOURCE = "args_source";

    public static DcCardConfirmFragment newInstance(GetCardInfoResponse.Card card,
                                                    String token, String code, boolean limit, String bonusDetailUrl, String homeBannerId) {
        DcCardConfirmFragment fragment = new DcCardConfirmFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARGS_CARD, card);
        args.putString(ARGS_TOKEN, token);
        args.putString(ARGS_CODE, code);
        args.putBoolean(ARGS_LIMIT, limit);
        args.putString(ARGS_DATE, bonusDetailUrl);
        args.putString(ARGS_SOURCE, homeBannerId);
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.detail_list)
    LinearLayout mDetailList;


    /**
     * Kept so that showDetails can hide the whole layout while rows are built, and show it again
     * only when every required field has passed.
     */
    ViewGroup rootView;
    @BindView(R.id.text_view_discription)
    LinkedTextView mDescTextView;

    private Unbinder unbinder;

    /**
     * True from the moment a charge request is sent until its callback has handled the response;
     * allowsSwipeBack reads it.
     */
    boolean requesting = false;

    /**
     * Filled in onActivityCreated; capacity and period are also forwarded to the complete screen
     * after a successful charge.
     */
    String capacity;
    String bonusCapacity;
    String period;

    /**
     * Read by the confirm button handler, which passes them to executeCharge.
     */
    String pinCode;
    String token;

    /**
     * Set only when the card has a campaign; null values from the card become empty strings.
     */
    String campaignName;
    String campaignCapacity;

    @Override
    protected int getTitleRes() {
        return R.string.data_charge_card;
    }

    @Override
    protected boolean isCartVisible() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_data_charge_card_confirm, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState1) {
        super.onActivityCreated(savedInstanceState1);

        if (getArguments() != null){
            Bundle args = getArguments();

            GetCardInfoResponse.Card card = args.getParcelable(ARGS_CARD);
            boolean limit = args.getBoolean(ARGS_LIMIT);
            // In the update-only-period case, both capacities are forced to "0". The capacity row
            // then shows "0.00", and the period-only message replaces the capacity before/after
            // message.
            if (limit){
                capacity = "0";
                bonusCapacity = "0";
            }else{
                // card is read without a null check, so the bundle must hold a card under
                // ARGS_CARD.
                capacity = card.mCapacity;
            }


            period = card.mPeriod;
            String expiry = card.mExpiry;

            pinCode = args.getString(ARGS_CODE);
            token = args.getString(ARGS_TOKEN);
            limit = args.getBoolean(ARGS_LIMIT);

            LogUtil.debug("DcCardConfirmFragment", "capacity:" + capacity + "\nperiod:" + period + "\nexpiry:" + expiry);

            GetCardInfoResponse.Campaign campaign = card.mCampaign;
            boolean isCampaign = false;
            // A campaign replaces bonusCapacity with the card's mCardCapacity, even when limit has
            // already set it to "0".
            if (campaign != null){
                isCampaign = true;

                bonusCapacity = card.mCardCapacity;
                if (bonusCapacity == null){
                    bonusCapacity = "";
                }

                campaignName = campaign.mTitle;
                if (campaignName == null){
                    campaignName = "";
                }

                campaignCapacity = campaign.mCampaignCapacity;
                if (campaignCapacity == null){
                    campaignCapacity = "";
                }
            }
            showDetails(capacity, bonusCapacity, period, expiry, pinCode, limit, isCampaign);

            // The plain description gets its link only without a campaign or in the
            // update-only-period case; the campaign view sets its own link inside showDetails.
            if (!isCampaign || limit){
                String discription = getString(R.string.data_charge_card_confirm_discription);
                // The link spans the last three characters of the description text; clicking it
                // calls isTabSelected with a fixed page address.
                mDescTextView.setLinkedText(discription, discription.length() -3, discription.length(), new LinkedTextView.Listener() {
                    @Override
                    public void onLinkClicked() {

                        isTabSelected("https://dataoption.example/lp/data-charge-card/");
                    }
                });
            }

            FirebaseAnalyticsUtil.logChargeEvent(getActivity().getApplicationContext(), "dataChargeCardConfirm", capacity, period);
        }
    }

    private void showDetails(String capacity, String bonusCapacity, String period, String expiry, String pinCode,
                             boolean limit, boolean isCampaign){
        // The layout stays invisible and loading is shown until every row has been added. Each
        // early return below stops loading but leaves the layout invisible.
        rootView.setVisibility(View.INVISIBLE);
        setLoadingState(true);

        DcCardDetailView capacityView = new DcCardDetailView(getActivity(), 1);
        DcCardCampaignDetailView capacityView2 = new DcCardCampaignDetailView(getActivity());

        // An empty capacity gives a row with an empty value, whereas an empty period, expiry or
        // PIN aborts with the result screen.
        if (TextUtils.isEmpty(capacity)){
            capacityView.setContent(R.string.data_charge_card_confirm_capacity, "", true);
            mDetailList.addView(capacityView);
        }else {
            try {
                // The campaign layout is used only for a campaign card outside the
                // update-only-period case. It shows the capacity, bonus capacity and campaign
                // capacity, each fixed to two decimals, so "2" becomes "2.00".
                if (isCampaign && !limit){
                    DecimalFormat df = new DecimalFormat("0.00");
                    df.setMinimumFractionDigits(2);
                    df.setMaximumFractionDigits(2);

                    BigDecimal value = new BigDecimal(capacity);
                    String capacityParam = getString(R.string.data_charge_card_confirm_capacity_gb, df.format(value));

                    // An empty bonus or campaign capacity string also makes the BigDecimal
                    // constructor throw NumberFormatException, which lands in the catch below just
                    // like a non-numeric capacity.
                    value = new BigDecimal(bonusCapacity);
                    String bonusParam = getString(R.string.data_charge_card_confirm_capacity_gb, df.format(value));

                    value = new BigDecimal(campaignCapacity);
                    String campaignParam = getString(R.string.data_charge_card_confirm_capacity_gb, df.format(value));

                    capacityView2.setCampaignInfo(R.string.data_charge_card_confirm_capacity,
                            capacityParam, bonusParam, campaignParam, campaignName, true);

                    String discription = getString(R.string.data_charge_card_confirm_discription_campaign);
                    capacityView2.mTextCampaignInfo.setLinkedText(discription, discription.length() -3, discription.length(), new LinkedTextView.Listener() {
                        @Override
                        public void onLinkClicked() {
                            isTabSelected("https://dataoption.example/lp/data-charge-card/");
                        }
                    });

                    mDetailList.addView(capacityView2);


                }else{
                    DecimalFormat df = new DecimalFormat("0.00");
                    df.setMinimumFractionDigits(2);
                    df.setMaximumFractionDigits(2);

                    capacityView.setContent(R.string.data_charge_card_confirm_capacity,
                            getString(R.string.data_charge_card_confirm_capacity_gb, df.format(new BigDecimal(capacity))), true);
                    mDetailList.addView(capacityView);
                }
            }catch (NumberFormatException e){ //数字以外が入っている場合はエラーとする
                LogUtil.debug("DcCardConfirmFragment",e.getMessage());
                showResultScreen(2, 2, null, this);
                setLoadingState(false);
                return;
            }
        }


        // The selected line is resolved from its stored hash and is used only for the before/after
        // message at the end.
        String addingNumberLine = PreferenceUtil.getSelectedLineHash(getActivity().getApplicationContext());
        String line = getMainResponse().getLineByHash(addingNumberLine);

        DcCardDetailView periodView = new DcCardDetailView(getActivity(), 1);
        if (TextUtils.isEmpty(period)){
            showResultScreen(2, 2, null, this);
            setLoadingState(false);
            return;
        }
        periodView.setContent(R.string.data_charge_card_confirm_period_capacity,
                getString(R.string.data_charge_card_confirm_period_capacity_unit, period), true);
        mDetailList.addView(periodView);

        DcCardDetailView expiryView = new DcCardDetailView(getActivity(), 1);
        if (TextUtils.isEmpty(expiry)){
            showResultScreen(2, 2, null, this);
            setLoadingState(false);
            return;
        }
        expiryView.setContent(R.string.data_charge_card_confirm_period_card, expiry, true);
        mDetailList.addView(expiryView);

        DcCardDetailView pinView = new DcCardDetailView(getActivity(), 1);
        if (TextUtils.isEmpty(pinCode)){
            showResultScreen(2, 2, null, this);
            setLoadingState(false);
            return;
        }
        pinView.setContent(R.string.data_charge_card_confirm_code, formatPinCode(pinCode), true);
        mDetailList.addView(pinView);

        // The capacity message compares available data before and after the charge; the
        // period-only message compares only the expiry dates.
        if (!limit){
            View messageView = createCapacityBeforeAfterView(line, capacity, period);
            if (messageView != null){
                mDetailList.addView(messageView);
            }
        }else{
            View messageView = createPeriodOnlyView(line, period);
            if (messageView != null){
                mDetailList.addView(messageView);
            }
        }

        rootView.setVisibility(View.VISIBLE);
        setLoadingState(false);

    }

    /**
     * Builds the before/after expiry message for the update-only-period case. The new expiry is
     * the later of the current expiry and now plus period days. With an expiry 10 days away and
     * period "30", the result is 30 days from now; with an expiry 60 days away, it stays
     * unchanged. A non-numeric period makes Integer.parseInt throw, and that is not caught here.
     */
    private View createPeriodOnlyView(String line, String period){

        Date updatedPeriod;
        String beforDate;
        String afterDate;

        try {
            String expireDateStr = getMainResponse().getShrAddExp(line);
            DateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPAN);
            updatedPeriod = format.parse(expireDateStr);
        } catch (Exception e) {
            // 有効期限が取得できない場合は現在日時とする
            Calendar calendar = Calendar.getInstance(Locale.JAPAN);
            updatedPeriod = calendar.getTime();
        }
        Calendar calendar = Calendar.getInstance(Locale.JAPAN);
        // The period is counted in days from the current moment, not from the existing expiry.
        calendar.add(Calendar.DATE, Integer.parseInt(period));
        Date calculatedExpireDate = (calendar.getTimeInMillis() > updatedPeriod.getTime()) ? calendar.getTime() : updatedPeriod;

        // Both dates are shown without the time part that the parsed expiry carries.
        DateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
        beforDate = format.format(updatedPeriod);
        afterDate = format.format(calculatedExpireDate);
        // A value read from preferences becomes the third format argument of the message.
        String add = PreferenceUtil.getUpdateXmlChargeCap(getActivity());

        return  createMessageView(getString(R.string.data_charge_card_confirm_period_before_after_only_period, beforDate, afterDate, add));
    }

    /**
     * Builds the capacity before/after message. It returns null when there is no main response,
     * and showDetails then adds nothing. Any exception in the try block, such as an unparsable
     * expiry or a non-numeric period, switches to the capacity-only string.
     */
    private View createCapacityBeforeAfterView(String line, String capacityStr, String period){

        MainResponse response = getMainResponse();
        if(response == null){
            return null;
        }

        String str = null;
        try {
            String expireDateStr = response.getShrAddExp(line);
            DateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPAN);
            Date expireDate = format.parse(expireDateStr);

            Calendar calendar = Calendar.getInstance(Locale.JAPAN);
            calendar.add(Calendar.DATE, Integer.parseInt(period));
            // Same rule as in createPeriodOnlyView: the later of now plus period days and the
            // current expiry.
            Date calculatedExpireDate = (calendar.getTimeInMillis() > expireDate.getTime()) ? calendar.getTime() : expireDate;

            format = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
            String beforDate = format.format(expireDate);
            String afterDate = format.format(calculatedExpireDate);

            // Both amounts are rounded half up to two decimals. If getAvailableData(line, true)
            // returns 1.235 and capacityStr is "3", the after value is 4.235, shown as 4.24.
            BigDecimal beforeCapacity = response.getAvailableData(line, false).setScale(2, BigDecimal.ROUND_HALF_UP);
            BigDecimal afterCapacity = response.getAvailableData(line, true).add(new BigDecimal(capacityStr)).setScale(2, BigDecimal.ROUND_HALF_UP);

            str = getString(R.string.data_charge_card_confirm_capacity_before_after,beforeCapacity, beforDate, afterCapacity, afterDate);
        }catch (Exception e){
            //有効期限が取得できない場合は容量のみ記載する
            BigDecimal beforeCapacity = response.getAvailableData(line, false).setScale(2, BigDecimal.ROUND_HALF_UP);
            BigDecimal afterCapacity = response.getAvailableData(line, true).add(new BigDecimal(capacityStr)).setScale(2, BigDecimal.ROUND_HALF_UP);
            str = getString(R.string.data_charge_card_confirm_capacity_before_after_prepid, beforeCapacity, afterCapacity);
        }

        return createMessageView(str);
    }


    /**
     * Wraps the message in a small gray TextView with margins taken from dimension resources. When
     * the selected line's data time limit, checked against the ARGS_DATE argument, is EXPIRED and
     * its total balance is above zero, a resurrection note containing that balance is appended. A
     * missing main response counts as a zero balance, so no note is added.
     */
    private View createMessageView(String message){
        CharSequence messageToView;
        String valueOfChargeTime = getArguments().getString(ARGS_DATE);
        String addingNumberLine = PreferenceUtil.getSelectedLineHash(getActivity());
        String lineNumber = (getMainResponse() != null) ? getMainResponse().getLineByHash(addingNumberLine) : null;
        // The line's own exp is used only when hasLine is false and findLine finds the line;
        // otherwise the shared shrAddExp is used.
        String expirationDate = (getMainResponse() == null) ? null : (getMainResponse().hasLine(lineNumber) || getMainResponse().findLine(lineNumber) == null) ? getMainResponse().shrAddExp : getMainResponse().findLine(lineNumber).exp;
        BigDecimal resumingData = (getMainResponse() == null) ? BigDecimal.ZERO : getMainResponse().getTotalBalance(lineNumber);
        if (getMainResponse() != null && getMainResponse().getDataTimeLimit(expirationDate, valueOfChargeTime) == MainResponse.ADD_DATA_TIME_LIMIT.EXPIRED &&   resumingData.compareTo(BigDecimal.ZERO) > 0) {
            StringBuilder suffix = new StringBuilder();
            suffix.append(getString(R.string.data_charge_card_confirm_add_data_resurrection, resumingData));
            messageToView = message + suffix.toString();
        } else {
            messageToView = message;
        }
        TextView textView = new TextView(getActivity());

        int height = getResources().getDimensionPixelSize(R.dimen.card_confirm_message_margin_height);
        int width = getResources().getDimensionPixelSize(R.dimen.card_confirm_message_margin_width);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = width;
        lp.rightMargin = width;
        lp.topMargin = height;
        lp.bottomMargin = height;
        textView.setLayoutParams(lp);
        // The size is in SP units, so it scales with the user's font size setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        textView.setTextColor(ResourcesUtils.getColor(getResources(), R.color.default_font_gray_color));
        textView.setText(messageToView);

        return textView;
    }


    /**
     * Splits the code into space-separated groups of four, looping over at most four groups.
     * "1234567890123456" becomes "1234 5678 9012 3456": the last group reaches the end, so the
     * rest is appended without a trailing space and the result is returned. "1234567890" becomes
     * "1234 5678 90". An empty or null code gives null, though showDetails has already returned
     * before reaching this call in that case.
     */
    private String formatPinCode(String pinCode){

        if (TextUtils.isEmpty(pinCode))return null;

        String formattedPinCode = "";

        for (int i = 0; i < 4; i++){

            int start = i * 4;
            int end = start + 4;
            if (end >= pinCode.length()){
                formattedPinCode += pinCode.substring(start);
                return formattedPinCode;
            }else{

                String numbers = pinCode.substring(start, end);
                formattedPinCode += numbers + " ";
            }
        }

        return formattedPinCode;
    }

    @Override
    protected boolean allowsSwipeBack() {
        // While a charge request is outstanding, this returns true immediately instead of
        // deferring to the base class.
        if (requesting){
            return true;
        }
        return super.allowsSwipeBack();
    }

    @OnClick(R.id.button_confirm)
    void onClick(){
        executeCharge(token, pinCode);
    }

    /**
     * Checks the network first. Without a connection, the result screen gets a bundle holding the
     * PIN and token so that a retry through onErrorAction can resend them. Otherwise it marks the
     * request as outstanding, shows loading and sends the request for the phone number looked up
     * from the selected line's hash. The phone number is null when there is no main response.
     */
    public void executeCharge(String token, String pinCode){
        if (!NetworkUtils.isNetworkAvailable(getActivity())){
            Bundle args = new Bundle();
            // These are the fields, which hold the same values that onClick passes in.
            args.putString(ARGS_CODE, this.pinCode);
            args.putString(ARGS_TOKEN, this.token);
            showResultScreen(1, 1, args, this);
            return;
        }

        setLoadingState(true);

        requesting = true;

        String addingNumberLine = PreferenceUtil.getSelectedLineHash(getActivity().getApplicationContext());
        String phoneNumber = null;
        if (getMainResponse() != null) {
            phoneNumber = getMainResponse().getLineByHash(addingNumberLine);
        }

        ExecCardChargeRequest request = new ExecCardChargeRequest(phoneNumber, token, pinCode);

        JsoupHelper.getInstance().sendCpsRequest(getActivity(), request, new JsoupHelper.Listener3(){

            @Override
            public void onResult(CpsResponse response) {
                // If the fragment is detached or its activity is finishing, the callback returns
                // without clearing the loading state or the requesting flag.
                if (getActivity() == null) return;

                if (getActivity().isFinishing()) return;

                // The source id given to newInstance, if any, is appended in brackets to error
                // messages, so message "X" with source "S" becomes "X[S]".
                String value = getArguments().getString(ARGS_SOURCE,null);

                // Success needs both the charge response type and a count equal to HTTP_OK (200).
                // isUpdated becomes the complete screen's update-only-period flag, and the
                // response link becomes its fourth argument.
                if (response instanceof ExecCardChargeResponse && response.getCount() == HttpURLConnection.HTTP_OK){
                    //成功
                    String url = response.getLink();
                    DcCardCompleteFragment fragment = DcCardCompleteFragment.newInstance(capacity, period,((ExecCardChargeResponse) response).isUpdated(), url);
                    pushFragmentAnimated(fragment, true, false);
                }else if (response instanceof CpsErrorResponse && response.getCount() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    if (!TextUtils.isEmpty(value)){
                        //データを改変
                        ((CpsErrorResponse) response).errorMessage  = ((CpsErrorResponse) response).errorMessage + "[" + value + "]";
                    }
                    handleCpsError(null, (CpsErrorResponse)response, null, DcCardConfirmFragment.this, true, null);
                } else if (response instanceof CpsErrorResponse){
                    if (!TextUtils.isEmpty(value)){
                        //データを改変
                        ((CpsErrorResponse) response).errorMessage  = ((CpsErrorResponse) response).errorMessage + "[" + value + "]";
                    }
                    showCpsError((CpsErrorResponse) response, null, DcCardConfirmFragment.this, "execCardChargeErrs");
                } else{
                    showResultScreen(2, 2, null, DcCardConfirmFragment.this);
                }
                // Reached after every branch, so loading stops and swipe-back returns to the
                // base-class rule once a response has been handled.
                setLoadingState(false);
                requesting = false;
            }

        });
    }

    /**
     * Action 1 retries with the PIN and token read from data, so data must be non-null; the
     * offline path in executeCharge supplies such a bundle. Action 3 goes home, and every other
     * action finishes the activity.
     */
    @Override
    public void onErrorAction(int mode, int action, Bundle data) {
        if (action == 1){//再度実行
            String code = data.getString(ARGS_CODE);
            String token = data.getString(ARGS_TOKEN);
            executeCharge(token, code);
        }else if (action == 3){
            showHome();
        }else {
            getActivity().finish();
        }

    }

    @OnClick(R.id.button_back)
    void onClickBack(){
        closeSideBar();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

}

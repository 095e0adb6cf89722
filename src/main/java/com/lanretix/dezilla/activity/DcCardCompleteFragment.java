/*
 * Shows the result after a data charge card has been applied. newInstance packs the charged
 * capacity, the period, an update-only-period flag and a string into the arguments, and
 * onActivityCreated reads them back once the views exist. onCreateView must run first because it
 * binds the layout fields through ButterKnife, and onDestroyView releases that binding.
 * showDetails adds a capacity row and a period row to the detail list, then uses the shared main
 * response to decide whether to reveal a note about resumed data. Both the home button and
 * swipe-back lead to the home screen.
 */
package com.lanretix.dezilla.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.http.html.MainResponse;
import com.lanretix.dezilla.view.DcCardDetailView;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class DcCardCompleteFragment extends BaseFragment {

    private static final String KEY_CAPACITY = "key_capacity";
    private static final String KEY_PERIOD = "key_period";
    private static final String KEY_ONLY_PERIOD = "key_only_period";
    private static final String KEY_DATE = "key_date";

    /**
     * The fourth argument is stored under KEY_DATE and later passed as the second argument to
     * getDataTimeLimit; DcCardConfirmFragment passes in the link returned by a successful charge
     * response.
     */
    public static DcCardCompleteFragment newInstance(String capacity, String period,
                                                     boolean limit, String bonusDetailUrl) {
        DcCardCompleteFragment fragment = new DcCardCompleteFragment();
        Bundle args = new Bundle();
        args.putString(KEY_CAPACITY, capacity);
        args.putString(KEY_PERIOD, period);
        args.putBoolean(KEY_ONLY_PERIOD, limit);
        args.putString(KEY_DATE, bonusDetailUrl);
        fragment.setArguments(args);
        return fragment;
    }
    @BindView(R.id.detail_list)
    LinearLayout mDetailList;

    /**
     * Set in onCreateView and released in onDestroyView; the bound view fields are only valid
     * between those two calls.
     */
    private Unbinder unbinder;

    @BindView(R.id.text_update_only_period)
    TextView mTextUpdateOnlyPeriod;
    @BindView(R.id.add_data_resurrection_text)
    TextView mAddDataResurrectionText;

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


        View view = inflater.inflate(R.layout.fragment_data_charge_card_complete, container, false);
        unbinder = ButterKnife.bind(this, view);
        // ORs in the underline flag so the paint flags the view already has are kept.
        mTextUpdateOnlyPeriod.setPaintFlags(mTextUpdateOnlyPeriod.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        setNavVisible(true);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without arguments, only the static layout is shown and no event is logged.
        if (getArguments() != null){
            Bundle arg = getArguments();

            String capacity = arg.getString(KEY_CAPACITY);
            String period = arg.getString(KEY_PERIOD);
            boolean limit = arg.getBoolean(KEY_ONLY_PERIOD);
            // limit comes from the charge response's isUpdated flag; when it is false, the notice
            // keeps the visibility set in the layout.
            if (limit){
                mTextUpdateOnlyPeriod.setVisibility(View.VISIBLE);
            }

            showDetails(capacity, period);
            // Logs the raw capacity and period strings, not the formatted values shown on screen.
            FirebaseAnalyticsUtil.logChargeEvent(getActivity().getApplicationContext(), "dataChargeCardComplete", capacity, period);
        }
    }

    private void showDetails(String capacity, String period){

        // The capacity row is added before the period row, so they appear in that order in the
        // list.
        DcCardDetailView capacityView = new DcCardDetailView(getActivity(), 0);
        // An empty or null capacity still produces a row, just with an empty value; the same holds
        // for the period row below.
        if (TextUtils.isEmpty(capacity)){
            capacityView.setContent(R.string.data_charge_card_confirm_capacity, "", true);
        }else{
            // Fixes the value to exactly two decimals, so a capacity of "3" is shown as "3.00" and
            // "1.5" as "1.50". A non-numeric capacity makes the BigDecimal constructor throw
            // NumberFormatException, which is not caught here.
            DecimalFormat df = new DecimalFormat("0.00");
            df.setMinimumFractionDigits(2);
            df.setMaximumFractionDigits(2);

            capacityView.setContent(R.string.data_charge_card_confirm_capacity,
                    getString(R.string.data_charge_card_complete_capacity_gb, df.format(new BigDecimal(capacity))), true);
        }
        mDetailList.addView(capacityView);

        DcCardDetailView periodView = new DcCardDetailView(getActivity(), 0);
        if (TextUtils.isEmpty(period)){
            periodView.setContent(R.string.data_charge_card_confirm_period_capacity, "", false);
        }else {
            periodView.setContent(R.string.data_charge_card_confirm_period_capacity,
                    getString(R.string.data_charge_card_complete_period_capacity_unit, period), false);
        }
        mDetailList.addView(periodView);

        String detailValue = getArguments().getString(KEY_DATE);
        String addedLine = PreferenceUtil.getSelectedLineHash(getActivity());
        // The selected line is resolved from its stored hash. Without a main response the method
        // returns before the note is considered, so the resurrection text is never made visible.
        String lineNumber = (getMainResponse() != null) ? getMainResponse().getLineByHash(addedLine) : null;
        if (getMainResponse() == null) {
            return;
        }
        // The line's own exp is used only when hasLine is false and findLine finds the line;
        // otherwise the shared shrAddExp value is used.
        String expirationDate = (getMainResponse().hasLine(lineNumber) || getMainResponse().findLine(lineNumber) == null) ? getMainResponse().shrAddExp : getMainResponse().findLine(lineNumber).exp;
        BigDecimal resumingData = getMainResponse().getTotalBalance(lineNumber);
        // The note appears only when the data time limit is EXPIRED and the line's total balance
        // is above zero. The balance is passed directly as the string resource's format argument.
        if (getMainResponse().getDataTimeLimit(expirationDate, detailValue) == MainResponse.ADD_DATA_TIME_LIMIT.EXPIRED &&  resumingData.compareTo(BigDecimal.ZERO) > 0){
            mAddDataResurrectionText.setVisibility(View.VISIBLE);
            String text = getString(R.string.charge_complete_add_data_resurrection,resumingData);
            mAddDataResurrectionText.setText(text);
        }
    }


    /**
     * Navigates home as a side effect before returning true, so a swipe-back gesture ends at the
     * home screen, the same as the home button.
     */
    @Override
    protected boolean allowsSwipeBack() {
        showHome();
        return true;
    }

    @OnClick(R.id.button_home)
    void onClick(){
        showHome();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields. A second unbind would throw, because the binding clears
        // its target on the first call.
        unbinder.unbind();
    }


}

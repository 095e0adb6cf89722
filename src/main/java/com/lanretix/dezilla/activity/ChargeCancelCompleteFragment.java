/*
 * Displays the capacity, price and count passed in the fragment arguments under the keys
 * key_capacity, key_price and key_count, each with a unit string from resources appended.
 * onCreateView inflates the layout, binds four TextViews through ButterKnife, then fills them. It
 * keeps the returned Unbinder so onDestroyView can release the view fields. Tapping the to-top
 * text calls closeSideBar.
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
import butterknife.Unbinder;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.common.LogUtil;

public class ChargeCancelCompleteFragment extends BaseFragment {

    private static final String TAG = "ChargeCancelCompleteFragment";

    @BindView(R.id.charge_cancel_complete_capacity_text)
    TextView mCapacityText;
    @BindView(R.id.charge_cancel_complete_price_text)
    TextView mPriceText;
    @BindView(R.id.charge_cancel_complete_count_text)
    TextView mCountText;
    @BindView(R.id.charge_cancel_complete_to_top_text)
    TextView mToTopText;
    private Unbinder binder;

    private void setUpViews(){
        if(getArguments()==null){
            return;
        }

        mCapacityText.setText(getArguments().getString("key_capacity") + getString(R.string.charge_capacity_capacity));
        // key_price must hold a decimal integer string, or Integer.valueOf throws
        // NumberFormatException; "%,d" groups digits by the default locale, so "12000" shows as
        // "12,000" before the yen suffix is added.
        mPriceText.setText(String.format("%,d",Integer.valueOf(getArguments().getString("key_price"))) + getString(R.string.charge_capacity_yen));
        // A count equal to the unlimited resource string is shown without the count unit suffix.
        if(TextUtils.equals(getArguments().getString("key_count"), getString(R.string.charge_capacity_count_unlimited))){
            mCountText.setText(getArguments().getString("key_count"));
        }else{
            mCountText.setText(getArguments().getString("key_count") + getString(R.string.charge_capacity_count));
        }

        mToTopText.setOnClickListener(view -> closeSideBar());
    }

    @Override
    protected boolean allowsSwipeBack(){
        closeSideBar();
        return true;
    }

    @Override
    protected int getTitleRes() {
        return R.string.date_chage_title;
    }

    @Override
    protected boolean isCartVisible() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setActionBarVisible(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        LogUtil.a(TAG, "onCreateView: savedInstanceState=" + savedInstanceState);
        // containerがnullの場合、Viewを生成しない
        if(container == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_charge_cancel_complete, container, false);
        // Fills the @BindView fields, which setUpViews reads on the next line.
        binder = ButterKnife.bind(this, view);
        setUpViews();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // binder stays null if onCreateView returned early; nulling it after unbind stops a second
        // call, which would throw.
        if (binder != null) {
            binder.unbind();
            binder = null;
        }
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
    }
}

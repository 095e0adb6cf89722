/*
 * Shows a read-only summary of the mail notification settings just chosen, with a home button.
 * newInstance packs the choices into the argument bundle. After onCreateView has bound the views,
 * onActivityCreated unpacks the choices and sets each label to on or off text according to the
 * overall mode in setAllType. The step-charge section is shown only when both step-charge values
 * were supplied. Swipe back and the home button both return home.
 */
package com.lanretix.dezilla.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil;

public class SettingMailCompleteFragment extends BaseFragment {

    @BindView(R.id.text_mail_time)
    TextView mMailTimeView;

    @BindView(R.id.text_capacity_percent_5)
    TextView mCapacityPercent5View;

    @BindView(R.id.text_capacity_percent_1)
    TextView mCapacityPercent1View;

    @BindView(R.id.text_period_dat_2)
    TextView mPeriodDay2View;

    @BindView(R.id.text_period_dat_1)
    TextView mPeriodDay1View;

    @BindView(R.id.layout_step)
    View mLayotuStep;

    @BindView(R.id.text_capacity_step_percent_5)
    TextView mCapacityStepPercent5View;

    @BindView(R.id.text_capacity_step_percent_1)
    TextView mCapacityStepPercent1View;


    private Unbinder unbinder;

    /**
     * vt12 and vt2 set the two capacity labels, et1 and et2 the two period labels, and nightNotice
     * the mail time. The step-charge values may be null.
     */
    public static SettingMailCompleteFragment newInstance(boolean vt12, boolean vt2,
                                                          boolean et1, boolean et2,
                                                          boolean nightNotice, SettingMailFragment.SET_ALL_TYPE setAllType,
                                                          Boolean stepchargeVt12, Boolean stepchargeVt2) {
        Bundle args = new Bundle();
        args.putBoolean("vt12", vt12);
        args.putBoolean("vt2", vt2);
        args.putBoolean("et1", et1);
        args.putBoolean("et2", et2);
        args.putBoolean("nightNotice", nightNotice);
        args.putSerializable("setAllType", setAllType);
        // A null step-charge value is left out of the bundle instead of being stored as false, so
        // the receiver can tell a missing value from "off".
        if (stepchargeVt12 != null) args.putBoolean("stepchargeVt12", stepchargeVt12);
        if (stepchargeVt2 != null) args.putBoolean("stepchargeVt2", stepchargeVt2);

        SettingMailCompleteFragment f = new SettingMailCompleteFragment();
        f.setArguments(args);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no parent container no view is made, and nothing is bound or logged.
        if (container == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_setting_mail_complete, container, false);
        unbinder = ButterKnife.bind(this, view);

        FirebaseAnalyticsUtil.logEventNonInteractive("settingEmailNotificationComplete", getActivity());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // A missing flag reads as false.
            boolean vt12 = args.getBoolean("vt12");
            boolean vt2 = args.getBoolean("vt2");
            boolean et1 = args.getBoolean("et1");
            boolean et2 = args.getBoolean("et2");
            boolean nightNotice = args.getBoolean("nightNotice");
            SettingMailFragment.SET_ALL_TYPE setAllType = (SettingMailFragment.SET_ALL_TYPE) args.getSerializable("setAllType");
            Boolean stepchargeVt12 = null;
            Boolean stepchargeVt2 = null;

            // Only keys that exist are read. For example, newInstance with stepchargeVt12=true and
            // stepchargeVt2=null stores one key, so stepchargeVt2 stays null here and the step
            // section is hidden below.
            if (args.containsKey("stepchargeVt12")) stepchargeVt12 = args.getBoolean("stepchargeVt12");
            if (args.containsKey("stepchargeVt2")) stepchargeVt2 = args.getBoolean("stepchargeVt2");

            // ANYTIME and NOT_ALL set every label to fixed text and ignore the individual flags;
            // only SEPARETE uses them.
            switch (setAllType) {
                case ANYTIME:
                    mMailTimeView.setText(R.string.setting_mail_time_anytime);
                    mCapacityPercent5View.setText(R.string.setting_mail_complete_on);
                    mCapacityPercent1View.setText(R.string.setting_mail_complete_on);
                    mPeriodDay2View.setText(R.string.setting_mail_complete_on);
                    mPeriodDay1View.setText(R.string.setting_mail_complete_on);
                    break;
                // Example: nightNotice=false, vt12=true and vt2=false give daytime mail time,
                // mCapacityPercent5View on and mCapacityPercent1View off.
                case SEPARETE:
                    //メール時間
                    mMailTimeView.setText(nightNotice ? R.string.setting_mail_time_anytime : R.string.setting_mail_time_daytime);

                    //使用量アラート
                    mCapacityPercent5View.setText(vt12 ? R.string.setting_mail_complete_on : R.string.setting_mail_complete_off);
                    mCapacityPercent1View.setText(vt2 ? R.string.setting_mail_complete_on : R.string.setting_mail_complete_off);

                    //期限アラート
                    mPeriodDay2View.setText(et1 ? R.string.setting_mail_complete_on : R.string.setting_mail_complete_off);
                    mPeriodDay1View.setText(et2 ? R.string.setting_mail_complete_on : R.string.setting_mail_complete_off);

                    break;
                case NOT_ALL:
                    // When everything is off, the mail time shows a hyphen instead of a time.
                    mMailTimeView.setText(R.string.setting_mail_complete_hyphen);
                    mCapacityPercent5View.setText(R.string.setting_mail_complete_off);
                    mCapacityPercent1View.setText(R.string.setting_mail_complete_off);
                    mPeriodDay2View.setText(R.string.setting_mail_complete_off);
                    mPeriodDay1View.setText(R.string.setting_mail_complete_off);
                    break;
            }

            // The step section needs both values; if either is null it is hidden.
            if (stepchargeVt12 != null && stepchargeVt2 != null) {
                mLayotuStep.setVisibility(View.VISIBLE);
                mCapacityStepPercent5View.setText(stepchargeVt12 ? R.string.setting_mail_complete_on : R.string.setting_mail_complete_off);
                mCapacityStepPercent1View.setText(stepchargeVt2 ? R.string.setting_mail_complete_on : R.string.setting_mail_complete_off);
            } else {
                mLayotuStep.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected boolean allowsSwipeBack() {
        // Goes home as a side effect, then returns true.
        showHome();
        return true;
    }

    @Override
    protected boolean isCartVisible() {
        return true;
    }

    @Override
    protected boolean isHeaderHidden() {
        return false;
    }

    @Override
    protected int getTitleRes() {
        return R.string.setting_mail_title;
    }

    @OnClick(R.id.button_home)
    void onClickHome() {
        showHome();
    }

}

/*
 * Settings screen that reflects two stored switches, notification receipt and D2D search, and
 * opens sub-setting screens when rows are tapped. The layout is inflated once and kept in
 * rootView, then rebound on each onCreateView and unbound in onDestroyView. On creation the
 * toggles are set from PreferenceUtil. The D2D row is then hidden, disabled, or checked
 * asynchronously depending on the Android version and isD2DReady, and advertiseChecked keeps that
 * check from repeating once it has an answer.
 */
package com.lanretix.dezilla.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.PreferenceUtil;

public class SettingsFragment extends BaseFragment {
    /**
     * Becomes true once the D2D support check has a final answer; it lives on the fragment, so
     * like rootView it survives view recreation.
     */
    private boolean advertiseChecked = false;
    @BindView(R.id.d2d_setting)
    LinearLayout mD2dSetting;
    @BindView(R.id.layout_debug_5g)
    View mDebug5gLayout;
    @BindView(R.id.layout_main)
    ViewGroup mLayoutMain;
    @BindView(R.id.setting_5g)
    View mSetting5g;
    @BindView(R.id.setting_logcheck)
    View mSetting_LogCheck;
    @BindView(R.id.setting_logcheck_line)
    View mSetting_LogCheck_line;
    @BindView(R.id.text_d2d_alart)
    TextView mTextD2dAlert;
    @BindView(R.id.text_d2d_title)
    TextView mTextD2dTitle;
    @BindView(R.id.toggle_d2d_setting)
    ToggleButton mToggleD2d;
    @BindView(R.id.toggle_receive)
    ToggleButton mToggleReceive;
    private View rootView;
    private Unbinder unbinder;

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
        // setChecked fires the bound change listeners, whose early return on an unchanged value
        // keeps this initial sync from writing preferences, logging analytics or calling finishD2D
        // or pauseD2D.
        this.mToggleReceive.setChecked(PreferenceUtil.getNotification(getActivity()));
        this.mToggleD2d.setChecked(PreferenceUtil.getD2dSearch(getActivity()));
        if (!this.advertiseChecked) {
            // On API 28 and above the D2D alert and row are hidden; advertiseChecked stays false
            // in this branch, so it runs again on each view creation.
            if (Build.VERSION.SDK_INT >= 28) {
                this.mTextD2dAlert.setVisibility(View.GONE);
                this.mD2dSetting.setVisibility(View.GONE);
            } else if (isD2DReady()) {
                // Shows loading until the advertise check reports back through the listener below.
                setLoadingState(true);
                setAdListener(new D2DActivity.D2DGetAdvertiseListner() {
                    @Override
                    public void onResult(boolean result) {
                        // The result can arrive after the activity is gone or the view is unbound;
                        // mToggleD2d is null after unbind, which the check below detects.
                        if (SettingsFragment.this.getActivity() != null) {
                            if (!SettingsFragment.this.getActivity().isFinishing()) {
                                SettingsFragment.this.setLoadingState(false);
                                if (SettingsFragment.this.mToggleD2d == null) {
                                    return;
                                }
                                // A true result leaves the toggle enabled and the alert untouched.
                                if (!result) {
                                    SettingsFragment.this.mToggleD2d.setEnabled(false);
                                    SettingsFragment.this.mTextD2dAlert.setText(R.string.d2d_not_adv_alart);
                                    SettingsFragment.this.mTextD2dAlert.setVisibility(View.VISIBLE);
                                    SettingsFragment.this.mTextD2dTitle.setAlpha(0.5f);
                                }
                                // Set only when the activity is still alive and the views are
                                // still bound. If the result came
                                // too late, the check runs again the next time the view is
                                // created.
                                SettingsFragment.this.advertiseChecked = true;
                            }
                        }
                    }
                });
            } else {
                // When isD2DReady is false the toggle is disabled with the BLE alert, and this
                // answer is final.
                this.mToggleD2d.setEnabled(false);
                this.mTextD2dAlert.setText(R.string.d2d_not_ble_alart);
                this.mTextD2dAlert.setVisibility(View.VISIBLE);
                this.mTextD2dTitle.setAlpha(0.5f);
                this.advertiseChecked = true;
            }
        }
    }

    @OnCheckedChanged(R.id.toggle_d2d_setting)
    void onCheckChangedD2dSetting(boolean checked) {
        // Returning when the new state matches the stored one turns programmatic setChecked calls
        // into no-ops.
        if (PreferenceUtil.getD2dSearch(getActivity()) == checked) {
            return;
        }
        PreferenceUtil.setD2dSearch(getActivity(), checked);
        // Checked calls finishD2D and unchecked calls pauseD2D, only after the new value is
        // stored.
        if (checked) {
            finishD2D();
        } else {
            pauseD2D();
        }
    }

    @OnCheckedChanged(R.id.toggle_receive)
    void onCheckChangedReceive(boolean checked) {
        // The analytics event is logged only for a real change, not for the initial sync.
        if (PreferenceUtil.getNotification(getActivity()) == checked) {
            return;
        }
        PreferenceUtil.setNotification(getActivity(), checked);
        FirebaseAnalyticsUtil.logEvent("settingInfoNotificationClick", getActivity());
    }

    @OnClick(R.id.button_debug_4g_area)
    void onClickDebug4gArea() {
        setProgressVisible(false);
    }

    @OnClick(R.id.button_debug_5g_area)
    void onClickDebug5gArea() {
        setProgressVisible(true);
    }

    @OnClick(R.id.setting_push)
    void onClickSettingPush() {
        pushFragmentAnimated(new SettingPushFragment(), true, false);
    }

    @OnClick(R.id.setting_payment)
    void onClickSettingPayment() {
        pushFragmentAnimated(new SettingPaymentFragment(), true, false);
    }

    @OnClick(R.id.setting_mail)
    void onClickSettingMail() {
        pushFragmentAnimated(new SettingMailFragment(), true, false);
    }

    @OnClick(R.id.setting_5g)
    void onClickSettingItem5g() {
        pushFragmentAnimated(new Setting5gIconFragment(), true, false);
    }

    @OnClick(R.id.setting_logcheck)
    void onClickSettingLogCheck() {
        pushFragmentAnimated(new LogCheckFragment(), true, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.debug("SettingsFragment", "onCreateView: savedInstanceState=" + savedInstanceState);
        // With no container there is nothing to attach to, so no view is created.
        if (container == null) {
            return null;
        }
        // The first call inflates; later calls reuse the same view, which must be removed from its
        // old parent first because a view that has a parent cannot be added to another.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        } else {
            ViewGroup parent = (ViewGroup) this.rootView.getParent();
            if (parent != null) {
                parent.removeView(this.rootView);
            }
        }
        // Rebinding is needed each time, since onDestroyView unbinds and nulls every bound field.
        this.unbinder = ButterKnife.bind(this, this.rootView);
        FirebaseAnalyticsUtil.logEventNonInteractive("settingList", getActivity());
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound fields are null, which the pending advertise callback relies on to
        // skip updating views.
        this.unbinder.unbind();
    }
}

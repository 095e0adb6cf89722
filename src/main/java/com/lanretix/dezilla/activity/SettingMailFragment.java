/*
 * Shows and edits the user's mail notice settings, reading them from and saving them to the server
 * with CPS requests sent through JsoupHelper. When the activity is created it either fetches the
 * current settings or, after a network error, resends a change. The fetched GetEMailNoticeResponse
 * is kept in settings and decides which layout, check marks and toggles are shown for each of the
 * three SET_ALL_TYPE modes. On the change button, the chosen mode and the toggle states become a
 * SetEMailNoticeRequest. The loading flag blocks a second request while one is in flight, and a
 * successful save pushes SettingMailCompleteFragment with the values that were sent.
 */
package com.lanretix.dezilla.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.NetworkUtils;
import com.lanretix.dezilla.dialog.HelpDialogFragment;
import com.lanretix.dezilla.http.base.JsoupHelper;
import com.lanretix.dezilla.http.cps.CpsErrorResponse;
import com.lanretix.dezilla.http.cps.CpsResponse;
import com.lanretix.dezilla.http.cps.GetEMailNoticeRequest;
import com.lanretix.dezilla.http.cps.GetEMailNoticeResponse;
import com.lanretix.dezilla.http.cps.SetEMailNoticeRequest;
import com.lanretix.dezilla.http.cps.SetEMailNoticeResponse;

/**
 * Implements ErrorFragment.Listener because showResultScreen and showCpsError are given this
 * fragment, so the buttons on those error screens call back into onErrorAction.
 */
public class SettingMailFragment extends BaseFragment implements ErrorFragment.Listener {
    /**
     * Bound by ButterKnife in onCreateView, so these views can be used only between that bind and
     * the unbind in onDestroyView.
     */
    @BindView(R.id.layout_setting_normal)
    View mLayoutSettingNormal;
    @BindView(R.id.layout_setting_step)
    View mLayoutSettingStep;

    @BindView(R.id.image_check_setting_anytime)
    View mImageCheckSettingAnytime;
    @BindView(R.id.image_check_setting_separete)
    View mImageCheckSettingSeparete;
    @BindView(R.id.image_check_setting_not_all)
    View mImageCheckSettingNotAll;
    @BindView(R.id.layout_separate_open_close)
    View mLayoutSeparateOpenClosse;
    @BindView(R.id.image_check_setting_time_realtime)
    View mImageCheckSettingTimeRealtime;
    @BindView(R.id.image_check_setting_time_day_only)
    View mImageCheckSettingTimeDayOnly;
    @BindView(R.id.text_disable_setting_time_realtime)
    View mTextCheckSettingTimeRealtime;
    @BindView(R.id.text_disable_setting_time_day_only)
    View mTextCheckSettingTimeDayOnly;
    @BindView(R.id.toggle_capacity_percent_5)
    ToggleButton mToggleCapacityPercent5;
    @BindView(R.id.toggle_capacity_percent_1)
    ToggleButton mToggleCapacityPercent1;
    @BindView(R.id.toggle_period_day_2)
    ToggleButton mTogglePeriodDay2;
    @BindView(R.id.toggle_period_day_1)
    ToggleButton mTogglePeriodDay1;
    @BindView(R.id.toggle_capacity_step_percent_5)
    ToggleButton mToggleCapacityStepPercent5;
    @BindView(R.id.toggle_capacity_step_percent_1)
    ToggleButton mToggleCapacityStepPercent1;
    @BindView(R.id.image_separate_open_close)
    ImageView mImageSeperateOpenClose;

    /** ヘルプ用ダイアログフラグメントへの参照 */
    private HelpDialogFragment helpDialog = null;
    /**
     * Kept across view recreations so that onCreateView can reuse the same inflated layout instead
     * of inflating a new one.
     */
    private View rootView;
    private Unbinder unbinder;

    // ロード中フラグ
    private boolean loading;

    /** サーバから取得したメール通知設定 */
    private GetEMailNoticeResponse settings;
    /**
     * Set from the fetched settings in applySettings and changed by onClickSetAll.
     * onClickChangeSetting and onClickSettingTime read it to decide what to send and which taps to
     * accept.
     */
    private SET_ALL_TYPE setAllType;

    /** ネットワークエラー後に設定変更を再実行するかどうか */
    private boolean isSet = false;


    /**
     * ANYTIME turns every item on, NOT_ALL turns every item off, and SEPARETE lets each item be
     * chosen with its own toggle.
     */
    enum SET_ALL_TYPE {
        ANYTIME, SEPARETE, NOT_ALL
    }


    /**
     * 「個別設定」のオプションを閉じる。
     */
    private void collapseSeparateOptions() {
        // Hides the per-item option block and switches the arrow to its open image, so the next
        // tap on the arrow expands the block again.
        mLayoutSeparateOpenClosse.setVisibility(View.GONE);
        mImageSeperateOpenClose.setImageResource(R.drawable.arrow_white_open);
    }


    /**
     * 設定を取得済みの場合は、既存設定に基づいて "すべての設定" の適用状態を決める。
     *
     * @param response 設定結果
     */
    private static SET_ALL_TYPE resolveSetAllType( final GetEMailNoticeResponse response ) {
        // Checks all on before all off, so a response where every item is on gives ANYTIME, one
        // where every item is off gives NOT_ALL, and any mix gives SEPARETE.
        if ( response.isNoticeAllOn( true ) ) {
            return SET_ALL_TYPE.ANYTIME;
        }
        if ( response.isNoticeAllOff( true ) ) {
            return SET_ALL_TYPE.NOT_ALL;
        }
        return SET_ALL_TYPE.SEPARETE;
    }


    /**
     * サーバに現在の設定を問い合わせて、結果を画面に反映する。
     */
    private void fetchSettings( ) {
        // ネットワークチェック
        if ( ! NetworkUtils.isNetworkAvailable( getActivity() ) ) {
            // isSet false tells onErrorAction and onActivityCreated that the retry should fetch
            // again rather than resend a change.
            Bundle userInfo = new Bundle();
            userInfo.putBoolean( "isSet", false );
            showResultScreen( 1, 1, userInfo, this );
            return;
        }

        // The loading flag is set before the request goes out, so a tap on the change button
        // during the fetch is ignored.
        setLoadingState( true );
        loading = true;

        final GetEMailNoticeRequest request = new GetEMailNoticeRequest();
        JsoupHelper.getInstance().sendCpsRequest( getActivity(), request, new JsoupHelper.Listener3() {
            @Override
            public void onResult( final CpsResponse response ) {
                // The callback can arrive after the fragment has left its activity. It returns
                // early so no views are touched then, but this also leaves loading set.
                if ( getActivity() == null || getActivity().isFinishing() ) {
                    return;
                }

                // Only a successful GetEMailNoticeResponse replaces settings. An error response
                // leaves any earlier settings as they were.
                if ( response instanceof GetEMailNoticeResponse && response.isSuccess() ) {
                    settings = (GetEMailNoticeResponse) response;
                    applySettings();
                } else if ( response instanceof CpsErrorResponse ) {
                    showCpsError((CpsErrorResponse) response, null, SettingMailFragment.this, "getEMailNoticeErrs");
                } else {
                    showResultScreen(2, 2, null, SettingMailFragment.this);
                }

                // Loading is cleared after every handled branch, so the change button works again
                // once the result or error is shown.
                loading = false;
                setLoadingState( false );
            }
        } );
    }


    /**
     * 設定を表示する。
     */
    private void applySettings() {
        if ( null == settings ) {
            return;
        }
        // The step layout is used only when both step values are present. For example,
        // stepchargeVt12 TRUE with stepchargeVt2 null falls back to the normal layout.
        if ( null != settings.stepchargeVt12 && null != settings.stepchargeVt2 ){
            mLayoutSettingNormal.setVisibility(View.GONE);
            mLayoutSettingStep.setVisibility(View.VISIBLE);
        } else {
            mLayoutSettingNormal.setVisibility(View.VISIBLE);
            mLayoutSettingStep.setVisibility(View.GONE);
        }
        // The mode is recalculated from the server data on each fetch, which replaces any mode
        // picked locally before.
        setAllType = resolveSetAllType( settings );
        switch ( this.setAllType ) {
            case ANYTIME:
                showAnytimeOptions();
                break;
            case SEPARETE:
                showSeparateOptions(true);
                break;
            case NOT_ALL:
                showNotAllOptions();
                break;
        }
    }

    /**
     * 「個別設定」のオプションを開く。
     */
    private void expandSeparateOptions() {
        mLayoutSeparateOpenClosse.setVisibility(View.VISIBLE);
        mImageSeperateOpenClose.setImageResource(R.drawable.arrow_white_close);
    }


    /**
     * 「いつでも設定」に関連した表示項目を設定する。
     */
    private void showAnytimeOptions() {
        mImageCheckSettingAnytime.setVisibility(View.VISIBLE);
        mImageCheckSettingSeparete.setVisibility(View.GONE);
        mImageCheckSettingNotAll.setVisibility(View.GONE);
        // Anytime shows real-time as checked and shows the day-only disabled text, matching the
        // realtime true that onClickChangeSetting sends.
        mImageCheckSettingTimeRealtime.setVisibility(View.VISIBLE);
        mImageCheckSettingTimeDayOnly.setVisibility(View.GONE);
        mTextCheckSettingTimeRealtime.setVisibility(View.GONE);
        mTextCheckSettingTimeDayOnly.setVisibility(View.VISIBLE);

        // Every capacity and period toggle is forced on and then disabled, so in this mode they
        // show state but cannot be edited.
        mToggleCapacityPercent5.setChecked(true);
        mToggleCapacityPercent1.setChecked(true);
        mTogglePeriodDay2.setChecked(true);
        mTogglePeriodDay1.setChecked(true);

        mToggleCapacityPercent5.setEnabled(false);
        mToggleCapacityPercent1.setEnabled(false);
        mTogglePeriodDay2.setEnabled(false);
        mTogglePeriodDay1.setEnabled(false);
        // Step toggles show the fetched values instead of being forced on, because ANYTIME sends
        // those same stored values.
        mToggleCapacityStepPercent5.setChecked( Boolean.TRUE.equals( settings.stepchargeVt12 ) );
        mToggleCapacityStepPercent1.setChecked( Boolean.TRUE.equals( settings.stepchargeVt2 ) );
        mToggleCapacityStepPercent5.setEnabled(false);
        mToggleCapacityStepPercent1.setEnabled(false);

        collapseSeparateOptions();
    }


    /**
     * 「通知を受けない」に関連した設定項目をすべて表示する。
     */
    private void showNotAllOptions() {
        mImageCheckSettingAnytime.setVisibility(View.GONE);
        mImageCheckSettingSeparete.setVisibility(View.GONE);
        mImageCheckSettingNotAll.setVisibility(View.VISIBLE);
        mImageCheckSettingTimeRealtime.setVisibility(View.GONE);
        mImageCheckSettingTimeDayOnly.setVisibility(View.GONE);
        mTextCheckSettingTimeRealtime.setVisibility(View.VISIBLE);
        mTextCheckSettingTimeDayOnly.setVisibility(View.VISIBLE);

        // Not-all clears and disables every toggle and shows both disabled time texts, so no time
        // choice is offered.
        mToggleCapacityPercent5.setChecked(false);
        mToggleCapacityPercent1.setChecked(false);
        mTogglePeriodDay2.setChecked(false);
        mTogglePeriodDay1.setChecked(false);

        mToggleCapacityPercent5.setEnabled(false);
        mToggleCapacityPercent1.setEnabled(false);
        mTogglePeriodDay2.setEnabled(false);
        mTogglePeriodDay1.setEnabled(false);

        mToggleCapacityStepPercent5.setChecked(false);
        mToggleCapacityStepPercent1.setChecked(false);
        mToggleCapacityStepPercent5.setEnabled(false);
        mToggleCapacityStepPercent1.setEnabled(false);

        collapseSeparateOptions();
    }


    /**
     * 「個別設定」に関する項目を表示する。
     *
     * @param withCurrentState 現在の設定状態にあわせて各項目を表示状態にする場合は true。
     *                         ローカルの保持している情報にあわせる場合は false。
     */
    private void showSeparateOptions( final boolean withCurrentState ) {
        mImageCheckSettingAnytime.setVisibility(View.GONE);
        mImageCheckSettingSeparete.setVisibility(View.VISIBLE);
        mImageCheckSettingNotAll.setVisibility(View.GONE);
        // The time check mark follows settings.nightNotice, which onClickSettingTime and
        // onClickSetAll keep up to date.
        if ( settings.nightNotice ) {
            mImageCheckSettingTimeRealtime.setVisibility(View.VISIBLE);
            mImageCheckSettingTimeDayOnly.setVisibility(View.GONE);
        } else {
            mImageCheckSettingTimeRealtime.setVisibility(View.GONE);
            mImageCheckSettingTimeDayOnly.setVisibility(View.VISIBLE);
        }
        mTextCheckSettingTimeRealtime.setVisibility(View.GONE);
        mTextCheckSettingTimeDayOnly.setVisibility(View.GONE);

        mToggleCapacityPercent5.setEnabled(true);
        mToggleCapacityPercent1.setEnabled(true);
        mTogglePeriodDay2.setEnabled(true);
        mTogglePeriodDay1.setEnabled(true);
        // With false, the four toggles keep whatever state they have now, so switching back to
        // separate does not discard unsaved local edits.
        if ( withCurrentState ) {
            mToggleCapacityPercent5.setChecked( settings.vt12 );
            mToggleCapacityPercent1.setChecked( settings.vt2 );
            mTogglePeriodDay2.setChecked( settings.et1 );
            mTogglePeriodDay1.setChecked( settings.et2 );
        }

        // The fetched step values are shown; null counts as unchecked.
        mToggleCapacityStepPercent5.setChecked(Boolean.TRUE.equals(settings.stepchargeVt12));
        mToggleCapacityStepPercent1.setChecked(Boolean.TRUE.equals(settings.stepchargeVt2));
        mToggleCapacityStepPercent5.setEnabled(true);
        mToggleCapacityStepPercent1.setEnabled(true);

        expandSeparateOptions();
    }

    @Override
    protected boolean allowsSwipeBack() {
        // While a request is loading, swipe back is always allowed, whatever the base class would
        // decide.
        if (loading) {
            return true;
        } else {
            return super.allowsSwipeBack();
        }
    }


    @Override
    protected void onPrepare() {
        // Any help dialog already showing is dismissed first, so only one help dialog is open at a
        // time.
        if ( null != helpDialog ) {
            helpDialog.dismissAllowingStateLoss();
        }
        helpDialog = HelpDialogFragment.newInstance( getTitleRes(), R.string.help_mail_setting );
        helpDialog.show( getFragmentManager(), null );
    }


    @Override
    protected void onSecondaryInit() {
        // The help dialog opened in onPrepare is closed here if it still exists.
        if ( null != helpDialog ) {
            helpDialog.dismissAllowingStateLoss();
        }
    }


    @Override
    protected int getTitleRes() {
        return R.string.setting_mail_title;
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
    public void onErrorAction( final int errorType, final int buttonType, Bundle userInfo ) {
        // Logs the userInfo bundle on every error action.
        LogUtil.e("SettingMailFragment", "userInfo=" + userInfo);
        switch (buttonType) {
            case 1:
                // The flag comes from the bundle set before the error screen: false from
                // fetchSettings, true from onClickChangeSetting. onActivityCreated uses it to
                // choose between a retry of the change and a fresh fetch.
                isSet = userInfo.getBoolean( "isSet" );
                break;
            case 2:
                getActivity().finish();
                break;
            case 3:
                showHome();
                break;
            default:
                break;
        }
    }


    @Override
    public void onActivityCreated( final Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );

        // After a network error that happened during a change, the change is sent again with the
        // current toggles instead of fetching the settings.
        if (isSet) {
            // ネットワークエラー後に設定変更を再実行する
            onClickChangeSetting();
        } else {
            // サーバに設定状態を問い合わせる
            fetchSettings();
        }
    }

    @OnClick(R.id.button_cancel)
    void onClickCancel() {
        closeSideBar();
    }


    @OnClick(R.id.button_change_setting)
    void onClickChangeSetting( ) {
        // Prevents a second request while a fetch or save is still in progress.
        if ( loading ) {
            // ロード中は何もしない
            return;
        }

        // ネットワークチェック
        if ( ! NetworkUtils.isNetworkAvailable( getActivity() ) ) {
            Bundle userInfo = new Bundle();
            // isSet true asks for this change to be resent through onActivityCreated after the
            // network error screen.
            userInfo.putBoolean( "isSet", true );
            showResultScreen( 1, 1, userInfo, this );
            return;
        }

        // The flag is set before the values are read, so the early return in the default branch
        // must clear it again.
        loading = true;
        setLoadingState( true );

        final boolean capacityPercent5;
        final boolean capacityPercent1;
        final boolean periodDay2;
        final boolean periodDay1;
        final boolean realtime;
        final Boolean capacityStepPercent5;
        final Boolean capacityStepPercent1;

        // 選択中の一括設定に応じて各項目の値を決める
        switch ( this.setAllType ) {
            case ANYTIME:
                capacityPercent5 = true;
                capacityPercent1 = true;
                periodDay2 = true;
                periodDay1 = true;
                // ANYTIME always sends real-time, whatever settings.nightNotice holds.
                realtime = true;
                break;
            case SEPARETE:
                capacityPercent5 = this.mToggleCapacityPercent5.isChecked();
                capacityPercent1 = this.mToggleCapacityPercent1.isChecked();
                periodDay2 = this.mTogglePeriodDay2.isChecked();
                periodDay1 = this.mTogglePeriodDay1.isChecked();
                // In SEPARETE mode the time choice comes from settings.nightNotice, which
                // onClickSettingTime updates, not from a toggle.
                realtime = this.settings.nightNotice;
                break;
            case NOT_ALL:
                capacityPercent5 = false;
                capacityPercent1 = false;
                periodDay2 = false;
                periodDay1 = false;
                // NOT_ALL sends realtime true even though all four items are false.
                realtime = true;
                break;
            default:
                loading = false;
                setLoadingState( false );
                return;
        }
        // Step values are sent only when the server returned both. Otherwise both are sent as
        // null, matching the normal layout shown in applySettings.
        if ( null != settings.stepchargeVt12 && null != settings.stepchargeVt2 ) {
            switch (this.setAllType) {
                case ANYTIME:
                    capacityStepPercent5 = settings.stepchargeVt12;
                    capacityStepPercent1 = settings.stepchargeVt2;
                    break;
                case SEPARETE:
                    capacityStepPercent5 = this.mToggleCapacityStepPercent5.isChecked();
                    capacityStepPercent1 = this.mToggleCapacityStepPercent1.isChecked();
                    break;
                case NOT_ALL:
                    capacityStepPercent5 = false;
                    // Both step values become false in NOT_ALL.
                    capacityStepPercent1 = capacityStepPercent5;
                    break;
                default:
                    throw new RuntimeException();
            }
        } else {
            capacityStepPercent5 = null;
            capacityStepPercent1 = null;
        }

        // The push flags are sent back unchanged from the fetched settings, since this screen has
        // no control for them.
        final boolean vt12Push = settings.vt12Push;
        final boolean vt2Push = settings.vt2Push;

        // The mode is copied into a final local so the callback passes the mode that was sent,
        // even if setAllType changes before the response arrives.
        final SET_ALL_TYPE type = setAllType;
        final SetEMailNoticeRequest request = new SetEMailNoticeRequest(
                settings.token, capacityPercent5, capacityPercent1, periodDay2, periodDay1, realtime,
                capacityStepPercent5, capacityStepPercent1, vt12Push, vt2Push );
        JsoupHelper.getInstance().sendCpsRequest( getActivity(), request, new JsoupHelper.Listener3() {
            @Override
            public void onResult( final CpsResponse response ) {
                if ( getActivity() == null || getActivity().isFinishing() ) {
                    return;
                }

                if ( response instanceof SetEMailNoticeResponse && response.isSuccess() ) {
                    // The completion screen gets the same final values that were sent in the
                    // request, not values read again from the views.
                    final SettingMailCompleteFragment fragment = SettingMailCompleteFragment.newInstance(
                            capacityPercent5, capacityPercent1, periodDay2, periodDay1, realtime, type,
                            capacityStepPercent5, capacityStepPercent1 );
                    pushFragmentAnimated( fragment, true, false );
                } else if ( response instanceof CpsErrorResponse ) {
                    BaseFragment fragment = SettingMailFragment.this;
                    fragment.showCpsError((CpsErrorResponse) response, null, fragment, "setEMailNoticeErrs");
                } else {
                    BaseFragment fragment = SettingMailFragment.this;
                    fragment.showResultScreen(2, 2, null, fragment);
                }

                loading = false;
                setLoadingState( false );
            }
        } );
    }


    @OnClick(R.id.image_separate_open_close)
    void onClickSeparateOpenClose( ) {
        // Toggles the per-item block by its current visibility. It works in any mode, so the block
        // can also be opened while ANYTIME or NOT_ALL is selected.
        if ( this.mLayoutSeparateOpenClosse.getVisibility() == View.VISIBLE ) {
            collapseSeparateOptions();
        } else {
            expandSeparateOptions();
        }
    }


    @OnClick({R.id.setting_anytime, R.id.setting_separete, R.id.setting_not_all})
    void onClickSetAll( final View view ) {
        switch (view.getId()) {
            case R.id.setting_anytime:
                // settings.nightNotice is updated for the modes that fix a time choice, so a later
                // switch to SEPARETE starts from that choice.
                setAllType = SET_ALL_TYPE.ANYTIME;
                // settings.nightNotice is updated here because showSeparateOptions and
                // onClickChangeSetting read the time choice from it.
                settings.nightNotice = true;
                showAnytimeOptions();
                break;
            case R.id.setting_not_all:
                setAllType = SET_ALL_TYPE.NOT_ALL;
                // Choosing not-all sets nightNotice to false, so day-only is checked if the user
                // later switches to SEPARETE.
                settings.nightNotice = false;
                showNotAllOptions();
                break;
            case R.id.setting_separete:
                setAllType = SET_ALL_TYPE.SEPARETE;
                // false keeps the toggle states the user has already set. nightNotice is left
                // unchanged, so the time choice carries over.
                showSeparateOptions(false);
                break;
            default:
                break;
        }
    }


    @OnClick({R.id.setting_time_realtime, R.id.setting_time_day_only})
    void onClickSettingTime( final View view ) {
        // Time choices are ignored unless SEPARETE is selected, because the other modes fix or
        // hide the time option.
        if ( ! setAllType.equals( SET_ALL_TYPE.SEPARETE ) ) {
            return;
        }
        switch (view.getId()) {
            case R.id.setting_time_realtime:
                settings.nightNotice = true;
                mImageCheckSettingTimeRealtime.setVisibility(View.VISIBLE);
                mImageCheckSettingTimeDayOnly.setVisibility(View.GONE);
                break;
            case R.id.setting_time_day_only:
                settings.nightNotice = false;
                mImageCheckSettingTimeRealtime.setVisibility(View.GONE);
                mImageCheckSettingTimeDayOnly.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }


    @Override
    public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState ) {
        // Without a container no view is created, so nothing is bound and no analytics event is
        // logged.
        if ( container == null ) {
            return null;
        }

        // The layout is inflated only once. On later calls the saved view is first detached from
        // its old parent, since Android throws when a view that already has a parent is added to a
        // new one.
        if ( rootView == null ) {
            rootView = inflater.inflate( R.layout.fragment_setting_mail, container, false );
        } else {
            if ( rootView.getParent() != null ) {
                ( (ViewGroup) rootView.getParent() ).removeView( rootView );
            }
        }

        // Binding runs on every call, including when rootView is reused, so the fields point at
        // the views of the current layout.
        unbinder = ButterKnife.bind(this, rootView);

        // Logs a non-interactive analytics event each time the view is created or reused.
        FirebaseAnalyticsUtil.logEventNonInteractive( "settingEmailNotification", getActivity() );

        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView, which leaves the bound view
        // fields unusable until the next bind.
        unbinder.unbind();
    }

}

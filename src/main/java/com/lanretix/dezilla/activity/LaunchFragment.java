/*
 * Runs the startup sequence. While a progress view shows, it fetches an update XML document, then
 * shows a maintenance or error result, asks for an app update, or saves the update settings and
 * moves on. Moving on runs a contacts-permission and login check, then routes by the arguments
 * that the two factory methods set. The route is auto-login handling, an InfoFragment opened from
 * a push notice, a tab refresh, the main view or the logout screen. Result screens report back
 * through onErrorAction, which retries the update request, repeats the permission start or
 * finishes the activity. Every asynchronous callback first stops if the activity is gone or
 * finishing.
 */
package com.lanretix.dezilla.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lanretix.datacharge.R;
import com.lanretix.datacharge.kpp.KPPDto;
import com.lanretix.dezilla.common.CpsMaintenanceUtil;
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.NetworkUtils;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.http.base.JsoupHelper;
import com.lanretix.dezilla.http.html.UpdateResponse;
import com.lanretix.dezilla.worker.OpoAppPermissionWorker;

import org.jsoup.nodes.Document;

/**
 * Serves as the ErrorFragment listener for every result screen it shows, since each
 * showResultScreen call passes this fragment.
 */
public class LaunchFragment extends BaseFragment implements ErrorFragment.Listener {

    /**
     * Made visible in onActivityCreated just before the update request starts.
     */
    @BindView(R.id.progress)
    View mProgressView;

    /**
     * Set in onCreateView and released in onDestroyView.
     */
    private Unbinder unbinder;

    /**
     * Arguments for a start from a push notice. proceedToNextScreen treats it as a push only when
     * pushId is non-empty and type is non-null, and infoId may be null. No auto-login flag is set,
     * so that check reads false.
     */
    static LaunchFragment newPushInstance(String pushId, String infoId, KPPDto.TYPE type) {
        LaunchFragment fragment = new LaunchFragment();
        Bundle args = new Bundle();
        args.putString("extra_information_push_id", pushId);
        args.putString("extra_information_info_id", infoId);
        args.putSerializable("extra_information_push_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets only the auto-login flag, so proceedToNextScreen stops after setSideBarVisible and
     * never reaches the push or logout routing.
     */
    static LaunchFragment newAutoLoginInstance(boolean isCookieLogin) {
        LaunchFragment fragment = new LaunchFragment();
        Bundle args = new Bundle();
        args.putBoolean("extra_auto_login", isCookieLogin);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * メイン画面もしくは新着情報に遷移
     */
    private void proceedToNextScreen(boolean isCookieLogin, boolean isLogged) {
        // Every caller in this class passes equal values for both flags: true after a passed
        // permission and login check, false otherwise. A token request is started only in the true
        // case.
        if(isCookieLogin){
            OpoAppPermissionWorker.requestToken(getActivity(),false);
        }

        // Auto-login takes precedence over push routing; with the flag set, isCookieLogin decides
        // the side bar visibility and nothing else happens.
        if((getArguments() != null) && getArguments().getBoolean("extra_auto_login", false)){
            // 自動ログイン
            setSideBarVisible(isCookieLogin);
            return;
        }
        // PUSHからの起動で、パーミッション処理後の遷移か
        boolean isPushNavigation = false;
        String informationPushId = null;
        String informationInfoId = null;
        KPPDto.TYPE informationType = null;
        if (getArguments() != null) {
            informationPushId = getArguments().getString("extra_information_push_id");
            informationInfoId = getArguments().getString("extra_information_info_id");
            informationType = (KPPDto.TYPE) getArguments().getSerializable("extra_information_push_type");
        }
        // For example, pushId "p1" with a type set gives push routing even if infoId is null; an
        // empty pushId or a null type falls through to the login-based routing below.
        isPushNavigation = !TextUtils.isEmpty(informationPushId) && informationType != null;

        if (isPushNavigation) {
            // PUSHからの起動のパーミッション処理後
            if (isCookieLogin) {
                // 新着情報に遷移
                pushFragment(InfoFragment.newInstanceWithFlags(informationPushId, informationInfoId, informationType, false, false), false);
                // 今後、informationPushIdなどで遷移しないように空にする
                getActivity().setIntent(null);
            } else {
                // A push start whose permission or login check failed only refreshes the tabs
                // instead of opening the notice.
                refreshTabs();
            }
        } else {
            // Without push data, a logged-in start calls updateVisibility with all flags false;
            // otherwise the logout fragment replaces this one.
            if (isLogged) {
                updateVisibility(false, false, false);
            } else {
                replaceFragmentType(MainActivity.FRAGMENT_TYPE.LOGOUT, false);
            }
        }
    }

    /**
     * Returns false without navigating when tryOpenScreen for the contacts permission returns
     * false or the stored login flag is false. Only when both pass does it route with both flags
     * true and return true.
     */
    private boolean tryContactsPermissionStart() {
        if(!tryOpenScreen("android.permission.READ_CONTACTS", true)){
            return false;
        }
        if(!PreferenceUtil.getLogin2(getActivity())){
            return false;
        }
        proceedToNextScreen(true, true);
        return true;
    }

    private void startAfterPermissionCheck() {
        // After a false from the check, routing continues with both flags false, which leads to
        // the auto-login, tab-refresh or logout branch.
        if (tryContactsPermissionStart()) {
            return;
        }
        // 結局、ログイン画面に行く。
        proceedToNextScreen(false, false);
    }

    //==============================================================================================
    // JsoupHelper

    private void requestUpdateXml() {
        // When a maintenance time is already recorded for today, the maintenance result screen is
        // shown without any network request.
        if (CpsMaintenanceUtil.isMaintenanceDoneToday(getActivity())) {
            LogUtil.e("LaunchFragment", "Log check: Update XML : show maintenance in maintenance time.");
            showResultScreen(3, 2, null, this);
            return;
        }

        // With no connection the result screen gets extra_is_version_check true, so a type 1
        // action in onErrorAction calls this method again.
        if (!NetworkUtils.isConnected(getActivity())) {
            Bundle args = new Bundle();
            args.putBoolean("extra_is_version_check", true);
            showResultScreen(1, 1, args, this);
            return;
        }

        LogUtil.e("LaunchFragment", "Log check: Update XML: request update XML.");

        // The document loads asynchronously; the callbacks below run later and may find the
        // activity gone.
        JsoupHelper.getInstance().getDocument(getActivity().getApplicationContext(), "https://update.example/app/update_Android.xml", new JsoupHelper.Listener() {
            @Override
            public void onFailure(String errCode, String errMsg) {
                // Activityが完全終了した場合、コールバックが後から呼ばれるので無視
                if ((getActivity() == null) || getActivity().isFinishing()) {
                    return;
                }

                // Any load failure leads to the generic result screen, with no args Bundle.
                showResultScreen(2, 2, null, LaunchFragment.this);
            }

            @Override
            public void onSuccess(String url, Document document, String errCode) {
                // Activityが完全終了した場合、コールバックが後から呼ばれるので無視
                if ((getActivity() == null) || getActivity().isFinishing()) {
                    return;
                }

                // The parsed response carries the maintenance flags, the version prompt data and
                // the settings saved later.
                UpdateResponse response = new UpdateResponse(document);
                LogUtil.e("LaunchFragment", "Log check: Update XML: obtain response.");

                // The maintenance and sorry flags win over any version prompt. The args carry
                // extra_is_version_check false, so a type 1 action resumes with the permission
                // start instead of another update request.
                if (response.maintenance || response.sorry) {
                    LogUtil.e("LaunchFragment", "Log check: Update XML: show maintenance. maintenance="+response.maintenance+", sorry="+response.sorry);
                    Bundle args = new Bundle();
                    args.putBoolean("extra_is_version_check", false);
                    showResultScreen(3, 2, args, LaunchFragment.this);
                    // Records the time through the same utility whose isMaintenanceDoneToday check
                    // opens requestUpdateXml.
                    CpsMaintenanceUtil.recordMaintenanceTime(getActivity());
                } else if (response.shouldNotify(getActivity(), true)) {
                    // バージョンの更新処理
                    showUpdateDialog(response);
                } else {
                    // バージョンチェックを通過
                    saveUpdateInfoAndContinue(response);
                }
            }
        });
    }

    //==============================================================================================
    // update処理

    // レスポンス内の情報をpreferenceに保存した上で次の画面に進む
    private void saveUpdateInfoAndContinue(UpdateResponse response) {
        // The limit is stored as an absolute time; if getTimeMillis() returns 600000, the limit is
        // ten minutes after the moment of saving.
        long timeMillis = System.currentTimeMillis() + response.getTimeMillis();
        PreferenceUtil.setUpdateXmlLimitTime(getActivity(), timeMillis);
        PreferenceUtil.setUpdateXmlChargeCap(getActivity(), response.getChargeCap());
        PreferenceUtil.setUpdateXmlMainRefreshTime(getActivity(), response.getMainRefreshTime());
        PreferenceUtil.setUpdateXmlLatestVersionCode(getActivity(), response.getLatestVersionCode());
        PreferenceUtil.setUpdateXmlForceUpdateRecommendJson(getActivity(), response.getForceUpdateRecommend());
        response.saveToPreferences(getActivity(), true);
        // All settings are written before startAfterPermissionCheck runs, so they are in place
        // whichever screen it opens.
        startAfterPermissionCheck();
    }

    // アップデートを促すダイアログ。状況に応じて強制or選択結果が変わる
    private void showUpdateDialog(final UpdateResponse response) {
        // hasForceRange(true) chooses a forced or a selective prompt. The choice changes the
        // buttons, the message, the analytics events and what a declined or failed store open
        // leads to.
        final boolean forceUpdate = response.hasForceRange(true);

        int positiveButtonTextId;
        // 強制更新の場合は強制更新を促す文言を表示
        if (forceUpdate) {
            positiveButtonTextId = R.string.dialog_update_button_yes;
            FirebaseAnalyticsUtil.logEventNonInteractive("forceVersionupPopup", getActivity());
        } else {
            positiveButtonTextId = R.string.dialog_any_update_button_yes;
            FirebaseAnalyticsUtil.logEventNonInteractive("selectiveVersionupPopup", getActivity());
        }

        // Not cancelable, so the dialog closes only through one of its buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setIcon(R.drawable.icon)
                .setTitle(R.string.app_name)
                .setPositiveButton(positiveButtonTextId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Activityが完全終了した場合、コールバックが後から呼ばれるので無視
                        if ((getActivity() == null) || getActivity().isFinishing()) {
                            return;
                        }

                        if (forceUpdate) {
                            FirebaseAnalyticsUtil.logEvent("forceVersionupClick", getActivity());
                        } else {
                            FirebaseAnalyticsUtil.logEvent("selectiveVersionupClick", getActivity());
                        }

                        // With a non-empty store URL for which isTabSelected returns true, the
                        // activity finishes. Otherwise a forced update shows the generic result
                        // screen, and a selective one saves the settings and continues, the same
                        // as when the URL is empty.
                        String marketUrl = response.getUrl(true);
                        if (!TextUtils.isEmpty(marketUrl)) {
                            if (isTabSelected(marketUrl)) {
                                getActivity().finish();
                            } else {
                                if (forceUpdate) {
                                    showResultScreen(2, 2, null, LaunchFragment.this);
                                } else {
                                    saveUpdateInfoAndContinue(response);
                                }
                            }
                        } else {
                            if (forceUpdate) {
                                showResultScreen(2, 2, null, LaunchFragment.this);
                            } else {
                                // ストアのURLがないときは、遷移無しで次の画面へ進む。
                                saveUpdateInfoAndContinue(response);
                            }
                        }
                    }
                });

        // A forced dialog gets a second button only when webPageUrl is non-empty; without it, the
        // positive button is the only way out.
        if (forceUpdate) {
            builder.setMessage(response.forceMessage);
            final String webPageUrl = response.webPageUrl;
            if (!TextUtils.isEmpty(webPageUrl)) {
                builder.setNegativeButton(R.string.dialog_update_button_charge, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Activityが完全終了した場合、コールバックが後から呼ばれるので無視
                        if ((getActivity() == null) || getActivity().isFinishing()) {
                            return;
                        }
                        FirebaseAnalyticsUtil.logEvent("forceVersionupChargeSiteClick", getActivity());
                        // Same pattern as the store URL: true finishes the activity, false shows
                        // the generic result screen.
                        if (isTabSelected(webPageUrl)) {
                            getActivity().finish();
                        } else {
                            showResultScreen(2, 2, null, LaunchFragment.this);
                        }
                    }
                });
            }
        } else {
            // The version id is stored when the selective dialog is built, before the user picks
            // either button.
            PreferenceUtil.setUpdateXmlLastId(getActivity(), response.versionId);
            builder.setMessage(response.selectiveMessage)
                    .setNegativeButton(R.string.dialog_update_button_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Activityが完全終了した場合、コールバックが後から呼ばれるので無視
                            if ((getActivity() == null) || getActivity().isFinishing()) {
                                return;
                            }

                            // Declining a selective update passes the check the same way as when
                            // no update is offered.
                            FirebaseAnalyticsUtil.logEvent("selectiveVersionupNotUpdateClick", getActivity());

                            // バージョンチェックを通過
                            saveUpdateInfoAndContinue(response);
                        }
                    });
        }
        showDialog2(builder.create());
    }

    //==============================================================================================
    // Listener

    @Override
    public void onErrorAction(int type, int button, Bundle args) {
        // Type 1 reads args without a null check, so any type 1 result must come with a Bundle;
        // its flag chooses between a new update request and the permission start. Any other type
        // finishes the activity.
        switch (type) {
            case 1:
                if (args.getBoolean("extra_is_version_check")) {
                    // 再度強制アップデートをトライ
                    requestUpdateXml();
                } else {
                    if (!tryContactsPermissionStart()) {
                        // 結局、ログイン画面に行く。
                        proceedToNextScreen(false, false);
                    }
                }
                break;
            default:
                getActivity().finish();
        }
    }

    //==============================================================================================
    //  system callback

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mProgressView.setVisibility(View.VISIBLE);
        // The update request starts only once the activity exists, since the request and its
        // callbacks use getActivity().
        requestUpdateXml();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.debug("LaunchFragment", "onCreateView: savedInstanceState=" + savedInstanceState);

        // With no container, nothing is inflated or bound, and unbinder stays null.
        if(container == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_launch, container, false);
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bindings made in onCreateView.
        unbinder.unbind();
    }
}

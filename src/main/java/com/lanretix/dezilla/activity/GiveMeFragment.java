/*
 * Lists the targets from a GetOnedariTargetResponse as tappable rows and offers buttons that start
 * mail, SMS or LINE intents carrying a prepared message. The response is cached in the fragment's
 * arguments under BUNDLE_KEY_TARGET_RESPONSE. showTargetList renders the cached response when one
 * is present; otherwise it calls loadTargets, whose success callback stores the response and calls
 * showTargetList again. Tapping a row pushes a GiveMeInputFragment for that phone number, with
 * this fragment as its target. onResume uses the PackageManager cached in onCreateView to show
 * only the buttons whose intents some installed app can handle.
 */
package com.lanretix.dezilla.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.common.ContactsUtil;
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.dialog.HelpDialogFragment;
import com.lanretix.dezilla.http.base.JsoupHelper;
import com.lanretix.dezilla.http.cps.CpsErrorResponse;
import com.lanretix.dezilla.http.cps.CpsResponse;
import com.lanretix.dezilla.http.cps.GetOnedariTargetRequest;
import com.lanretix.dezilla.http.cps.GetOnedariTargetResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class GiveMeFragment extends BaseFragment implements ErrorFragment.Listener {

    private static final String TAG = "GiveMeFragment";
    /**
     * Key under which the target response is cached in the arguments Bundle; a null value there
     * means the list must be fetched again.
     */
    private static final String BUNDLE_KEY_TARGET_RESPONSE = "target_response";

    /**
     * Created in onPrepare and dismissed in onSecondaryInit; stays null if onPrepare never ran.
     */
    private HelpDialogFragment helpDialog = null;

    @BindView(R.id.layout_launch_aumail)
    View mButtonLaunchAuMail;
    @BindView(R.id.layout_launch_mail)
    View mButtonLaunchMail;
    @BindView(R.id.layout_launch_line)
    View mButtonLaunchLine;
    @BindView(R.id.layout_launch_ausms)
    View mButtonLaunchAuSms;
    @BindView(R.id.layout_launch_sms)
    View mButtonLaunchSms;
    @BindView(R.id.layout_target_list_base)
    LinearLayout mLayoutTargetListBase;

    private Unbinder unbinder = null;
    /**
     * Cached in onCreateView. canResolveIntent and isAppEnabled both dereference it, so onResume
     * must come after onCreateView.
     */
    private PackageManager packageManager;

    /**
     * Inflates one row per target into mLayoutTargetListBase. A target with an empty or null phone
     * gets no row, because the phone is both shown and passed on to the next screen.
     */
    private void addTargetView(GetOnedariTargetResponse.Target target) {
        if (TextUtils.isEmpty(target.mPhone)) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.include_gift_select_member_item, mLayoutTargetListBase, false);

        View layoutMember = view.findViewById(R.id.layout_gift_member_select_base);
        // Overrides the row height from the layout with give_me_selector_height for this screen.
        layoutMember.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.give_me_selector_height);

        TextView nameText = (TextView) view.findViewById(R.id.gift_member_select_name_text);
        String name = ContactsUtil.getDisplayNameByNumber(getActivity(), target.mPhone);
        // When no contact name is found for the number, the name line is set to GONE so only the
        // formatted number shows.
        if (TextUtils.isEmpty(name)) {
            nameText.setVisibility(View.GONE);
        } else {
            nameText.setText(name);
        }

        TextView numberText = (TextView) view.findViewById(R.id.gift_member_select_number_text);
        numberText.setText(ContactsUtil.formatPhoneNumber(target.mPhone));

        // Copied to a final local so the anonymous listener captures this row's number.
        final String phone = target.mPhone;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The response is read from the arguments at click time, so it is whatever is
                // cached then, not what was cached when the row was built.
                GiveMeInputFragment giveMeInputFragment =
                        GiveMeInputFragment.newInstance(
                                (GetOnedariTargetResponse) getArguments().getParcelable(BUNDLE_KEY_TARGET_RESPONSE),
                                phone);
                giveMeInputFragment.setTargetFragment(GiveMeFragment.this, 0);
                pushFragmentAnimated(giveMeInputFragment, true, false);
            }
        });

        mLayoutTargetListBase.addView(view);
    }

    private Intent createLineIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setAction(Intent.ACTION_VIEW);

        String message = getString(R.string.give_me_line_message);
        message += "https://www.mobile-carrier.example/service/data-app/#anc03";

        String encodedMessage;
        try {
            encodedMessage = URLEncoder.encode(message, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            LogUtil.error(TAG, "createLaunchLineIntent: ", e);
            encodedMessage = "";
        }

        // URLEncoder uses form encoding, so a space becomes "+"; it is replaced with "%20" above.
        // For example, "a b" becomes "a%20b".
        String str = "line://msg/text/" + encodedMessage;
        intent.setData(Uri.parse(str));

        // NEW_TASK with CLEAR_TOP starts the receiving app in its own task rather than on top of
        // this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }

    /**
     * With anyApp false the intent is limited to the com.lanretix.android.email package; with
     * true, any app handling ACTION_SEND of text/plain may receive it. Both variants carry the
     * same subject and body.
     */
    private Intent createMailIntent(boolean anyApp) {
        String subject = getString(R.string.give_me_mail_title);
        String body = getString(R.string.give_me_mail_body);
        body += "https://www.mobile-carrier.example/service/data-app/#anc03";

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (!anyApp) {
            intent.setPackage("com.lanretix.android.email");
        }

        return intent;
    }

    /**
     * With anyApp true this yields an ACTION_SENDTO smsto: intent with no recipient, open to any
     * SMS app; with false it names one activity in com.lanretix.android.cmail explicitly. Both
     * variants put the body in the sms_body extra.
     */
    private Intent createSmsIntent(boolean anyApp) {
        String body = getString(R.string.give_me_sms_body);

        Intent intent;
        if (anyApp) {
            // SMS(ただのメッセージ)アプリケーションを起動する
            intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("smsto:"));
        } else {
            // AuSMSアプリケーションを起動する
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setClassName("com.lanretix.android.cmail", "com.lanretix.android.cmail.ui.detail.NewMessageActivity");
        }
        intent.putExtra("sms_body", body);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * The response may be null; in that case the first showTargetList call fetches the targets.
     */
    static GiveMeFragment newInstance(GetOnedariTargetResponse response) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_KEY_TARGET_RESPONSE, response);
        GiveMeFragment fragment = new GiveMeFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Only the DEFAULT and ENABLED states count as usable. Any disabled state hides the button.
     * getApplicationEnabledSetting throws IllegalArgumentException for a package that is not
     * installed; that package counts as not usable. In onResume it runs only after canResolveIntent succeeds, because &&
     * short-circuits.
     */
    private boolean isAppEnabled(String packageName) {
        int settings;
        try {
            settings = packageManager.getApplicationEnabledSetting(packageName);
        } catch (IllegalArgumentException e) {
            return false;
        }
        return settings == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT ||
                settings == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    /**
     * True when at least one activity matches the intent with no flags; an empty result means
     * starting the intent would throw ActivityNotFoundException.
     */
    private boolean canResolveIntent(Intent intent) {
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        return !list.isEmpty();
    }

    private void showTargetList() {
        // Cleared first so that a second call, such as the one after loadTargets succeeds, does
        // not append duplicate rows.
        mLayoutTargetListBase.removeAllViews();
        GetOnedariTargetResponse targetResponse =
                getArguments().getParcelable(BUNDLE_KEY_TARGET_RESPONSE);

        // A null response triggers a fetch; its callback stores the response and calls back here,
        // which then takes the else branch. A stored empty list adds no rows.
        if (null == targetResponse) {
            loadTargets();
        } else {
            List<GetOnedariTargetResponse.Target> targets = targetResponse.mTargets;
            for (GetOnedariTargetResponse.Target target : targets) {
                addTargetView(target);
            }
        }
    }

    @Override
    protected void onPrepare() {
        // Shows a help dialog titled with this screen's title and the help_data_give_me text; the
        // reference is kept so onSecondaryInit can dismiss it.
        helpDialog = HelpDialogFragment.newInstance(getTitleRes(), R.string.help_data_give_me);
        helpDialog.show(getFragmentManager(), null);
    }

    @Override
    protected void onSecondaryInit() {
        if (null != helpDialog) {
            // dismissAllowingStateLoss does not throw if the fragment state was already saved.
            helpDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Looks up mkey in the main response using the selected line hash from preferences. mkey is
     * null when there is no main response, and the request is sent with it anyway.
     */
    public void loadTargets() {

        setLoadingState(true);

        String tokenValue = PreferenceUtil.getSelectedLineHash(getActivity());

        String mkey = getMainResponse() != null ? getMainResponse().getLineByHash(tokenValue) : null;

        JsoupHelper.getInstance().sendCpsRequest(
                getActivity().getApplicationContext(),
                new GetOnedariTargetRequest(mkey, "0"),
                new JsoupHelper.Listener3() {
                    @Override
                    public void onResult(CpsResponse response) {
                        LogUtil.debug(TAG, "getOnedariTarget#onResponse: response=" + response);
                        // The callback may arrive after the user has left; a null or finishing
                        // activity makes it return before touching the UI.
                        if (getActivity() == null || getActivity().isFinishing()) return;

                        setLoadingState(false);

                        if (response instanceof GetOnedariTargetResponse && response.isSuccess()) {
                            List<GetOnedariTargetResponse.Target> list = ((GetOnedariTargetResponse) response).mTargets;
                            // An empty target list and a CpsErrorResponse with result code 501
                            // both replace this screen with GIVE_ME_NG.
                            if (list.isEmpty()) {
                                // おねだり対象が存在しない
                                replaceFragmentType(MainActivity.FRAGMENT_TYPE.GIVE_ME_NG, true);
                            } else {
                                // Caches the response so later showTargetList calls, including
                                // after the view is recreated, render without fetching again. The
                                // view check skips rendering when the view is gone;
                                // onActivityCreated renders from the cache later.
                                getArguments().putParcelable(BUNDLE_KEY_TARGET_RESPONSE, (GetOnedariTargetResponse) response);
                                if (getView() != null) {
                                    showTargetList();
                                }
                            }
                        } else if (response instanceof CpsErrorResponse) {
                            // "501" はおねだり対象なしとして扱う
                            if (response.resultCode == 501) {
                                replaceFragmentType(MainActivity.FRAGMENT_TYPE.GIVE_ME_NG, true);
                            } else {
                                // Other CPS errors go to showCpsError with this fragment as the
                                // ErrorFragment.Listener, so the chosen error action returns to
                                // onErrorAction.
                                showCpsError((CpsErrorResponse) response, null, GiveMeFragment.this, "getOnedariTargetErrs");
                            }
                        } else {
                            // Any other response, including an unsuccessful
                            // GetOnedariTargetResponse that is not a CpsErrorResponse, shows a
                            // result screen with empty arguments.
                            Bundle args = new Bundle();
                            showResultScreen(2, 2, args, GiveMeFragment.this);
                        }
                    }
                });
    }

    void clearTargetResponse() {
        // Storing null forces the next showTargetList call to fetch the targets again.
        getArguments().putParcelable(BUNDLE_KEY_TARGET_RESPONSE, null);
    }

    @Override
    protected int getTitleRes() {
        return R.string.give_me_title;
    }

    @Override
    public void onErrorAction(int requestCode, int commandId, Bundle args) {
        // Reached for errors shown with this fragment as listener: command 3 goes home, and any
        // other command finishes the activity.
        if (commandId == 3) {
            showHome();
        } else {
            finishActivity();
        }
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
    protected boolean isToolbarVisible() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView has bound the views, so mLayoutTargetListBase is set when rows
        // are added.
        showTargetList();
        FirebaseAnalyticsUtil.logEvent("dataBeggingTargetChoice", getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.debug(TAG, "onCreateView: savedInstanceState=" + savedInstanceState);
        // With no container the fragment has no view: nothing is inflated or bound, and
        // packageManager stays unset.
        View parentView = container;
        if (parentView == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_give_me, container, false);
        unbinder = ButterKnife.bind(this, view);

        packageManager = getActivity().getPackageManager();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Each launch handler catches ActivityNotFoundException and only logs it, so a missing app
     * leaves the screen as it is. The event is logged through FirebaseAnalyticsUtil whether or not
     * the start succeeded.
     */
    @OnClick(R.id.button_launch_ausms)
    void onLaunchAuSmsButton() {
        Intent intent;
        try {
            intent = createSmsIntent(false);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.warn(TAG, e.getMessage());
        }
        FirebaseAnalyticsUtil.logEvent("dataBeggingComTools", getActivity());
    }

    @OnClick(R.id.button_launch_mail)
    void onLaunchEMailButton() {
        Intent intent;
        try {
            intent = createMailIntent(true);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.warn(TAG, e.getMessage());
        }
        FirebaseAnalyticsUtil.logEvent("dataBeggingComTools", getActivity());
    }

    @OnClick(R.id.button_launch_line)
    void onLaunchLineButton() {
        Intent intent;
        try {
            intent = createLineIntent();
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.warn(TAG, e.getMessage());
        }
        FirebaseAnalyticsUtil.logEvent("dataBeggingComTools", getActivity());
    }

    @OnClick(R.id.button_launch_aumail)
    void onLaunchMailButton() {
        Intent intent;
        try {
            intent = createMailIntent(false);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.warn(TAG, e.getMessage());
        }
        FirebaseAnalyticsUtil.logEvent("dataBeggingComTools", getActivity());
    }

    @OnClick(R.id.button_launch_sms)
    void onLaunchSmsButton() {
        Intent intent;
        try {
            intent = createSmsIntent(true);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.warn(TAG, e.getMessage());
        }
        FirebaseAnalyticsUtil.logEvent("dataBeggingComTools", getActivity());
    }

    /**
     * These checks run at every resume, so installing, removing or disabling an app while away
     * updates the buttons on return.
     */
    @Override
    public void onResume() {
        super.onResume();

        // LINE を調査して LINE のボタンを表示・非表示にする
        Intent lineIntent = createLineIntent();
        if (canResolveIntent(lineIntent) && isAppEnabled("jp.naver.line.android")) {
            mButtonLaunchLine.setVisibility(View.VISIBLE);
        } else {
            mButtonLaunchLine.setVisibility(View.GONE);
        }

        // au メールが使えるか判定して、メールのボタンを表示・非表示にする
        Intent auMailIntent = createMailIntent(false);
        // At most one of the two mail buttons shows. The package-specific one wins when it
        // resolves and its app is enabled; otherwise the generic one shows if any app takes the
        // ACTION_SEND intent. For example, a disabled package plus some installed mail app gives
        // the specific button GONE and the generic one VISIBLE.
        if (canResolveIntent(auMailIntent) && isAppEnabled("com.lanretix.android.email")) {
            mButtonLaunchAuMail.setVisibility(View.VISIBLE);
            mButtonLaunchMail.setVisibility(View.GONE);
        } else {
            Intent mailIntent = createMailIntent(true);
            if (canResolveIntent(mailIntent)) {
                mButtonLaunchAuMail.setVisibility(View.GONE);
                mButtonLaunchMail.setVisibility(View.VISIBLE);
            } else {
                mButtonLaunchAuMail.setVisibility(View.GONE);
                mButtonLaunchMail.setVisibility(View.GONE);
            }
        }

        // au SMS が使えるか判定して、SMS のボタンを表示・非表示にする
        Intent auSmsIntent = createSmsIntent(false);
        // Same rule for SMS: the explicit com.lanretix.android.cmail activity wins when usable.
        // Otherwise the smsto: button shows only if some app can handle it, and with neither both
        // buttons stay hidden.
        if (canResolveIntent(auSmsIntent) && isAppEnabled("com.lanretix.android.cmail")) {
            mButtonLaunchAuSms.setVisibility(View.VISIBLE);
            mButtonLaunchSms.setVisibility(View.GONE);
        } else {
            Intent smsIntent = createSmsIntent(true);
            if (canResolveIntent(smsIntent)) {
                mButtonLaunchAuSms.setVisibility(View.GONE);
                mButtonLaunchSms.setVisibility(View.VISIBLE);
            } else {
                mButtonLaunchAuSms.setVisibility(View.GONE);
                mButtonLaunchSms.setVisibility(View.GONE);
            }
        }
    }
}

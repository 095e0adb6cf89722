/*
 * Builds and runs a notice list that merges four kinds of item into one adapter sorted newest
 * first: stored push records (KPPDto), message entries, a saved game-coupon result and plan-change
 * notices. It also opens a detail dialog chosen by each item's kind. The fragment arguments decide
 * how the screen opens. With no arguments, every item is marked old and incomplete pushes are
 * queued to a worker; with one item's id, that item's dialog opens at once. Detail dialogs reach
 * back through their target fragment into useCoupon, sendGiftThanks, sendCouponThanks, sendSorry
 * and openInfoUrl, which send server requests. On failure these pass flagged Bundles to error
 * screens, and onErrorAction uses those Bundles to retry. currentDialog holds the dialog opened
 * last, and requesting is set while coupon, thanks or sorry requests are in flight.
 */
package com.lanretix.dezilla.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import com.lanretix.datacharge.R;
import com.lanretix.datacharge.kpp.KPPDao;
import com.lanretix.datacharge.kpp.KPPDto;
import com.lanretix.datacharge.kpp.KPPDto.TYPE;
import com.lanretix.datacharge.kpp.KPPWorker;
import com.lanretix.datacharge.kpp.NotificationService;
import com.lanretix.datacharge.kpp.NotificationService.SelectedNotificationListener;
import com.lanretix.dezilla.DezillaApplication;
import com.lanretix.dezilla.common.ContactsUtil;
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.NetworkUtils;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.common.ResourcesUtils;
import com.lanretix.dezilla.common.SchemeUtil;
import com.lanretix.dezilla.common.ShortcutBadgerUtil;
import com.lanretix.dezilla.dialog.CouponThankYouDialogFragment;
import com.lanretix.dezilla.dialog.GiftThankYouDialogFragment;
import com.lanretix.dezilla.dialog.HelpDialogFragment;
import com.lanretix.dezilla.dialog.InfoDetailDialogFragment;
import com.lanretix.dezilla.dialog.KompasMessageDialogFragment;
import com.lanretix.dezilla.dialog.OnedariNoDialogFragment;
import com.lanretix.dezilla.dialog.OnedariReceiveDialogFragment;
import com.lanretix.dezilla.dialog.PlanNotificationDialogFragment;
import com.lanretix.dezilla.dialog.PrevilegeCouponDialogFragment;
import com.lanretix.dezilla.dialog.YesNoDialogFragment;
import com.lanretix.dezilla.http.base.JsoupHelper;
import com.lanretix.dezilla.http.cps.CpsErrorResponse;
import com.lanretix.dezilla.http.cps.CpsResponse;
import com.lanretix.dezilla.http.cps.ExecCouponThanksRequest;
import com.lanretix.dezilla.http.cps.ExecCouponThanksResponse;
import com.lanretix.dezilla.http.cps.ExecSorryRequest;
import com.lanretix.dezilla.http.cps.ExecThanksRequest;
import com.lanretix.dezilla.http.cps.ExecThanksResponse;
import com.lanretix.dezilla.http.cps.ExecuteGameCouponResponse;
import com.lanretix.dezilla.http.cps.GetCouponListRequest;
import com.lanretix.dezilla.http.cps.GetCouponListResponse;
import com.lanretix.dezilla.http.cps.GetOnedariTargetRequest;
import com.lanretix.dezilla.http.cps.GetOnedariTargetResponse;
import com.lanretix.dezilla.http.cps.PushGetMessageRequest;
import com.lanretix.dezilla.http.cps.PushGetMessageResponse;
import com.lanretix.dezilla.http.html.MainResponse;
import com.lanretix.dezilla.http.kompas.MessageData.MessageDataDao;
import com.lanretix.dezilla.http.kompas.MessageData.MessageDataDto;
import com.lanretix.dezilla.http.kompas.PlanNotificationItem.PlanNotificationItemDao;
import com.lanretix.dezilla.http.kompas.PlanNotificationItem.PlanNotificationItemDto;
import com.lanretix.dezilla.http.kompas.PlanNotificationResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * お知らせ画面
 */
public class InfoFragment extends BaseFragment implements YesNoDialogFragment.OnClickListener,
        OnedariReceiveDialogFragment.OnClickOnedarReceiveiListener, OnedariNoDialogFragment.OnedariNoDialogListener,
        PrevilegeCouponDialogFragment.PrevilegeCouponClickListener, ErrorFragment.Listener,
        InfoDetailDialogFragment.OnCancelListener, PrevilegeCouponDialogFragment.OnCancelListener,
        KompasMessageDialogFragment.OnClickListener, PlanNotificationDialogFragment.OnClickListener {

    private static final String LOG_TAG = "InfoFragment";

    /**
     * Argument keys used by the factories below. onActivityCreated checks them in the order push
     * id, message id, plan notice id, then the privilege coupon flag, so only the first one
     * present takes effect.
     */
    public static final String EXTRA_INFORMATION_PUSH_ID = "extra_information_push_id";
    public static final String EXTRA_INFORMATION_INFO_ID = "extra_information_info_id";
    public static final String EXTRA_INFORMATION_PUSH_TYPE = "extra_information_push_type";
    /**
     * ALREADY_LOGIN is read in onActivityCreated and passed to requestPushMessages as its manual
     * argument. HAS_MAIN set to false sends setTabTitle, useCoupon and sendCouponThanks through
     * AuthActivity first.
     */
    public static final String EXTRA_INFORMATION_ALREADY_LOGIN = "extra_information_already_login";
    public static final String EXTRA_INFORMATION_HAS_MAIN = "extra_infomation_has_main";
    public static final String EXTRA_KOMPAS_MESSAGE_ID = "extra_kompas_message_id";
    public static final String EXTRA_PLAN_NOTIFICATION_ID = "extra_plan_notification_id";
    public static final String EXTRA_PRIVILEGE_COUPON = "extra_privilege_coupon";

    /**
     * Retry flags put into the Bundles handed to the error screens. onErrorAction tests them in
     * the order sorry, thanks, coupon, coupon thanks, onedari and re-runs the first one that is
     * true.
     */
    private static final String EXTRA_IS_SORRY = "extraIsSorry";
    private static final String EXTRA_IS_THANKS = "extraIsThanks";
    private static final String EXTRA_IS_COUPON = "extraIsCoupon";
    private static final String EXTRA_IS_ONEDARI = "extraIsOnedari";
    private static final String EXTRA_IS_COUPON_THANKS = "extraIsCouponThanks";

    @BindView(R.id.view_detail_background)
    View mDetailBackgroundView;

    @BindView(R.id.list_info)
    ListView mListView;

    /**
     * Its enabled state is recomputed from adapter.hasUnread after every change to read state,
     * except in onClickYes, which disables it directly before the background marking finishes.
     */
    @BindView(R.id.button_all_read)
    Button mButtonAllRead;

    /**
     * Holds the ButterKnife binding made in onCreateView; onDestroyView releases it.
     */
    private Unbinder unbinder;
    /**
     * The dialog opened last by this fragment. showInfoItemDialog refuses to open another while
     * this one is showing. onDialogCancel, onClickYes and onClickNo reset it to null, and so do
     * the onedari, gift and coupon callbacks.
     */
    private DialogFragment currentDialog;
    /**
     * Created by onPrepare and dismissed by onSecondaryInit; the reference is kept after
     * dismissal.
     */
    private HelpDialogFragment helpDialog = null;
    /**
     * Set to true just before the sorry, coupon-list and thanks requests are sent, and cleared
     * first thing in their callbacks. While it is true, allowsSwipeBack and isHeaderHidden return
     * true at once. requestPushMessages and requestOnedariTarget do not touch it.
     */
    boolean requesting = false;

    /**
     * Opens the screen straight onto the saved game-coupon result. onActivityCreated reads it
     * again from PreferenceUtil and shows PrevilegeCouponDialogFragment.
     */
    public static InfoFragment newPrivilegeCouponInstance() {
        Bundle arguments = new Bundle();
        arguments.putBoolean(EXTRA_PRIVILEGE_COUPON, true);
        InfoFragment fragment = new InfoFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Only the message id is stored. onActivityCreated looks the entry up again with
     * MessageDataDao.findByMessageId, so a message removed in the meantime opens no dialog.
     */
    public static InfoFragment newKompasMessageInstance(MessageDataDto message) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_KOMPAS_MESSAGE_ID, message.mMessageId);
        InfoFragment fragment = new InfoFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The notice's mNotificationXml value serves as its key. onActivityCreated looks it up with
     * PlanNotificationItemDao.findByNotificationXml.
     */
    public static InfoFragment newPlanNotificationInstance(PlanNotificationItemDto notification) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_PLAN_NOTIFICATION_ID, notification.mNotificationXml);
        InfoFragment fragment = new InfoFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Same as newInstanceWithFlags with hasMain true, so later actions use this fragment's own
     * main response without going through authentication.
     */
    public static InfoFragment newPushInstance(String pushId, String infoId, TYPE type, boolean alreadyLogin) {
        return newInstanceWithFlags(pushId, infoId, type, alreadyLogin, true);
    }

    /**
     * Both ids together identify one push in KPPDao. type is stored as a Serializable, but only
     * the two ids and alreadyLogin are read back in this class.
     */
    public static InfoFragment newInstanceWithFlags(String pushId, String infoId, TYPE type, boolean alreadyLogin, boolean hasMain) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_INFORMATION_PUSH_ID, pushId);
        arguments.putString(EXTRA_INFORMATION_INFO_ID, infoId);
        arguments.putSerializable(EXTRA_INFORMATION_PUSH_TYPE, type);
        arguments.putBoolean(EXTRA_INFORMATION_ALREADY_LOGIN, alreadyLogin);
        arguments.putBoolean(EXTRA_INFORMATION_HAS_MAIN, hasMain);
        InfoFragment fragment = new InfoFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Launches AuthActivity without a transition animation. userData comes back in
     * onActivityResult under the same extra name, and requestCode chooses what to resume there.
     * getOnly is passed as false only when onActivityResult relaunches after result 101.
     */
    private void startAuthActivity(int requestCode, Bundle userData, boolean getOnly) {
        Intent enterAuth = new Intent(getActivity(), AuthActivity.class);
        enterAuth.putExtra("extra_get_only", getOnly);
        enterAuth.putExtra("extra_user_data", userData);
        startActivityForResult(enterAuth, requestCode);
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * Fetches the full content of a stored push whose message body is still missing, then stores
     * it and shows its dialog. It works on the given dto in place: the phone number and response
     * are written onto it before it is persisted.
     */
    private void requestPushMessages(final KPPDto push, final boolean manual) {
        String selectedLineHash = PreferenceUtil.getSelectedLineHash(getActivity());
        String line = getMainResponse() != null ? getMainResponse().getLineByHash(selectedLineHash) : null;
        boolean enteredNumber = false;
        // With no selected line, or no main response loaded, a placeholder of eleven zeros is
        // used. enteredNumber is then set, which later skips the check that the push targets one
        // of the user's lines.
        if (TextUtils.isEmpty(line)) {
            line = "00000000000";
            enteredNumber = true;
        }
        if (TextUtils.isEmpty(line)) {
            return;
        }
        setLoadingState(true);

        // Strips every non-digit, so "090-1234-5678" becomes "09012345678". The request is built
        // from this digit-only form.
        push.phoneNumber = line.replaceAll("[^0-9]", "");
        PushGetMessageRequest request = new PushGetMessageRequest(push.phoneNumber, push.pushId, push.type, push.infoId);

        final boolean finalEnteredNumber = enteredNumber;
        // This callback runs after the fragment may have been detached. The activity check stops
        // it from touching a null or finishing activity before the loading state is cleared.
        JsoupHelper.getInstance().sendCpsRequest(getActivity(), request, new JsoupHelper.Listener3() {
            @Override
            public void onResult(CpsResponse response) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                setLoadingState(false);
                if (response instanceof PushGetMessageResponse && response.isSuccess()) {
                    push.response = (PushGetMessageResponse) response;
                    // The push is marked old as soon as any successful response arrives, even when
                    // the checks below end in the no-push dialog.
                    KPPDao.getInstance(getActivity().getApplicationContext()).markOld(push.pushId, push.infoId);

                    List<String> lineNumbers = null;
                    if (getMainResponse() != null) {
                        lineNumbers = getMainResponse().getLineNumbers();
                    }
                    // The content is kept only when the placeholder number was used or the push
                    // matches a user line, and only when it carries coupon info. Every other
                    // successful case falls through to showNoPushDialog.
                    if (finalEnteredNumber || push.isMatchingNumber(lineNumbers)) {
                        if (push.hasCouponInfo()) {
                            // The response is stored first and the list rebuilt, so the adapter
                            // already holds the updated item when onShowInformation marks it read.
                            KPPDao.getInstance(getActivity()).setPushGetMessage(push);
                            reloadInfoList();

                            // NotificationService decides what the push opens. URLs go to
                            // processUrl, detail display goes to showInfoItemDialog together with
                            // marking the row read, and internal launches go to setTabTitle.
                            NotificationService.dispatchSelectedNotification(push, manual, new SelectedNotificationListener() {
                                @Override
                                public boolean handleUrl(String url) {
                                    return processUrl(url);
                                }

                                @Override
                                public void onShowInformation(KPPDto push) {
                                    showInfoItemDialog(push);

                                    // The adapter was replaced by reloadInfoList above, so it is
                                    // normally a KPPDtoAdapter. The check only guards the cast.
                                    if (!(mListView.getAdapter() instanceof KPPDtoAdapter)) {
                                        return;
                                    }
                                    KPPDtoAdapter adapter = (KPPDtoAdapter)mListView.getAdapter();
                                    adapter.markReadByIds(push.pushId, push.infoId);
                                    mButtonAllRead.setEnabled(adapter.hasUnread());
                                }

                                @Override
                                public void onLaunchInternal(String scheme) {
                                    setTabTitle(scheme);
                                }
                            });

                            return;
                        }
                    }
                    showNoPushDialog();
                    return;
                } else if (response instanceof CpsErrorResponse) {
                    showCpsError((CpsErrorResponse) response, null, InfoFragment.this, "pushGetMessageErrs");
                    return;
                }

                // A null response or a failed non-error response ends on the generic result
                // screen, with no retry Bundle.
                showResultScreen(2, 2, null, InfoFragment.this);
            }
        });
    }

    /**
     * schemeList is a ';'-separated list of URLs tried in order. The first internal URL goes to
     * setTabTitle and stops the loop. An external URL stops it only if processUrl returns true.
     * For "x;y", if x is external and not handled, y is tried next. An empty or null list does
     * nothing.
     */
    private void handleSchemeList(String schemeList, String pushId) {
        if (!TextUtils.isEmpty(schemeList)) {

            // A list starting with the infoclose scheme skips the URL loop and goes straight to
            // closing.
            if (!schemeList.startsWith("datacharge://infoclose")){
                for (String url: schemeList.split(";")) {
                    if (SchemeUtil.isInternalUrl(url)) {
                        setTabTitle(url);
                        return;
                    } else {
                        if (processUrl(url)) {
                            //ダイアログが表示されたので処理終了
                            return;
                        }
                    }
                }

                // When nothing handled the URLs, or on infoclose, single-item mode only calls
                // dismissLoading and leaves currentDialog alone. The list screen instead closes
                // and forgets the current dialog.
                if (mDetailBackgroundView.getVisibility() == View.VISIBLE) {
                    dismissLoading();
                    return;
                }
            } else if (mDetailBackgroundView.getVisibility() == View.VISIBLE) {
                dismissLoading();
                return;
            }

            if (currentDialog != null) {
                currentDialog.dismiss();
                currentDialog = null;
            }
        }
    }

    /**
     * Delegates to the base class's isTabSelected. Callers treat true as handled and stop, and
     * treat false as a reason to close or continue.
     */
    private boolean processUrl(String url) {
        return isTabSelected(url);
    }

    /**
     * While a coupon, thanks or sorry request is in flight, it reports true without navigating.
     */
    @Override
    protected boolean allowsSwipeBack() {
        if (requesting) {
            return true;
        }
        // With an empty back stack, this fragment itself replaces the screen with the main
        // fragment and reports true. Otherwise the base class decides.
        boolean canBack = getFragmentManager().getBackStackEntryCount() == 0;
        if (canBack) {
            replaceFragmentType(MainActivity.FRAGMENT_TYPE.MAIN, false);
            return true;
        } else {
            return super.allowsSwipeBack();
        }
    }

    /**
     * Besides answering, this dismisses any current dialog with dismissAllowingStateLoss, which
     * does not throw after state is saved. The field is left non-null, so a later
     * showInfoItemDialog checks isShowing rather than null.
     */
    @Override
    protected boolean isHeaderHidden() {
        if (requesting) {
            return true;
        }
        if (currentDialog != null) {
            currentDialog.dismissAllowingStateLoss();
        }
        return super.isHeaderHidden();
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
    protected int getTitleRes() {
        return R.string.information_title;
    }

    /**
     * Shows the help dialog titled with this screen's title and keeps it so onSecondaryInit can
     * close it.
     */
    @Override
    protected void onPrepare() {
        helpDialog = HelpDialogFragment.newInstance(getTitleRes(), R.string.help_info);
        helpDialog.show(getFragmentManager(), null);
    }

    /**
     * Closes both dialogs while allowing state loss, so it also works after onSaveInstanceState.
     * Both fields keep their references.
     */
    @Override
    public void onSecondaryInit() {
        if (currentDialog != null){
            currentDialog.dismissAllowingStateLoss();
        }
        if (helpDialog != null) {
            helpDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Registered for both the complete and the failed action, so either one rebuilds the list,
     * marks every item old and clears the loading state set after the worker was queued in
     * onActivityCreated.
     */
    private BroadcastReceiver pushCompleteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            reloadInfoList();
            markAllOld();
            setLoadingState(false);
        }
    };

    /**
     * Registered in onCreateView and removed in onDestroyView, so broadcasts reach it only while
     * the view and its list exist. LocalBroadcastManager keeps these broadcasts inside the app
     * process.
     */
    private void registerPushReceiver() {
        IntentFilter filter = new IntentFilter("complete_get_push_message");
        filter.addAction("failed_get_push_message");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(pushCompleteReceiver, filter);
    }

    private void unregisterPushReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pushCompleteReceiver);
    }

    /**
     * Builds a new adapter from storage on every call, so read state comes from each item's isRead
     * and not from any earlier adapter.
     */
    private void reloadInfoList() {
        KPPDao dao = KPPDao.getInstance(getActivity().getApplicationContext());

        List<InfoItem> infoItems = new ArrayList<>();
        List<KPPDto> pushes = dao.getAllPushes();
        if (pushes != null) {
            // Pushes whose numbers match none of the user's lines are removed from this list
            // through the iterator, which avoids a ConcurrentModificationException, and also
            // deleted from storage so they do not come back on the next reload. With no main
            // response loaded, nothing is filtered.
            if (getMainResponse() != null) {
                List<String> lineNumbers = getMainResponse().getLineNumbers();
                for (Iterator<KPPDto> iterator = pushes.iterator(); iterator.hasNext(); ) {
                    KPPDto dto = iterator.next();
                    if (!dto.isMatchingNumber(lineNumbers)) {
                        iterator.remove();
                        dao.removePush(dto.pushId, dto.infoId);
                    }
                }
            }
            infoItems.addAll(pushes);
        }

        //Kompas のお知らせ追加
        List<MessageDataDto> kompasMessages = MessageDataDao.getInstance(getActivity()).getAll();
        if (kompasMessages != null && !kompasMessages.isEmpty()) {
            infoItems.addAll(kompasMessages);
        }
        //Coupon 購入引き換えの追加
        ExecuteGameCouponResponse executeGameCouponResponse = PreferenceUtil.getExecuteGameCouponResponse(getActivity());
        // At most one game-coupon result is kept in preferences, so it adds one row or none.
        if (executeGameCouponResponse != null) {
            infoItems.add(executeGameCouponResponse);
        }
        //プラン変更のお知らせの追加
        String selectedLineHash = PreferenceUtil.getSelectedLineHash(getActivity());
        // Plan notices need the main response to find the selected line's plan code. Each stored
        // notice is kept only if isShow accepts it for the saved PlanNotificationResponse and that
        // plan code. Without a saved response, no plan notices are listed.
        if (getMainResponse() != null) {
            String lineNumber = getMainResponse().getLineByHash(selectedLineHash);
            String planCode = getMainResponse().findLine(lineNumber).planCode;

            PlanNotificationResponse planNotificationResponse = PreferenceUtil.getPlanNotificationResponse(getActivity());
            if (planNotificationResponse != null) {
                List<PlanNotificationItemDto> planNotificationItems = PlanNotificationItemDao.getInstance(getActivity()).getAll();
                List<PlanNotificationItemDto> validPlanNotificationItems = new ArrayList<>();
                for (PlanNotificationItemDto itemDto: planNotificationItems) {
                    if (itemDto.isShow(planNotificationResponse, planCode)) {
                        validPlanNotificationItems.add(itemDto);
                    }
                }
                infoItems.addAll(validPlanNotificationItems);
            }
        }

        // Sorting happens before the adapter is filled, so row order is newest first. The button
        // is enabled only when at least one row is unread.
        sortByDate(infoItems);

        KPPDtoAdapter adapter = new KPPDtoAdapter(getActivity());
        adapter.addAll(infoItems);
        mListView.setAdapter(adapter);
        mButtonAllRead.setEnabled(adapter.hasUnread());
    }

    /**
     * Orders items newest first by comparing the sign of the long difference, which is returned as
     * -1, 0 or 1 because a long difference cannot be returned as an int. For lhs date 1000 and rhs
     * date 2000, diff is 1000 > 0, so 1 is returned and lhs sorts after rhs. Equal dates keep
     * their relative order because Collections.sort is stable.
     */
    protected static void sortByDate(List<InfoItem> infoItems) {
        Collections.sort(infoItems, new Comparator<InfoItem>() {
            @Override
            public int compare(InfoItem lhs, InfoItem rhs) {
                long diff = rhs.getDate() - lhs.getDate();
                if (diff > 0)
                    return 1;
                else if (diff < 0)
                    return -1;
                return 0;
            }
        });
    }

    /**
     * Gathers every push, the saved coupon result, every message and every plan notice, without
     * the line and plan filters of reloadInfoList, and calls markOld on each on a background
     * thread. The task gets the application context, so it holds no reference to the activity.
     */
    private void markAllOld() {
        List<InfoItem> items = new ArrayList<InfoItem>();
        items.addAll(KPPDao.getInstance(getActivity()).getAllPushes());
        ExecuteGameCouponResponse executeGameCouponResponse = PreferenceUtil.getExecuteGameCouponResponse(getActivity().getApplicationContext());
        if (executeGameCouponResponse != null) {
            items.add(executeGameCouponResponse);
        }
        items.addAll(MessageDataDao.getInstance(getActivity().getApplicationContext()).getAll());
        items.addAll(PlanNotificationItemDao.getInstance(getActivity()).getAll());
        new AllMarkOldTask(getActivity().getApplicationContext()).execute(items);
    }

    /**
     * The list is built before the arguments are read, so the adapter already exists when the
     * single-item branches mark their row read.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        hideBanner();
        reloadInfoList();

        if (getArguments() != null) {
            // A testUrl argument skips every other branch and only opens the recommend dialog on
            // that URL.
            if (getArguments().getString("testUrl") != null) {
                showTestRecommendDialog(getArguments().getString("testUrl"));
                return;
            }
            String pushId = getArguments().getString(EXTRA_INFORMATION_PUSH_ID);
            String infoId = getArguments().getString(EXTRA_INFORMATION_INFO_ID);
            String messageId = getArguments().getString(EXTRA_KOMPAS_MESSAGE_ID);
            String planNotificationId = getArguments().getString(EXTRA_PLAN_NOTIFICATION_ID);
            boolean privilegeCoupon = getArguments().getBoolean(EXTRA_PRIVILEGE_COUPON, false);
            // A stored push with a message is marked old, shown and marked read right away. A push
            // without a message is fetched first through requestPushMessages. When no push is
            // stored for the ids, nothing opens and the detail background stays hidden.
            if (!TextUtils.isEmpty(pushId)) {
                KPPDto dto = KPPDao.getInstance(getActivity().getApplicationContext()).getPush(pushId, infoId);
                boolean alreadyLogin = getArguments().getBoolean(EXTRA_INFORMATION_ALREADY_LOGIN);
                if (dto != null) {
                    if (dto.getMessage() != null) {
                        KPPDao.getInstance(getActivity().getApplicationContext()).markOld(pushId, infoId);
                        showInfoItemDialog(dto);

                        if (mListView.getAdapter() instanceof KPPDtoAdapter) {
                            KPPDtoAdapter adapter = (KPPDtoAdapter)mListView.getAdapter();
                            adapter.markReadByIds(pushId, infoId);
                            mButtonAllRead.setEnabled(adapter.hasUnread());
                        }
                    } else {
                        requestPushMessages(dto, alreadyLogin);
                    }
                    // A visible detail background marks this screen as opened for a single item.
                    // handleSchemeList, onRecommendClicked and onDialogCancel check it to
                    // decide on dismissLoading.
                    mDetailBackgroundView.setVisibility(View.VISIBLE);
                }
            } else if (!TextUtils.isEmpty(messageId)) {
                // Unlike the push branch, the message branch, and the two below it, make the
                // detail background visible even when the item is not found. That changes how
                // handleSchemeList and onDialogCancel behave later.
                MessageDataDto messageDto = MessageDataDao.getInstance(getActivity().getApplicationContext()).findByMessageId(messageId);
                if (messageDto != null) {
                    messageDto.markOld(getActivity().getApplicationContext());

                    showInfoItemDialog(messageDto);

                    if (mListView.getAdapter() instanceof KPPDtoAdapter) {
                        KPPDtoAdapter adapter = (KPPDtoAdapter) mListView.getAdapter();
                        adapter.markMessageRead(messageId);
                        mButtonAllRead.setEnabled(adapter.hasUnread());
                    }
                }

                mDetailBackgroundView.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(planNotificationId)) {
                PlanNotificationItemDto planNotificationItemDto = PlanNotificationItemDao.getInstance(getActivity()).findByNotificationXml(planNotificationId);
                if (planNotificationItemDto != null) {
                    planNotificationItemDto.markOld(getActivity());

                    showInfoItemDialog(planNotificationItemDto);

                    if (mListView.getAdapter() instanceof KPPDtoAdapter) {
                        KPPDtoAdapter adapter = (KPPDtoAdapter) mListView.getAdapter();
                        adapter.markItemRead(planNotificationItemDto);
                        mButtonAllRead.setEnabled(adapter.hasUnread());
                    }
                }

                mDetailBackgroundView.setVisibility(View.VISIBLE);
            } else if (privilegeCoupon) {
                ExecuteGameCouponResponse executeGameCouponResponse = PreferenceUtil.getExecuteGameCouponResponse(getActivity().getApplicationContext());
                if (executeGameCouponResponse != null) {
                    executeGameCouponResponse.markOld(getActivity().getApplicationContext());
                    showInfoItemDialog(executeGameCouponResponse);

                    if (mListView.getAdapter() instanceof KPPDtoAdapter) {
                        KPPDtoAdapter adapter = (KPPDtoAdapter) mListView.getAdapter();
                        adapter.markItemRead(executeGameCouponResponse);
                        mButtonAllRead.setEnabled(adapter.hasUnread());
                    }
                }

                mDetailBackgroundView.setVisibility(View.VISIBLE);
            }

        } else {
            // Plain opening: everything is marked old in the background, and pushes listed for
            // fetching are queued.
            KPPDao dao = KPPDao.getInstance(getActivity().getApplicationContext());

            markAllOld();

            // Pushes still waiting for content are queued to KPPWorker with the selected line
            // reduced to digits; the line may be null. Loading is switched on here and switched
            // off by pushCompleteReceiver when the worker broadcasts completion or failure. With
            // nothing to fetch, no loading state is set.
            ArrayList<KPPDto.KeyInfo> list = dao.getAllPushesForMessageList();
            if (list != null && !list.isEmpty() && getMainResponse() != null) {
                String selectedLineHash = PreferenceUtil.getSelectedLineHash(getActivity());
                String line = getMainResponse().getLineByHash(selectedLineHash);
                if (line != null) {
                    line = line.replaceAll("[^0-9]", "");
                }
                KPPWorker.enqueueIncompleteMessages(getActivity().getApplicationContext(), line, list);
                setLoadingState(true);
            }
        }

        // Logs a non-interactive analytics event named "info" each time the screen is created.
        FirebaseAnalyticsUtil.logEventNonInteractive("info", getActivity());
    }

    /**
     * Shows the recommend dialog in test mode. It bypasses the showing-dialog guard in
     * showInfoItemDialog.
     */
    private void showTestRecommendDialog(String testUrl) {
        currentDialog = RecommendDialogFragment.newTestInstance(this, testUrl);
        currentDialog.show(getFragmentManager(), null);
    }

    /**
     * Opens the detail dialog that fits the item's class, and for pushes its TYPE. If a dialog is
     * already on screen, nothing opens. The three non-push kinds are handled first; any other
     * class that is not a KPPDto is ignored.
     */
    private void showInfoItemDialog(InfoItem item) {
        if (currentDialog != null && currentDialog.getDialog() != null && currentDialog.getDialog().isShowing()){
            LogUtil.debug(LOG_TAG, "showItem: dialog already showing!");
            return;
        }
        if (item instanceof ExecuteGameCouponResponse) {
            currentDialog = PrevilegeCouponDialogFragment.newInstance(this, (ExecuteGameCouponResponse) item);
            currentDialog.show(getFragmentManager(), null);
            return;
        } else if (item instanceof MessageDataDto) {
            MessageDataDto messageDataDto = (MessageDataDto) item;
            FirebaseAnalyticsUtil.logCpsPushEvent(messageDataDto.mMessageId, messageDataDto.mSubject, "infoComplete", getActivity());
            currentDialog = KompasMessageDialogFragment.newInstance(this, messageDataDto.mMessageId);
            currentDialog.show(getFragmentManager(), null);
            return;
        } else if (item instanceof PlanNotificationItemDto) {
            PlanNotificationItemDto planNotificationItemDto = (PlanNotificationItemDto) item;
            FirebaseAnalyticsUtil.logCpsPushEvent(planNotificationItemDto.mNotificationXml, planNotificationItemDto.mSubject, "infoComplete", getActivity());
            currentDialog = PlanNotificationDialogFragment.newInstance(this, planNotificationItemDto.mSubject, planNotificationItemDto.mNotificationXml, planNotificationItemDto.mNotificationHtml.mContent, planNotificationItemDto.mNotificationHtml.mButtonTitle, planNotificationItemDto.mNotificationHtml.mJumpUrl, planNotificationItemDto.mDate);
            currentDialog.show(getFragmentManager(), null);
            return;
        }
        if (!(item instanceof KPPDto)) {
            return;
        }

        KPPDto dto = (KPPDto) item;
        // Logs an analytics event with the push id and its message subject before the dialog is
        // chosen.
        FirebaseAnalyticsUtil.logCpsPushEvent(dto.pushId, dto.getMessage().subject, "infoComplete", getActivity());

        switch (dto.getType()) {
            case SORRY:
                // show onedariNo dialog
                currentDialog = OnedariNoDialogFragment.newInstance(this, dto.pushId, dto.infoId);
                currentDialog.show(getFragmentManager(), null);
                break;
            case THANK_YOU:
                // show gift thank you dialog
                currentDialog = GiftThankYouDialogFragment.newInstance(this, dto.pushId, dto.infoId);
                currentDialog.show(getFragmentManager(), null);
                break;
            case GIFT:
                // show gift dialog
                currentDialog = GiftInfoDialogFragment.newGiftInstance(this, dto.pushId, dto.infoId, dto.getGiftInfo().thanksFlag);
                currentDialog.show(getFragmentManager(), null);
                break;
            case ONEDARI:
                // show onedari dialog
                currentDialog = OnedariReceiveDialogFragment.newInstance(this, dto.pushId, dto.infoId);
                currentDialog.show(getFragmentManager(), null);
                break;
            case RECOMMEND:
                // original message with link and button
                currentDialog = RecommendDialogFragment.newInfoInstance(this, dto.pushId, dto.infoId);
                currentDialog.show(getFragmentManager(), null);
                break;
            // used is true when the coupon's usedFlag equals "0", and false when there is no
            // coupon info. For usedFlag "0", the dialog shows the used label on a disabled button.
            case REWARD_A:
                boolean used = dto.getCouponInfo() != null ? TextUtils.equals(dto.getCouponInfo().usedFlag, "0") : false;
                currentDialog = RewardPushDialogFragment.newRewardInstance(this, dto.pushId, dto.infoId, dto.type, used);
                currentDialog.show(getFragmentManager(), null);
                break;
            // DISTRIBUTION pushes use the typed recommend dialog, which passes dto.type on;
            // RecommendDialogFragment gives coupon button states only for type "D".
            case DISTRIBUTION:
                used = dto.getCouponInfo() != null ? TextUtils.equals(dto.getCouponInfo().usedFlag, "0") : false;
                currentDialog = RecommendDialogFragment.newTypedInstance(this, dto.pushId, dto.infoId, dto.type, used);
                currentDialog.show(getFragmentManager(), null);
                break;
            case REWARD_B:
                used = dto.getCouponInfo() != null ? TextUtils.equals(dto.getCouponInfo().usedFlag, "0") : false;
                currentDialog = CouponReceiveDialogFragment.newCouponInstance(this, dto.pushId, dto.infoId, false, used);
                currentDialog.show(getFragmentManager(), null);
                break;
            // MA opens a dialog only while currentDialog is null at all, which is stricter than
            // the guard at the top that blocks only a dialog still showing. A coupon id selects
            // the coupon dialog; without one the recommend dialog opens.
            case MA:
                if (currentDialog == null) {
                    if (dto.getCouponInfo() != null && !TextUtils.isEmpty(dto.getCouponInfo().couponId)) {
                        used = TextUtils.equals(dto.getCouponInfo().usedFlag, "0");
                        currentDialog = CouponReceiveDialogFragment.newCouponInstance(this, dto.pushId, dto.infoId, false, used);
                    } else {
                        currentDialog = RecommendDialogFragment.newInfoInstance(this, dto.pushId, dto.infoId);
                    }
                    currentDialog.show(getFragmentManager(), null);
                }
                break;
            case PURCHASE:
            case COUPON_GIFT:
                // Without gift info, a push of type "P" still opens the coupon dialog with both
                // flags false. Any other push gets the no-push dialog and is deleted from storage,
                // though it stays in the current list until the next reload.
                if (dto.getCouponGiftInfo() == null) {
                    if (TextUtils.equals(dto.type, "P")) {
                        currentDialog = CouponReceiveDialogFragment.newCouponInstance(this, dto.pushId, dto.infoId, false, false);
                        currentDialog.show(getFragmentManager(), null);
                    } else {
                        showNoPushDialog();
                        KPPDao.getInstance(getActivity().getApplicationContext()).removePush(dto.pushId, dto.infoId);
                    }
                    return;
                }

                // thanksEnable is true when thanksFlag equals "0", and CouponReceiveDialogFragment
                // then disables the thanks button. used follows the same "0" rule on the gift's
                // usedFlag.
                boolean thanksEnable = TextUtils.equals(dto.getCouponGiftInfo().thanksFlag, "0");
                used = TextUtils.equals(dto.getCouponGiftInfo().usedFlag, "0");
                currentDialog = CouponReceiveDialogFragment.newCouponInstance(this, dto.pushId, dto.infoId, thanksEnable, used);
                currentDialog.show(getFragmentManager(), null);
                break;
            case COUPON_GIFT_THANKS:
                // Without gift info there is nothing to thank for, so this push is reported and
                // deleted like the non-"P" case above.
                if (dto.getCouponGiftInfo() == null) {
                    showNoPushDialog();
                    KPPDao.getInstance(getActivity().getApplicationContext()).removePush(dto.pushId, dto.infoId);
                    return;
                }
                currentDialog = CouponThankYouDialogFragment.newInstance(this, dto.pushId, dto.infoId);
                currentDialog.show(getFragmentManager(), null);
                break;
            default:
                break;
        }
    }

    // お知らせ情報の未読関連処理

    public interface InfoItem {
        long getDate();

        boolean isRead(Context context);

        boolean isNew(Context context);

        void markOld(Context context);

        void markRead(Context context);

        String getSubject(Context context);

        String getInfoID();
    }

    /**
     * The resource id 0 is never inflated because getView builds every row from
     * include_information_item itself.
     */
    static class KPPDtoAdapter extends ArrayAdapter<InfoItem> {
        public KPPDtoAdapter(Context context) {
            super(context, 0);
        }

        /**
         * Scans rows until the first unread one; an empty adapter returns false and disables the
         * button.
         */
        boolean hasUnread() {
            final int count = getCount();
            for (int i = 0; i < count; i++) {
                @SuppressWarnings("unchecked")
                InfoItem item = getItem(i);
                if (!item.isRead(getContext().getApplicationContext())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Collects the unread rows first, then writes their read state on a background task. The
         * rows are redrawn only in onComplete, and nothing runs when every row is already read.
         */
        void markAllRead() {
            final int count = getCount();
            ArrayList<InfoItem> list = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                @SuppressWarnings("unchecked")
                InfoItem item = getItem(i);
                if (!item.isRead(getContext().getApplicationContext())) {
                    list.add(item);
                }
            }
            if (!list.isEmpty()) {
                new AllMarkReadTask(getContext().getApplicationContext(),
                        new AllMarkReadTask.OnCompleteListener() {

                            @Override
                            public void onComplete() {
                                KPPDtoAdapter.this.notifyDataSetChanged();
                            }
                        }).execute(list);
            }
        }

        /**
         * Static so it keeps no implicit reference to the adapter. Only its listener, created by
         * markAllRead, refers back to the adapter for the redraw.
         */
        private static class AllMarkReadTask extends AsyncTask<List<InfoItem>, Void, Void> {

            Context context;
            OnCompleteListener listener;

            interface OnCompleteListener {
                void onComplete();
            }

            public AllMarkReadTask(Context context, OnCompleteListener listener) {
                this.context = context;
                this.listener = listener;
            }

            @Override
            protected Void doInBackground(List<InfoItem>... params) {
                // Only the first list argument is used, matching the single list passed by
                // markAllRead.
                for (InfoItem item : params[0]) {
                    item.markRead(context);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onComplete();
                }
                ShortcutBadgerUtil.removeBadge(context);
            }
        }

        /**
         * Compares both ids with TextUtils.equals, so a null infoId matches a push stored with a
         * null infoId. The first match is returned and non-push rows are skipped.
         */
        KPPDto findDto(String pushId, String infoId) {
            for (int i = 0; i < getCount(); i++) {
                if (getItem(i) instanceof KPPDto) {
                    KPPDto dto = (KPPDto) getItem(i);
                    if (TextUtils.equals(pushId, dto.pushId) && TextUtils.equals(infoId, dto.infoId)) {
                        return dto;
                    }
                }
            }
            return null;
        }

        InfoItem findMessage(String messageId) {
            for (int i = 0; i < getCount(); i++) {
                if (getItem(i) instanceof MessageDataDto) {
                    MessageDataDto messageDto = (MessageDataDto) getItem(i);
                    if (TextUtils.equals(messageId, messageDto.mMessageId)) {
                        return messageDto;
                    }
                }
            }
            return null;
        }

        /**
         * Both lookups may return null when the row is not in the list, and markItemRead then does
         * nothing.
         */
        void markReadByIds(String pushId, String infoId) {
            InfoItem dto = findDto(pushId, infoId);
            markItemRead(dto);
        }

        void markMessageRead(String messageId) {
            InfoItem messageDto = findMessage(messageId);
            markItemRead(messageDto);
        }

        void markPositionRead(int position) {
            markItemRead(getItem(position));
        }

        /**
         * Does nothing for a missing or already read item, so the redraw and badge update happen
         * at most once per row becoming read.
         */
        private void markItemRead(InfoItem item) {
            if (item != null && !item.isRead(getContext().getApplicationContext())) {
                item.markRead(getContext().getApplicationContext());
                notifyDataSetChanged();
                ShortcutBadgerUtil.updateBadgeCount(getContext().getApplicationContext(), false);
            }
        }

        /**
         * Reuses recycled rows through the ViewHolder stored in the view tag, and inflates and
         * binds only when no row is offered.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.include_information_item,
                        parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            InfoItem item = getItem(position);
            Date date = new Date(item.getDate());
            String subject = item.getSubject(getContext());

            int color;
            int orange;
            Typeface typeface;
            // Read rows get a transparent background, black normal text and no new icon. Unread
            // rows get the default background, orange bold text and the new icon. The variable
            // named orange holds black for read rows.
            if (item.isRead(getContext())) {
                color = ResourcesUtils.getColor(getContext().getResources(), android.R.color.transparent);
                orange = ResourcesUtils.getColor(getContext().getResources(), android.R.color.black);
                typeface = Typeface.DEFAULT;
                holder.mNewImage.setVisibility(View.GONE);
            } else {
                color = ResourcesUtils.getColor(getContext().getResources(), R.color.default_bg_color);
                orange = ResourcesUtils.getColor(getContext().getResources(), R.color.default_font_orange_color);
                typeface = Typeface.DEFAULT_BOLD;
                holder.mNewImage.setVisibility(View.VISIBLE);
            }

            convertView.setBackgroundColor(color);
            holder.mDayText.setTextColor(orange);
            holder.mSubjectText.setTextColor(orange);

            holder.mDayText.setTypeface(typeface);
            holder.mSubjectText.setTypeface(typeface);

            // "M/d" drops leading zeros, so 5 March shows as "3/5".
            SimpleDateFormat dateFormat = new SimpleDateFormat("M/d", Locale.JAPAN);
            holder.mDayText.setText(dateFormat.format(date));
            holder.mSubjectText.setText(subject);

            return convertView;
        }

        /**
         * Updates only the in-memory push in the current list, so reopening it without a reload
         * sees the new flag. sendCouponThanks writes the stored copy through KPPDao.
         */
        void markThanksEnabled(String pushId, String infoId) {
            KPPDto dto = findDto(pushId, infoId);
            if (dto != null) {
                dto.getCouponGiftInfo().thanksFlag = "0";
            }
        }

        /**
         * For MA or reward pushes, the coupon info's usedFlag is set to "0". For others, the gift
         * info's is. "0" is the value the dialogs read as used.
         */
        void markUsedFlag(String pushId, String infoId) {
            KPPDto dto = findDto(pushId, infoId);
            if (dto != null) {
                if (dto.isMaOrReward()) {
                    dto.getCouponInfo().usedFlag = "0";
                } else {
                    dto.getCouponGiftInfo().usedFlag = "0";
                }
            }
        }

        /**
         * Sets the in-list gift as thanked. sendGiftThanks saves the stored one through KPPDao
         * right after.
         */
        void markGiftThanked(String pushId, String infoId) {
            KPPDto dto = findDto(pushId, infoId);
            if (dto != null) {
                dto.getGiftInfo().thanksFlag = true;
            }
        }

        /**
         * Sets the in-list onedari sorry flag after sendSorry succeeds, matching markOnedariSorry
         * in storage.
         */
        void markRewardRead(String pushId, String infoId) {
            KPPDto dto = findDto(pushId, infoId);
            if (dto != null) {
                dto.getOnedariInfo().sorryFlag = true;
            }
        }
    }

    /**
     * Bound once per inflated row by ButterKnife, so getView only looks views up when a row is
     * created.
     */
    static class ViewHolder {
        @BindView(R.id.text_day)
        TextView mDayText;

        @BindView(R.id.image_new)
        ImageView mNewImage;

        @BindView(R.id.text_subject)
        TextView mSubjectText;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * The row is marked read even when showInfoItemDialog refuses because another dialog is still
     * showing. The button is refreshed after the mark.
     */
    @OnItemClick(R.id.list_info)
    void onInfoItemClick(AdapterView<?> parent, View view, int position, long id) {
        KPPDtoAdapter adapter = (KPPDtoAdapter) parent.getAdapter();
        InfoItem item = adapter.getItem(position);

        showInfoItemDialog(item);

        // mark as read & decrease badge count
        adapter.markPositionRead(position);

        mButtonAllRead.setEnabled(adapter.hasUnread());
    }

    /**
     * Asks for confirmation first; onClickYes and onClickNo receive the answer and reset
     * currentDialog.
     */
    @OnClick(R.id.button_all_read)
    void onButtonAllRead() {
        currentDialog = YesNoDialogFragment.newInstance(this, R.string.information_dialog_title_already_read);
        currentDialog.show(getFragmentManager(), null);
    }

    private void showNoPushDialog() {
        currentDialog = NoPushDialogFragment.newNoPushInstance(this);
        currentDialog.show(getFragmentManager(), null);
    }

    /**
     * The button is disabled at once, even though markAllRead finishes its writes later on a
     * background task.
     */
    @Override
    public void onClickYes() {
        if (mListView.getAdapter() instanceof KPPDtoAdapter) {
            ((KPPDtoAdapter) mListView.getAdapter()).markAllRead();
        }
        mButtonAllRead.setEnabled(false);

        currentDialog = null;
    }

    @Override
    public void onClickNo() {
        currentDialog = null;
    }

    // お知らせ情報のダイアログ

    public static class GiftInfoDialogFragment extends InfoDetailDialogFragment {

        public static GiftInfoDialogFragment newGiftInstance(Fragment target, String pushId, String infoId, boolean thanksFlag) {
            Bundle arguments = new Bundle();
            arguments.putString("pushId", pushId);
            arguments.putString("infoId", infoId);
            arguments.putBoolean("thanksFlag", thanksFlag);

            GiftInfoDialogFragment fragment = new GiftInfoDialogFragment();
            fragment.setArguments(arguments);
            fragment.setTargetFragment(target, 0);
            return fragment;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String pushId = getArguments().getString("pushId");
            String infoId = getArguments().getString("infoId");
            KPPDto dto = KPPDao.getInstance(getActivity().getApplicationContext()).getPush(pushId, infoId);
            boolean thanksEnable = getArguments().getBoolean("thanksFlag");

            // Each dialog in this class uses this setup: no title bar, a fullscreen window and a
            // transparent background, so only the layout's own shape is visible.
            Dialog dialog = new Dialog(getActivity());
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_gift_info);

            ImageView dejiraImage = (ImageView)dialog.findViewById(R.id.image_dejira);
            dejiraImage.setImageResource(R.drawable.info_popup_dejira_smile);

            TextView dayText = (TextView) dialog.findViewById(R.id.text_day);
            dayText.setText(formatReceivedDate(dto.receiveTime));

            String displayNumber = dto.getGiftInfo().fromPhone;
            TextView fromPhoneText = (TextView) dialog.findViewById(R.id.text_from_phone);
            fromPhoneText.setText(ContactsUtil.formatPhoneNumber(displayNumber));

            TextView fromNameText = (TextView) dialog.findViewById(R.id.text_from_name);
            // Looks the sender up in the contacts. With no name found, the name line is hidden and
            // only the formatted number remains.
            String displayName = ContactsUtil.getDisplayNameByNumber(getActivity(), dto.getGiftInfo().fromPhone);
            if (TextUtils.isEmpty(displayName)) {
                fromNameText.setVisibility(View.GONE);
            } else {
                fromNameText.setText(displayName);
            }

            TextView giftSizeText = (TextView) dialog.findViewById(R.id.text_gift_size);
            giftSizeText.setText(dto.getGiftInfo().giftSize);

            // close button
            View closeButton = dialog.findViewById(R.id.button_close);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyCancelListener();
                    dismiss();
                }
            });

            // thanks button
            View thanks = dialog.findViewById(R.id.button_send_thank_you);
            // Clicking sends thanks through the target fragment, which first dismisses this
            // dialog. If the target is not an InfoFragment, the click does nothing.
            if (thanksEnable) {
                thanks.setEnabled(false);
                thanks.setClickable(false);

                TextView buttonText = (TextView) dialog.findViewById(R.id.text_send_thank_you);
                buttonText.setText(R.string.information_dialog_gift_button_disabled);
            } else {
                thanks.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getTargetFragment() instanceof InfoFragment) {
                            String pushId = getArguments().getString("pushId");
                            String infoId = getArguments().getString("infoId");
                            ((InfoFragment) getTargetFragment()).sendGiftThanks(GiftInfoDialogFragment.this, pushId, infoId);
                        }
                    }
                });
            }

            return dialog;
        }

    }

    /**
     * Detail dialog for REWARD_A pushes. It shows coupon fields from the push's coupon info above
     * its HTML content, and the use button takes one of four states.
     */
    public static class RewardPushDialogFragment extends InfoDetailDialogFragment {
        /**
         * Filled from the coupon info in onCreateDialog and read by the charge button's click; it
         * stays "" when the push has no coupon info.
         */
        private String couponId = "";

        @BindView(R.id.dialog_content)
        View mDialogContent;

        @BindView(R.id.scroll_body)
        View mScrollBody;

        @BindView(R.id.info_coupon_layout)
        View mCouponLayout;

        /**
         * Both dimensions are scaled from the screen width, so the body keeps its 290 by 350
         * proportion on any device.
         */
        private void applyLayoutSize() {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mScrollBody.getLayoutParams();
            params.width = DezillaApplication.scaleWidth(290);
            params.height = DezillaApplication.scaleWidth(350);
        }

        public static RewardPushDialogFragment newRewardInstance(Fragment target, String pushId, String infoId, String type, boolean used) {
            Bundle arguments = new Bundle();
            arguments.putString("pushId", pushId);
            arguments.putString("infoId", infoId);
            arguments.putString("type", type);
            arguments.putBoolean("used_flag", used);

            RewardPushDialogFragment fragment = new RewardPushDialogFragment();
            fragment.setArguments(arguments);
            fragment.setTargetFragment(target, 0);
            return fragment;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String pushId = getArguments().getString("pushId");
            String infoId = getArguments().getString("infoId");
            String type = getArguments().getString("type");
            boolean usedFlag = getArguments().getBoolean("used_flag");

            KPPDto dto = KPPDao.getInstance(getActivity().getApplicationContext()).getPush(pushId, infoId);

            Dialog dialog = new Dialog(getActivity());
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_reward_push);
            ButterKnife.bind(this, dialog);
            applyLayoutSize();

            TextView titleText = (TextView) dialog.findViewById(R.id.text_title);
            titleText.setText(dto.getMessage().subject);

            PushGetMessageResponse.CouponInfo couponInfo = dto.getCouponInfo();
            String couponName = "";
            String capacity = "";
            String price = "";
            String period = "";
            String targetDate = "";
            if (couponInfo != null) {
                this.couponId = couponInfo.couponId;
                couponName = couponInfo.couponName;
                capacity = couponInfo.capacity;
                price = couponInfo.price;
                period = couponInfo.period;
                targetDate = couponInfo.endDate;
            }

            TextView couponNameText = (TextView) dialog.findViewById(R.id.info_coupon_item_name);
            couponNameText.setText(couponName);

            TextView couponCapacity = (TextView) dialog.findViewById(R.id.info_coupon_item_capacity);
            couponCapacity.setText(getString(R.string.coupon_gift_charge_capacity) + capacity + getString(R.string.coupon_gift_charge_capacity_gb));

            TextView couponPrice = (TextView) dialog.findViewById(R.id.info_coupon_item_price);
            // An empty price shows as 0. Otherwise it is parsed as an int and grouped, so "1500"
            // shows as "1,500" under a locale that groups with commas. A price that is not a plain
            // integer throws NumberFormatException.
            if (TextUtils.isEmpty(price)) {
                couponPrice.setText(getString(R.string.coupon_gift_charge_price) + "0" + getString(R.string.coupon_gift_charge_price_yen));
            } else {
                couponPrice.setText(getString(R.string.coupon_gift_charge_price) + String.format("%,d", Integer.parseInt(price)) + getString(R.string.coupon_gift_charge_price_yen));
            }

            TextView couponDate = (TextView) dialog.findViewById(R.id.info_coupon_item_date);
            couponDate.setText(getString(R.string.coupon_gift_charge_date) + targetDate);

            TextView couponPeriod = (TextView) dialog.findViewById(R.id.info_coupon_item_period);
            couponPeriod.setText(getString(R.string.coupon_gift_charge_period) + period + "日");

            TextView couponFrom = (TextView) dialog.findViewById(R.id.info_coupon_item_from);
            // Type "W" shows a fixed sender label; for every other type the sender line is hidden.
            if (TextUtils.equals(type, "W")) {
                couponFrom.setText(getString(R.string.coupon_gift_charge_from) + "au");
            } else if (TextUtils.isEmpty("")) {
                couponFrom.setVisibility(View.GONE);
            } else {
                String displayName = ContactsUtil.getDisplayNameByNumber(getActivity(), "");
                if (TextUtils.isEmpty(displayName)) {
                    couponFrom.setText(getString(R.string.coupon_gift_charge_from) + ContactsUtil.formatPhoneNumber(""));
                } else {
                    couponFrom.setText(getString(R.string.coupon_gift_charge_from) + displayName);
                }
            }

            // Wide viewport with overview mode fits the content to the dialog width. Text zoom
            // fixed at 100 keeps the system font size from rescaling the HTML. Mixed HTTP and
            // HTTPS content is allowed to load.
            WebView webView = (WebView) dialog.findViewById(R.id.webview_content);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setTextZoom(100);
            webView.getSettings().setUserAgentString(DezillaApplication.getUserAgent(getActivity(), webView));
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                    // HTTP authentication for the fixed test host and its subdomains is answered
                    // with the app's service id and key. Every other host gets the WebViewClient
                    // default handling.
                    if (host.equals("test.service.example") || host.endsWith(".test.service.example")) {
                        String serviceId = DezillaApplication.getServiceId();
                        String serviceKey = DezillaApplication.getServiceKey();
                        handler.proceed(serviceId, serviceKey);
                    } else {
                        super.onReceivedHttpAuthRequest(view, handler, host, realm);
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (getTargetFragment() instanceof InfoFragment) {
                        ((InfoFragment) getTargetFragment()).handleUrlClick(url);
                    }
                    return true;
                }
            });
            // The push's stored HTML is loaded as data, so relative links have no base URL to
            // resolve against.
            webView.loadData(dto.getMessage().content, "text/html; charset=utf-8", "UTF-8");

            Button useCoupon = (Button) dialog.findViewById(R.id.button_use_coupon);
            // The button has four states. Used gives a disabled used label. No jump URL gives a
            // disabled button with the optional custom title. The coupondirect scheme gives the
            // charge label and useCoupon. Any other URL gives the optional title and openInfoUrl.
            if (usedFlag) {
                useCoupon.setEnabled(false);
                useCoupon.setClickable(false);
                useCoupon.setText(R.string.information_dialog_coupon_used_button);
                useCoupon.setTextColor(ResourcesUtils.getColor(getResources(), android.R.color.white));
            } else if (TextUtils.isEmpty(dto.getMessage().jumpUrl)) {
                if (!TextUtils.isEmpty(dto.getMessage().buttonTitle)) {
                    useCoupon.setText(dto.getMessage().buttonTitle);
                    useCoupon.setTextColor(ResourcesUtils.getColor(getResources(), android.R.color.white));
                }
                useCoupon.setEnabled(false);
                useCoupon.setClickable(false);
            } else if (TextUtils.equals(dto.getMessage().jumpUrl, "datacharge://coupondirect")) {
                useCoupon.setText(R.string.information_dialog_coupon_charge_button);
                useCoupon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getTargetFragment() instanceof InfoFragment) {
                            ((InfoFragment) getTargetFragment()).useCoupon(RewardPushDialogFragment.this, pushId, infoId, couponId);
                        }
                    }
                });
            } else {
                if (!TextUtils.isEmpty(dto.getMessage().buttonTitle)) {
                    useCoupon.setText(dto.getMessage().buttonTitle);
                }
                useCoupon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getTargetFragment() instanceof InfoFragment) {
                            ((InfoFragment)getTargetFragment()).openInfoUrl(pushId, infoId);
                        }
                    }
                });
            }

            // close button
            View closeButton = dialog.findViewById(R.id.button_close);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyCancelListener();
                    dismiss();
                }
            });

            return dialog;
        }

    }

    /**
     * Reports that a push's content could not be shown. Both buttons notify the cancel listener
     * and dismiss, so onDialogCancel clears currentDialog in either case.
     */
    public static class NoPushDialogFragment extends InfoDetailDialogFragment {

        public static NoPushDialogFragment newNoPushInstance(Fragment target) {
            NoPushDialogFragment fragment = new NoPushDialogFragment();
            fragment.setTargetFragment(target, 0);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            Dialog dialog = new Dialog(getActivity());
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.setContentView(R.layout.dialog_error_no_push);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            // close button
            View close = dialog.findViewById(R.id.button_close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyCancelListener();
                    dismiss();
                }
            });


            View goMain = dialog.findViewById(R.id.button_go_main);
            goMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyCancelListener();
                    dismiss();
                }
            });

            return dialog;
        }
    }

    /**
     * Coupon detail dialog used for MA, REWARD_B, PURCHASE and COUPON_GIFT pushes. The fields come
     * from the coupon info for MA or reward pushes, or from the gift info for other types.
     */
    public static class CouponReceiveDialogFragment extends InfoDetailDialogFragment {

        /**
         * Set from whichever info block applies and passed to useCoupon on click; it stays "" when
         * that block is missing.
         */
        private String couponId = "";

        public static CouponReceiveDialogFragment newCouponInstance(Fragment target, String pushId, String infoId, boolean thanksFlag, boolean used) {
            Bundle arguments = new Bundle();
            arguments.putString("pushId", pushId);
            arguments.putString("infoId", infoId);
            arguments.putBoolean("thanks_flag", thanksFlag);
            arguments.putBoolean("used_flag", used);

            CouponReceiveDialogFragment fragment = new CouponReceiveDialogFragment();
            fragment.setArguments(arguments);
            fragment.setTargetFragment(target, 0);
            return fragment;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String pushId = getArguments().getString("pushId");
            String infoId = getArguments().getString("infoId");
            boolean thanksFlag = getArguments().getBoolean("thanks_flag");
            boolean usedFlag = getArguments().getBoolean("used_flag");

            KPPDto dto = KPPDao.getInstance(getActivity().getApplicationContext()).getPush(pushId, infoId);

            Dialog dialog = new Dialog(getActivity());
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_coupon_receive);

            TextView titleText = (TextView) dialog.findViewById(R.id.text_title);

            PushGetMessageResponse.CouponInfo couponInfo = null;
            PushGetMessageResponse.CouponGiftInfo couponGiftInfo = null;

            String couponName = "";
            String capacity = "";
            String price = "";
            String period = "";
            String targetDate = "";
            String fromPhone = "";
            String message = "";

            // isMaOrReward picks both the title and the source block. Only the gift block supplies
            // a sender phone, so couponFrom below can show a contact.
            if (dto.isMaOrReward()) {
                titleText.setText(R.string.information_dialog_coupon_custom_title);
                couponInfo = dto.getCouponInfo();
                if (couponInfo != null) {
                    this.couponId = couponInfo.couponId;
                    couponName = couponInfo.couponName;
                    capacity = couponInfo.capacity;
                    price = couponInfo.price;
                    period = couponInfo.period;
                    targetDate = couponInfo.endDate;
                    message = couponInfo.message;
                }
            } else {
                titleText.setText(R.string.information_dialog_coupon_title);
                couponGiftInfo = dto.getCouponGiftInfo();
                if (couponGiftInfo != null) {
                    this.couponId = couponGiftInfo.couponId;
                    couponName = couponGiftInfo.couponName;
                    capacity = couponGiftInfo.capacity;
                    price = couponGiftInfo.price;
                    period = couponGiftInfo.period;
                    targetDate = couponGiftInfo.endDate;
                    fromPhone = couponGiftInfo.fromPhone;
                    message = couponGiftInfo.message;
                }
            }

            TextView couponNameText = (TextView) dialog.findViewById(R.id.info_coupon_item_name);
            couponNameText.setText(couponName);

            TextView couponCapacity = (TextView) dialog.findViewById(R.id.info_coupon_item_capacity);
            couponCapacity.setText(getString(R.string.coupon_gift_charge_capacity) + capacity + getString(R.string.coupon_gift_charge_capacity_gb));

            TextView couponPrice = (TextView) dialog.findViewById(R.id.info_coupon_item_price);
            if (TextUtils.isEmpty(price)) {
                couponPrice.setText(getString(R.string.coupon_gift_charge_price) + "0" + getString(R.string.coupon_gift_charge_price_yen));
            } else {
                couponPrice.setText(getString(R.string.coupon_gift_charge_price) + String.format("%,d", Integer.parseInt(price)) + getString(R.string.coupon_gift_charge_price_yen));
            }

            TextView couponDate = (TextView) dialog.findViewById(R.id.info_coupon_item_date);
            couponDate.setText(getString(R.string.coupon_gift_charge_date) + targetDate);

            TextView couponPeriod = (TextView) dialog.findViewById(R.id.info_coupon_item_period);
            couponPeriod.setText(getString(R.string.coupon_gift_charge_period) + period + "日");

            TextView couponPresent = (TextView) dialog.findViewById(R.id.info_coupon_item_present);
            // The present label is always hidden in this dialog.
            couponPresent.setVisibility(View.GONE);

            TextView couponFrom = (TextView) dialog.findViewById(R.id.info_coupon_item_from);
            // MA or reward coupons show a fixed sender label. A gift with no phone hides the line.
            // Otherwise the contact name is shown, or the formatted number when no contact
            // matches.
            if (dto.isMaOrReward()) {
                couponFrom.setText(getString(R.string.coupon_gift_charge_from) + "au");
            } else if (TextUtils.isEmpty(fromPhone)) {
                couponFrom.setVisibility(View.GONE);
            } else {
                String displayName = ContactsUtil.getDisplayNameByNumber(getActivity(), fromPhone);
                if (TextUtils.isEmpty(displayName)) {
                    couponFrom.setText(getString(R.string.coupon_gift_charge_from) + ContactsUtil.formatPhoneNumber(fromPhone));
                } else {
                    couponFrom.setText(getString(R.string.coupon_gift_charge_from) + displayName);
                }
            }

            TextView titleMessage = (TextView) dialog.findViewById(R.id.title_message);
            RelativeLayout frameMessage = (RelativeLayout) dialog.findViewById(R.id.frame_message);
            TextView textMessage = (TextView) dialog.findViewById(R.id.text_message);
            // An empty message hides both the message title and its frame instead of showing an
            // empty box.
            if (TextUtils.isEmpty(message)) {
                titleMessage.setVisibility(View.GONE);
                frameMessage.setVisibility(View.GONE);
            } else {
                textMessage.setText(message);
            }

            // thanks button
            RelativeLayout thanksLayout = (RelativeLayout) dialog.findViewById(R.id.layout_send_thank_you);
            // Only PURCHASE and COUPON_GIFT pushes show the thanks area. A true thanksFlag shows
            // it disabled with the sent label.
            if (dto.getType() == KPPDto.TYPE.PURCHASE || dto.getType() == KPPDto.TYPE.COUPON_GIFT) {
                thanksLayout.setVisibility(View.VISIBLE);
                View thanks = dialog.findViewById(R.id.button_send_thank_you);
                if (thanksFlag) {
                    thanks.setEnabled(false);
                    thanks.setClickable(false);

                    TextView thankYouText = (TextView) dialog.findViewById(R.id.text_send_thank_you);
                    thankYouText.setText(R.string.information_dialog_coupon_thank_you_disable_button);
                    thankYouText.setTextColor(ResourcesUtils.getColor(getResources(), android.R.color.white));
                } else {
                    thanks.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getTargetFragment() instanceof InfoFragment) {
                                String pushId = getArguments().getString("pushId");
                                String infoId = getArguments().getString("infoId");
                                ((InfoFragment) getTargetFragment()).sendCouponThanks(CouponReceiveDialogFragment.this, pushId, infoId);
                            }
                        }
                    });
                }
            } else {
                thanksLayout.setVisibility(View.GONE);
            }

            // use coupon button
            Button useCoupon = (Button) dialog.findViewById(R.id.button_use_coupon);
            if (usedFlag) {
                useCoupon.setEnabled(false);
                useCoupon.setClickable(false);
                useCoupon.setText(R.string.information_dialog_coupon_used_button);
                useCoupon.setTextColor(ResourcesUtils.getColor(getResources(), android.R.color.white));
            } else {
                // REWARD_B, MA and COUPON_GIFT get the charge label; PURCHASE keeps the plain
                // coupon label. Every unused state gets the same useCoupon click.
                if (dto.getType() == KPPDto.TYPE.REWARD_B || dto.getType() == KPPDto.TYPE.MA || dto.getType() == KPPDto.TYPE.COUPON_GIFT) {
                    useCoupon.setText(R.string.information_dialog_coupon_charge_button);
                } else {
                    useCoupon.setText(R.string.information_dialog_coupon_button);
                }

                useCoupon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getTargetFragment() instanceof InfoFragment) {
                            String pushId = getArguments().getString("pushId");
                            String infoId = getArguments().getString("infoId");
                            InfoFragment fragment = (InfoFragment) getTargetFragment();
                            fragment.useCoupon(CouponReceiveDialogFragment.this, pushId, infoId, couponId);
                        }
                    }
                });
            }

            // close button
            View closeButton = dialog.findViewById(R.id.button_close);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyCancelListener();
                    dismiss();
                }
            });

            return dialog;
        }

    }

    /**
     * Content dialog with an HTML body and one button. The test factory loads a URL directly. The
     * info factory has no type, so its button opens the jump URL. The typed factory with type "D"
     * adds the used and coupon-charge states.
     */
    public static class RecommendDialogFragment extends InfoDetailDialogFragment {
        @BindView(R.id.dialog_content)
        View mDialogContent;

        @BindView(R.id.text_title)
        TextView mTextTitle;

        @BindView(R.id.text_day)
        TextView mTextDay;

        @BindView(R.id.webview_content)
        WebView mWebView;

        @BindView(R.id.view_bottom_button_base)
        View mViewBottomButtonBase;

        @BindView(R.id.button_recommend)
        Button mButtonRecommend;

        @BindView(R.id.button_close)
        View mButtonClose;

        /**
         * Every size, margin and padding is scaled from the screen width through
         * DezillaApplication, so the layout keeps its proportions across devices. Text sizes use
         * scaleSp.
         */
        private void applyLayoutSizes() {
            //mDialogContent
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mDialogContent.getLayoutParams();
            params.width = DezillaApplication.scaleWidth(290);

            //mWebView
            params = (ViewGroup.MarginLayoutParams) mWebView.getLayoutParams();
            params.width = DezillaApplication.scaleWidth(290);
            params.height = DezillaApplication.scaleWidth(300);

            //mTextTitle
            params = (ViewGroup.MarginLayoutParams) mTextTitle.getLayoutParams();
            params.setMargins(
                    DezillaApplication.scaleWidth(15),
                    DezillaApplication.scaleWidth(15),
                    DezillaApplication.scaleWidth(15),
                    DezillaApplication.scaleWidth(15)
            );
            mTextTitle.setPadding(
                    DezillaApplication.scaleWidth(50),
                    0,
                    DezillaApplication.scaleWidth(50),
                    0
            );
            mTextTitle.setTextSize(DezillaApplication.scaleSp(14));

            // mButtonClose
            params = (ViewGroup.MarginLayoutParams) mButtonClose.getLayoutParams();
            params.width = DezillaApplication.scaleWidth(46);
            params.height = DezillaApplication.scaleWidth(46);
            mButtonClose.setPadding(
                    DezillaApplication.scaleWidth(15),
                    DezillaApplication.scaleWidth(15),
                    DezillaApplication.scaleWidth(15),
                    DezillaApplication.scaleWidth(15)
            );

            //mTextDay
            mTextDay.setPadding(
                    DezillaApplication.scaleWidth(8),
                    DezillaApplication.scaleWidth(8),
                    DezillaApplication.scaleWidth(8),
                    DezillaApplication.scaleWidth(8)
            );
            mTextDay.setTextSize(DezillaApplication.scaleSp(11));

            //mViewBottomButtonBase
            params = (ViewGroup.MarginLayoutParams) mViewBottomButtonBase.getLayoutParams();
            params.height = DezillaApplication.scaleWidth(85);

            //mButtonRecommend
            params = (ViewGroup.MarginLayoutParams) mButtonRecommend.getLayoutParams();
            params.width = DezillaApplication.scaleWidth(234);
            params.height = DezillaApplication.scaleWidth(58);
            mButtonRecommend.setTextSize(DezillaApplication.scaleSp(14));
        }

        public static RecommendDialogFragment newTestInstance(Fragment target, String url) {
            Bundle arguments = new Bundle();
            arguments.putString("testUrl", url);

            RecommendDialogFragment fragment = new RecommendDialogFragment();
            fragment.setArguments(arguments);
            fragment.setTargetFragment(target, 0);
            return fragment;
        }

        public static RecommendDialogFragment newInfoInstance(Fragment target, String pushId, String infoId) {
            Bundle arguments = new Bundle();
            arguments.putString("pushId", pushId);
            arguments.putString("infoId", infoId);

            RecommendDialogFragment fragment = new RecommendDialogFragment();
            fragment.setArguments(arguments);
            fragment.setTargetFragment(target, 0);
            return fragment;
        }

        public static RecommendDialogFragment newTypedInstance(Fragment target, String pushId, String infoId, String type, boolean usedFlag) {
            Bundle arguments = new Bundle();
            arguments.putString("pushId", pushId);
            arguments.putString("infoId", infoId);
            arguments.putString("type", type);
            arguments.putBoolean("used_flag", usedFlag);

            RecommendDialogFragment fragment = new RecommendDialogFragment();
            fragment.setArguments(arguments);
            fragment.setTargetFragment(target, 0);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(getActivity());
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_recommend_info);
            ButterKnife.bind(this, dialog);
            applyLayoutSizes();

            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setTextZoom(100);
            mWebView.getSettings().setUserAgentString(DezillaApplication.getUserAgent(getActivity(), mWebView));
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                    if (host.equals("test.service.example") || host.endsWith(".test.service.example")) {
                        String serviceId = DezillaApplication.getServiceId();
                        String serviceKey = DezillaApplication.getServiceKey();
                        handler.proceed(serviceId, serviceKey);
                    } else {
                        super.onReceivedHttpAuthRequest(view, handler, host, realm);
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (getTargetFragment() instanceof InfoFragment) {
                        ((InfoFragment)getTargetFragment()).handleUrlClick(url);
                    }

                    return true;
                }
            });

            // Test mode shows a fixed title, hides the button and loads the URL itself instead of
            // stored content, then returns before any push lookup.
            String testUrl = getArguments().getString("testUrl");
            if (testUrl != null) {
                mTextTitle.setText("テスト");
                mButtonRecommend.setVisibility(View.INVISIBLE);
                mWebView.loadUrl(testUrl);
                return dialog;
            }

            final String pushId = getArguments().getString("pushId");
            final String infoId = getArguments().getString("infoId");
            // Instances made by newInfoInstance carry no type or used flag, so the defaults "" and
            // false send them to the non-"D" branch.
            String type = getArguments().getString("type", "");
            boolean used = getArguments().getBoolean("used_flag", false);
            final KPPDto dto = KPPDao.getInstance(getActivity().getApplicationContext()).getPush(pushId, infoId);

            mTextTitle.setText(dto.getMessage().subject);
            mTextDay.setText(formatReceivedDate(dto.receiveTime));
            mWebView.loadData(dto.getMessage().content, "text/html; charset=utf-8", "UTF-8");

            // Type "D" mirrors the reward dialog's four button states. The coupon id comes from
            // the push's coupon info, or "" when it is missing.
            if (TextUtils.equals(type, "D")) {
                if (used) {
                    mButtonRecommend.setEnabled(false);
                    mButtonRecommend.setClickable(false);
                    mButtonRecommend.setText(R.string.information_dialog_coupon_used_button);
                    mButtonRecommend.setTextColor(ResourcesUtils.getColor(getResources(), android.R.color.white));
                } else {
                    if (TextUtils.isEmpty(dto.getMessage().jumpUrl)) {
                        if (!TextUtils.isEmpty(dto.getMessage().buttonTitle)) {
                            mButtonRecommend.setText(dto.getMessage().buttonTitle);
                            mButtonRecommend.setTextColor(ResourcesUtils.getColor(getResources(), android.R.color.white));
                        }
                        mButtonRecommend.setEnabled(false);
                        mButtonRecommend.setClickable(false);
                    } else if (TextUtils.equals(dto.getMessage().jumpUrl, "datacharge://coupondirect")) {
                        mButtonRecommend.setText(R.string.information_dialog_coupon_charge_button);

                        PushGetMessageResponse.CouponInfo couponInfo = dto.getCouponInfo();
                        String couponId = "";
                        if (couponInfo != null) {
                            couponId = couponInfo.couponId;
                        }

                        final String finalCouponId = couponId;
                        mButtonRecommend.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (getTargetFragment() instanceof InfoFragment) {
                                    ((InfoFragment) getTargetFragment()).useCoupon(RecommendDialogFragment.this, pushId, infoId, finalCouponId);
                                }
                            }
                        });
                    } else {
                        if (!TextUtils.isEmpty(dto.getMessage().buttonTitle)) {
                            mButtonRecommend.setText(dto.getMessage().buttonTitle);
                        }
                        mButtonRecommend.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (getTargetFragment() instanceof InfoFragment) {
                                    ((InfoFragment) getTargetFragment()).openInfoUrl(pushId, infoId);
                                }
                            }
                        });
                    }
                }
            } else {
                // Without a button title, the button is made invisible, which keeps its space in
                // the layout. With one, a click opens the jump URL and logs an analytics event
                // with the subject and URL.
                if (TextUtils.isEmpty(dto.getMessage().buttonTitle)) {
                    mButtonRecommend.setVisibility(View.INVISIBLE);
                } else {
                    mButtonRecommend.setText(dto.getMessage().buttonTitle);
                    mButtonRecommend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getTargetFragment() instanceof InfoFragment) {
                                ((InfoFragment) getTargetFragment()).openInfoUrl(pushId, infoId);
                                FirebaseAnalyticsUtil.logInfoEvent(dto.getMessage().subject, dto.getMessage().jumpUrl, "infoButtonClick", pushId, getActivity());
                            }
                        }
                    });
                }
            }

            return dialog;
        }

        /**
         * Bound by ButterKnife in onCreateDialog; it tells the target fragment about the cancel
         * before dismissing.
         */
        @OnClick(R.id.button_close)
        void onClose() {
            notifyCancelListener();
            dismiss();
        }
    }

    /**
     * Acts only when a dialog is current. The dialog is closed and forgotten before the target
     * request, so a detached activity still leaves no dialog behind.
     */
    @Override
    public void onSendOnedari() {
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;

            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            requestOnedariTarget();
        }
    }

    /**
     * Offline, it stores the onedari and push ids under the extra-prefixed keys, which differ from
     * the other retries' key names, so onErrorAction can resend. The sender phone comes from the
     * stored push's onedari info.
     */
    public void sendSorry(final String onedariId, final String pushId, final String infoId) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (!NetworkUtils.isConnected(getActivity())) {
            Bundle args = new Bundle();
            args.putBoolean(EXTRA_IS_SORRY, true);
            args.putString("extraPushId", pushId);
            args.putString("extraInfoId", infoId);
            args.putString("extraOnedariId", onedariId);
            showResultScreen(1, 1, args, this);
            return;
        }
        setLoadingState(true);
        requesting = true;

        String fromPhone = KPPDao.getInstance(getActivity().getApplicationContext()).getPush(pushId, infoId).getOnedariInfo().fromPhone;
        LogUtil.debug(LOG_TAG, "fromPhone = " + fromPhone);
        ExecSorryRequest request = new ExecSorryRequest(onedariId, fromPhone);

        JsoupHelper.getInstance().sendCpsRequest(getActivity(), request, new JsoupHelper.Listener3() {
            @Override
            public void onResult(CpsResponse r) {
                requesting = false;
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                setLoadingState(false);
                // On success the stored push and the in-list copy are both marked sorry, and the
                // receive dialog opens again so the user sees the new state.
                if (r != null && r.isSuccess()) {
                    KPPDao.getInstance(getActivity().getApplicationContext()).markOnedariSorry(pushId, infoId);
                    ((KPPDtoAdapter)mListView.getAdapter()).markRewardRead(pushId, infoId);

                    currentDialog = OnedariReceiveDialogFragment.newInstance(InfoFragment.this, pushId, infoId);
                    currentDialog.show(getFragmentManager(), null);
                } else if (r != null && r instanceof CpsErrorResponse) {
                    setLoadingState(false);

                    // error dialog
                    if (r.resultCode == 501) {
                        showOptionScreen(5, 3, null, InfoFragment.this, getString(R.string.error_title_gift), ((CpsErrorResponse) r).errorMessageCps, false);
                    } else {
                        showCpsError((CpsErrorResponse) r, null, InfoFragment.this, "execSorryErrs");
                    }
                } else {
                    // error dialog
                    showResultScreen(2, 2, null, InfoFragment.this);
                }
            }
        });
    }

    /**
     * Reloads the stored push and passes its jump URL to handleSchemeList. A missing push or an
     * empty URL does nothing.
     */
    public void openInfoUrl(String pushId, String infoId) {
        KPPDto dto = KPPDao.getInstance(getActivity()).getPush(pushId, infoId);
        if (dto != null) {
            String jumpUrl = dto.getMessage().jumpUrl;
            if (!TextUtils.isEmpty(jumpUrl)) {
                handleSchemeList(jumpUrl, dto.pushId);
            }
        }
    }

    /**
     * Logs the click, then runs the scheme string as a ';'-separated list through
     * handleSchemeList.
     */
    @Override
    public void onRecommendClick(String pushId, String scheme, String subject) {
        FirebaseAnalyticsUtil.logInfoEvent(subject, scheme, "infoButtonClick", pushId, getActivity());

        if (!TextUtils.isEmpty(scheme)) {
            handleSchemeList(scheme, pushId);
        }
    }

    /**
     * Takes a single URL rather than a list. An internal URL goes to setTabTitle. An unhandled
     * external URL triggers dismissLoading in single-item mode and also closes the current dialog;
     * handleSchemeList instead returns after dismissLoading.
     */
    @Override
    public void onRecommendClicked(String subject, String url, String notificationId) {
        FirebaseAnalyticsUtil.logInfoEvent(subject, url, "infoButtonClick", notificationId, getActivity());

        if (SchemeUtil.isInternalUrl(url)) {
            setTabTitle(url);
            return;
        }
        if (!processUrl(url)) {
            if (mDetailBackgroundView.getVisibility() == View.VISIBLE) {
                dismissLoading();
            }
            if (currentDialog != null) {
                currentDialog.dismiss();
                currentDialog = null;
            }
        }
    }

    @Override
    public void onLinkClicked(String url) {
        handleUrlClick(url);
    }

    /**
     * Used by the web views' link handling. The result of processUrl is ignored, so the dialog
     * stays open either way.
     */
    public void handleUrlClick(String url) {
        if (SchemeUtil.isInternalUrl(url)) {
            setTabTitle(url);
        } else {
            processUrl(url);
        }
    }

    @Override
    protected void setTabTitle(String scheme) {
        // hasMain counts as true when there are no arguments or the key is absent. Openable URLs,
        // and every URL when hasMain is false, go through AuthActivity with request code 1.
        // onActivityResult then calls the base setTabTitle with the saved scheme.
        boolean hasMain = getArguments() == null || getArguments().getBoolean(EXTRA_INFORMATION_HAS_MAIN, true);
        if (SchemeUtil.isOpenableUrl(scheme) || !hasMain) {
            Bundle args = new Bundle();
            args.putString("scheme", scheme);
            startAuthActivity(1, args, true);
        } else {
            super.setTabTitle(scheme);
        }
    }

    /**
     * The order of checks matters. First the dialog is closed, then an offline check stores a
     * retry Bundle, then with hasMain false the call goes to AuthActivity with request code 2.
     * Only after these is the coupon list requested for the selected line.
     */
    public void useCoupon(InfoDetailDialogFragment dialog, final String pushId, final String infoId, final String couponId) {
        LogUtil.debug(LOG_TAG, "onUseCoupon: pushId=" + pushId + ", infoId=" + infoId + ", couponId=" + couponId);
        if (dialog != null) {
            dialog.dismiss();
        }

        if (!NetworkUtils.isConnected(getActivity())) {
            Bundle args = new Bundle();
            args.putBoolean(EXTRA_IS_COUPON, true);
            args.putString("pushId", pushId);
            args.putString("infoId", infoId);
            args.putString("couponId", couponId);
            showResultScreen(1, 1, args, this);
            return;
        }

        if (getArguments() != null && !getArguments().getBoolean(EXTRA_INFORMATION_HAS_MAIN, true)) {
            Bundle args = new Bundle();
            args.putString("pushId", pushId);
            args.putString("infoId", infoId);
            args.putString("couponId", couponId);
            startAuthActivity(2, args, true);
            return;
        }

        setLoadingState(true);
        requesting = true;

        // GetCouponList使用
        final KPPDto dto = KPPDao.getInstance(getActivity().getApplicationContext()).getPush(pushId, infoId);
        String selectedLineHash = PreferenceUtil.getSelectedLineHash(getActivity());
        String line = getMainResponse() != null ? getMainResponse().getLineByHash(selectedLineHash) : null;
        if (!TextUtils.isEmpty(line)) {
            // Only dashes are removed, so "090-1234-5678" becomes "09012345678". A null line is
            // passed to the request as is.
            line = line.replace("-", "");
        }
        GetCouponListRequest request = new GetCouponListRequest(line);
        JsoupHelper.getInstance().sendCpsRequest(getActivity(), request, new JsoupHelper.Listener3() {
            @Override
            public void onResult(CpsResponse cpsResponse) {
                requesting = false;
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                setLoadingState(false);

                // On success the list's token goes on to execCouponCharge (InfoCouponListListener), which
                // marks the coupon used once it is charged.
                if (cpsResponse instanceof GetCouponListResponse && cpsResponse.isSuccess()) {
                    // With no stored push for the ids, a successful list response does nothing
                    // further.
                    if (dto != null) {
                        new InfoCouponListListener(InfoFragment.this, couponId, dto, pushId, infoId).onResult(cpsResponse);
                    }
                } else if (cpsResponse instanceof CpsErrorResponse) {
                    Bundle args = new Bundle();
                    args.putBoolean(EXTRA_IS_COUPON, true);
                    args.putString("pushId", pushId);
                    args.putString("infoId", infoId);
                    args.putString("couponId", couponId);
                    showCpsError((CpsErrorResponse) cpsResponse, args, InfoFragment.this, "getCouponListErrs");
                } else {
                    Bundle args = new Bundle();
                    args.putBoolean(EXTRA_IS_COUPON, true);
                    args.putString("pushId", pushId);
                    args.putString("infoId", infoId);
                    args.putString("couponId", couponId);
                    showResultScreen(2, 2, args, InfoFragment.this);
                }
            }
        });
    }

    /**
     * Offline, the ids are stored for onErrorAction to retry. The thanks request goes to the
     * gift's toPhone with the push's infoId.
     */
    public void sendGiftThanks(final GiftInfoDialogFragment dialog, final String pushId, final String infoId) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (!NetworkUtils.isConnected(getActivity())) {
            Bundle args = new Bundle();
            args.putBoolean(EXTRA_IS_THANKS, true);
            args.putString("pushId", pushId);
            args.putString("infoId", infoId);
            showResultScreen(1, 1, args, this);
            return;
        }
        setLoadingState(true);
        requesting = true;

        final KPPDto dto = KPPDao.getInstance(getActivity().getApplicationContext()).getPush(pushId, infoId);
        ExecThanksRequest request = new ExecThanksRequest(dto.getGiftInfo().toPhone, dto.infoId);

        JsoupHelper.getInstance().sendCpsRequest(getActivity(), request, new JsoupHelper.Listener3() {
            @Override
            public void onResult(CpsResponse r) {
                LogUtil.debug(LOG_TAG, "onResponse: response=" + r);
                requesting = false;
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                setLoadingState(false);
                // On success the gift dialog reopens with thanks disabled, then the stored push
                // and the in-list copy are marked thanked.
                if (r instanceof ExecThanksResponse && r.isSuccess()) {
                    currentDialog = GiftInfoDialogFragment.newGiftInstance(InfoFragment.this, pushId, infoId, true);
                    currentDialog.show(getFragmentManager(), null);

                    KPPDao.getInstance(getActivity().getApplicationContext()).markGiftThanks(pushId, infoId);
                    ((KPPDtoAdapter)mListView.getAdapter()).markGiftThanked(pushId, infoId);
                } else if (r instanceof CpsErrorResponse) {
                    Bundle args = new Bundle();
                    args.putBoolean(EXTRA_IS_THANKS, true);
                    args.putString("pushId", pushId);
                    args.putString("infoId", infoId);
                    showCpsError((CpsErrorResponse) r, args, InfoFragment.this, "execThanksErrs");
                } else {
                    Bundle args = new Bundle();
                    args.putBoolean(EXTRA_IS_THANKS, true);
                    args.putString("pushId", pushId);
                    args.putString("infoId", infoId);
                    showResultScreen(2, 2, args, InfoFragment.this);
                }
            }
        });
    }

    /**
     * Same pattern as sendGiftThanks, with an extra hasMain check that goes through AuthActivity
     * with request code 3.
     */
    public void sendCouponThanks(final CouponReceiveDialogFragment dialog, final String pushId, final String infoId) {
        LogUtil.debug(LOG_TAG, "onSendCouponThanks: pushId=" + pushId + ", infoId=" + infoId);
        if (dialog != null) {
            dialog.dismiss();
        }
        if (!NetworkUtils.isConnected(getActivity())) {
            Bundle args = new Bundle();
            args.putBoolean(EXTRA_IS_COUPON_THANKS, true);
            args.putString("pushId", pushId);
            args.putString("infoId", infoId);
            showResultScreen(1, 1, args, this);
            return;
        }

        if (getArguments() != null && !getArguments().getBoolean(EXTRA_INFORMATION_HAS_MAIN, true)) {
            Bundle args = new Bundle();
            args.putString("pushId", pushId);
            args.putString("infoId", infoId);
            startAuthActivity(3, args, true);
            return;
        }
        setLoadingState(true);
        requesting = true;

        final KPPDto dto = KPPDao.getInstance(getActivity().getApplicationContext()).getPush(pushId, infoId);
        ExecCouponThanksRequest request = new ExecCouponThanksRequest(dto.getCouponGiftInfo().toPhone, dto.infoId);

        JsoupHelper.getInstance().sendCpsRequest(getActivity(), request, new JsoupHelper.Listener3() {
            @Override
            public void onResult(CpsResponse r) {
                LogUtil.debug(LOG_TAG, "onResponse: response=" + r);
                requesting = false;
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                setLoadingState(false);
                if (r instanceof ExecCouponThanksResponse && r.isSuccess()) {
                    // used is computed from the push captured before the request, with the same
                    // "0" rule as showInfoItemDialog, so the reopened dialog keeps its coupon
                    // button state. The thanks button now shows as sent.
                    boolean usedFlag = dto.isMaOrReward() ? TextUtils.equals(dto.getCouponInfo().usedFlag, "0") : TextUtils.equals(dto.getCouponGiftInfo().usedFlag, "0");
                    currentDialog = CouponReceiveDialogFragment.newCouponInstance(InfoFragment.this, pushId, infoId, true, usedFlag);
                    currentDialog.show(getFragmentManager(), null);
                    KPPDao.getInstance(getActivity().getApplicationContext()).markCouponGiftThanks(pushId, infoId);
                    ((KPPDtoAdapter)mListView.getAdapter()).markThanksEnabled(pushId, infoId);
                } else if (r instanceof CpsErrorResponse) {
                    Bundle args = new Bundle();
                    args.putBoolean(EXTRA_IS_COUPON_THANKS, true);
                    args.putString("pushId", pushId);
                    args.putString("infoId", infoId);
                    showCpsError((CpsErrorResponse) r, args, InfoFragment.this, "execCouponThanksErrs");
                } else {
                    Bundle args = new Bundle();
                    args.putBoolean(EXTRA_IS_COUPON_THANKS, true);
                    args.putString("pushId", pushId);
                    args.putString("infoId", infoId);
                    showResultScreen(2, 2, args, InfoFragment.this);
                }
            }
        });
    }

    /**
     * Marks items old off the main thread. It has no completion callback, so the list is not
     * redrawn when it finishes.
     */
    private static class AllMarkOldTask extends AsyncTask<List<InfoItem>, Void, Void> {

        private Context context;

        public AllMarkOldTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(List<InfoItem>... params) {
            for (InfoItem item : params[0]) {
                item.markOld(context);
            }
            return null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The push receiver is registered together with the view binding, and onDestroyView undoes
        // both.
        View view = inflater.inflate(R.layout.fragment_info, container, false);
        unbinder = ButterKnife.bind(this, view);

        registerPushReceiver();

        return view;
    }

    @Override
    public void onDestroyView() {
        // The receiver is removed before unbinding, so no broadcast can reach the list after its
        // views are released.
        super.onDestroyView();

        unregisterPushReceiver();

        unbinder.unbind();
    }

    /**
     * The onedari dialog is dismissed but its reference kept, so onRefuseCancelled can show the
     * same instance again.
     */
    @Override
    public void onRefuse(String pushId, String infoId) {
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
        OnedariReceiveDialogFragment.IsRefuseDialogFragment.newInstance(this, pushId, infoId).show(getFragmentManager(), null);
    }

    /**
     * Shows the kept onedari dialog again only if currentDialog is still that kind of dialog.
     */
    @Override
    public void onRefuseCancelled() {
        if (currentDialog != null && currentDialog instanceof OnedariReceiveDialogFragment) {
            currentDialog.show(getFragmentManager(), null);
        }
    }

    /**
     * Reloads the saved game-coupon result and pushes the charge screen for it onto the back
     * stack.
     */
    @Override
    public void onCouponChargeClicked() {
        ExecuteGameCouponResponse executeGameCouponResponse = PreferenceUtil.getExecuteGameCouponResponse(getActivity().getApplicationContext());
        CouponChargeFragment couponChargeFragment = CouponChargeFragment.newInstance(executeGameCouponResponse);
        pushFragment(couponChargeFragment, true);
    }

    @Override
    public void onErrorAction(int requestCode, int result, Bundle args) {
        // Result 1 retries the failed action with the ids saved in its Bundle. Result 3 only calls
        // dismissLoading, result 2 finishes the activity, and any other result is ignored.
        if (result == 1) {
            boolean isSorry = args.getBoolean(EXTRA_IS_SORRY);
            boolean isThanks = args.getBoolean(EXTRA_IS_THANKS);
            boolean isCoupon = args.getBoolean(EXTRA_IS_COUPON);
            boolean isOnedari = args.getBoolean(EXTRA_IS_ONEDARI);
            boolean isCouponThanks = args.getBoolean(EXTRA_IS_COUPON_THANKS);
            if (isSorry) {
                final String pushId = args.getString("extraPushId");
                final String infoId = args.getString("extraInfoId");
                final String onedariId = args.getString("extraOnedariId");
                sendSorry(onedariId, pushId, infoId);
            } else if (isThanks) {
                sendGiftThanks(null, args.getString("pushId"), args.getString("infoId"));
            } else if (isCoupon) {
                useCoupon(null, args.getString("pushId"), args.getString("infoId"), args.getString("couponId"));
            } else if (isCouponThanks) {
                sendCouponThanks(null, args.getString("pushId"), args.getString("infoId"));
            } else if (isOnedari) {
                requestOnedariTarget();
            }
        } else if (result == 3){
            dismissLoading();
        } else if (result == 2) {
            getActivity().finish();
        }
    }

    /**
     * Offline, it stores only the onedari flag for retry. The selected line may be null when no
     * main response is loaded, and "0" is passed through to the request unchanged.
     */
    private void requestOnedariTarget() {
        if (!NetworkUtils.isConnected(getActivity())) {
            Bundle args = new Bundle();
            args.putBoolean(EXTRA_IS_ONEDARI, true);
            showResultScreen(1, 1, args, this);
            return;
        }
        // network
        setLoadingState(true);

        // get onedari target
        String selectedLineHash = PreferenceUtil.getSelectedLineHash(getActivity());
        String lineNumber = null;
        if (getMainResponse() != null) {
            lineNumber = getMainResponse().getLineByHash(selectedLineHash);
        }
        GetOnedariTargetRequest request = new GetOnedariTargetRequest(lineNumber, "0");

        JsoupHelper.getInstance().sendCpsRequest(getActivity().getApplicationContext(), request, new JsoupHelper.Listener3() {
            @Override
            public void onResult(CpsResponse r) {
                LogUtil.debug(LOG_TAG, "onedariClickListener#onResponse: response=" + r);
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                setLoadingState(false);

                if (r instanceof GetOnedariTargetResponse && r.isSuccess()) {
                    GetOnedariTargetResponse targetResponse = (GetOnedariTargetResponse) r;
                    // A non-empty target list opens the request screen with those targets. An
                    // empty list, like error 501 below, replaces the screen with the GIVE_ME_NG
                    // type.
                    if (!targetResponse.mTargets.isEmpty()) {
                        GiveMeFragment f = GiveMeFragment.newInstance(targetResponse);
                        pushFragment(f, true);
                    } else {
                        replaceFragmentType(MainActivity.FRAGMENT_TYPE.GIVE_ME_NG, true);
                    }
                } else if (r instanceof CpsErrorResponse) {
                    if (r.resultCode == 501) {
                        replaceFragmentType(MainActivity.FRAGMENT_TYPE.GIVE_ME_NG, true);
                    } else {
                        showCpsError((CpsErrorResponse) r, null, InfoFragment.this, "getOnedariTargetErrs");
                    }
                } else {
                    Bundle args = new Bundle();
                    args.putBoolean(EXTRA_IS_ONEDARI, false);
                    showResultScreen(2, 2, args, InfoFragment.this);
                }
            }
        });
    }

    /**
     * bundle is the user data that startAuthActivity sent, returned by AuthActivity; it stays null
     * when no data comes back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Bundle bundle = null;
        if (data != null) {
            bundle = data.getBundleExtra("extra_user_data");
        }
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // A successful return may carry a new main response, which replaces the one later
                // line lookups use.
                setMainResponse((MainResponse) data.getParcelableExtra("extra_response"));
            }
            // After a successful return from AuthActivity the fragment counts as having a main
            // screen. Later calls to setTabTitle, useCoupon and sendCouponThanks then stop routing
            // through authentication again.
            if (getArguments() != null) {
                getArguments().putBoolean(EXTRA_INFORMATION_HAS_MAIN, true);
            }
            // Request codes match the startAuthActivity callers: 1 resumes a scheme, 2 retries
            // useCoupon and 3 retries sendCouponThanks. Each retry runs with HAS_MAIN already set
            // to true above.
            if (requestCode == 1) {
                super.setTabTitle(bundle != null ? bundle.getString("scheme") : null);
            } else if (requestCode == 2) {
                String pushId = null;
                String infoId = null;
                String couponId = null;
                if (bundle != null) {
                    pushId = bundle.getString("pushId");
                    infoId = bundle.getString("infoId");
                    couponId = bundle.getString("couponId");
                }
                useCoupon(null, pushId, infoId, couponId);
            } else if (requestCode == 3) {
                String pushId = null;
                String infoId = null;
                if (bundle != null) {
                    pushId = bundle.getString("pushId");
                    infoId = bundle.getString("infoId");
                }
                sendCouponThanks(null, pushId, infoId);
            }
        } else if (resultCode == 101) {
            startAuthActivity(requestCode, bundle, false);
        } else if (resultCode == 102) {
            getActivity().finish();
        }
    }

    /**
     * Acts only when a dialog is current. The dialog is closed before the gift screen is pushed,
     * so a detached activity leaves no dialog behind.
     */
    @Override
    public void onSendGift(String fromPhone) {
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;

            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            pushFragmentAnimated(GiftFragment.newInstance(fromPhone), true, false);
        }
    }

    /**
     * Same guard as onSendGift, opening the coupon-giving screen for the sender's number instead.
     */
    @Override
    public void onSendCoupon(final String fromPhone) {
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;

            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            CouponGiveFragment nextFragment = CouponGiveFragment.newInstance(true, fromPhone);
            pushFragmentAnimated(nextFragment, true, false);
        }
    }

    /**
     * Called when a detail dialog closes. In single-item mode it also calls dismissLoading, and it
     * always forgets the current dialog so showInfoItemDialog can open the next one.
     */
    @Override
    public void onDialogCancel() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (mDetailBackgroundView.getVisibility() == View.VISIBLE) {
            dismissLoading();
        }
        currentDialog = null;
    }

}

/*
 * Joins the user's line to the data-charge service and shows the outcome. onActivityCreated either
 * shows the already-complete state at once or calls joinDcop. joinDcop posts a form with the
 * line's status key and the token to an address built from the action argument, then parses the
 * reply as ExecuteJoinDcopResponse. On success applyResultState fills the screen; on maintenance
 * or any other failure a DcopErrorFragment replaces this screen. The root view becomes visible
 * only after a result state is applied. With no network the shared result screen opens with this
 * fragment as listener, and onErrorAction then retries or closes the activity.
 */
package com.lanretix.dezilla.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.NetworkUtils;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.http.arena.ExecuteJoinDcopResponse;
import com.lanretix.dezilla.http.arena.GetDcopLineResponse;
import com.lanretix.dezilla.http.base.JsoupHelper;

import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;

public class DcopJoinResultFragment extends BaseFragment implements ErrorFragment.Listener, MainActivity.RefreshButtonListener, MainActivity.SideBarUpdateListener {

    private static final String TAG = DcopJoinResultFragment.class.getName();

    private Unbinder unbinder;

    @BindView(R.id.root_view) View mRootView;
    @BindView(R.id.text_title) TextView mTitleView;
    @BindView(R.id.message) TextView mMessageView;
    @BindView(R.id.button) TextView mButtonView;
    @BindView(R.id.image_dejira) ImageView mDejiraImage;
    @BindView(R.id.open_side_bar) View mOpenSideBar;
    @BindView(R.id.badge_one) View mSideBarBadgeOne;
    @BindView(R.id.badge_double) View mSideBarBadgeDouble;
    @BindView(R.id.image_badge_one) ImageView mImageBadgeOne;
    @BindView(R.id.image_badge_double_left) ImageView mImageBadgeDoubleLeft;
    @BindView(R.id.image_badge_double_right) ImageView mImageBadgeDoubleRight;
    @BindView(R.id.image_open_side_bar) View mImageOpenSideBar;

    /**
     * Result kinds passed to applyResultState. resultType holds 0 until one of them is applied.
     */
    private static final int RESULT_ALREADY_COMPLETE = 1;
    private static final int RESULT_SUBSCRIBED_COMPLETE = 2;
    private static final int RESULT_SUBSCRIBED_NIGHT_COMPLETE = 3;
    int resultType = 0;

    /**
     * Holds the last parsed join reply. It stays null on the already-complete path, which sends no
     * request.
     */
    ExecuteJoinDcopResponse joinResponse;

    /**
     * joinDcop appends action as a path to a fixed host and sends token as "dss". chargeMember
     * supplies the name of the form field. When alreadyComplete is true, no request is sent at
     * all.
     */
    public static DcopJoinResultFragment newInstance(GetDcopLineResponse.ChargeMember chargeMember, String action, String token, boolean alreadyComplete) {
        final DcopJoinResultFragment f = new DcopJoinResultFragment();
        final Bundle args = new Bundle();
        args.putString("action", action);
        args.putParcelable("chargeMember", chargeMember);
        args.putString("token", token);
        args.putBoolean("alreadyComplete", alreadyComplete);
        f.setArguments(args);
        return f;
    }

    @Override
    protected boolean isFloatingVisible() {
        return true;
    }

    @Override
    protected void setTabIndex(int marginBottom) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mOpenSideBar.getLayoutParams();
        lp.bottomMargin = marginBottom;
        super.setTabIndex(marginBottom);
    }

    /**
     * Re-enables the result button. The null check covers calls that arrive after onDestroyView
     * has unbound the views.
     */
    @Override
    public void onRefresh() {
        // ボタン活性化
        if (mButtonView != null)
            mButtonView.setEnabled(true);
    }

    @Override
    public void updateSideBar(boolean isSliding, boolean isBottomBarVisible) {
        if (!isBottomBarVisible) {
            mOpenSideBar.setVisibility(View.INVISIBLE);
            return;
        }
        if (isSliding) {
            mOpenSideBar.setVisibility(View.INVISIBLE);
            return;
        }

        mOpenSideBar.setVisibility(View.VISIBLE);
    }

    /**
     * actionId 1 from the error screen retries the join, and any other action finishes the host
     * activity. requestCode and args are not read.
     */
    @Override
    public void onErrorAction(int requestCode, int actionId, Bundle args) {
        if (actionId == 1) {
            joinDcop();
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final boolean isAlreadyComplete = getArguments().getBoolean("alreadyComplete");

        // With alreadyComplete set, no network call happens and the root view is shown at once.
        // Otherwise visibility waits for joinDcop's success path.
        if (isAlreadyComplete) {
            applyResultState(RESULT_ALREADY_COMPLETE);
            mRootView.setVisibility(View.VISIBLE);
        } else {
            joinDcop();
        }

        // Runs on both paths, so the side-bar handle's margin is set even while the join request
        // is still pending.
        setTabIndex(scaleSize(140));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.debug(TAG, "onCreateView: savedInstanceState=" + savedInstanceState);
        final ViewGroup mainView = (ViewGroup) inflater.inflate(R.layout.fragment_dcop_result, container, false);
        unbinder = ButterKnife.bind(this, mainView);
        setSideBarListener(this);
        return mainView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setSideBarListener(null);
        unbinder.unbind();
    }

    /**
     * Applies the fonts, margins and image for one result kind and stores the kind in resultType.
     * Only the already-complete kind sets both title and message; the subscribed kind keeps the
     * texts from the layout, and the night kind replaces only the message. In each kind the button
     * is enabled only when no session is active, and that check runs only when the host is a
     * MainActivity.
     */
    private void applyResultState(final int type) {
        resultType = type;

        setScaledTextSize(mTitleView, 18);
        setScaledTextSize(mMessageView, 12);
        setScaledTextSize(mButtonView, 12);

        setViewMargins(mTitleView, 10, 21, 10, 21);

        switch (resultType) {
            case RESULT_ALREADY_COMPLETE: {
                mTitleView.setText(R.string.dcop_join_result_title_already_complete);
                mMessageView.setText(R.string.dcop_join_result_message_already_complete);

                mDejiraImage.setImageResource(R.drawable.dejira);
                setViewSize(mDejiraImage, 120, 195);
                setViewMargins(mDejiraImage, 30, 30, 30, 30);

                if (getActivity() instanceof MainActivity) {
                    mButtonView.setEnabled(!isSessionActive());
                }
                setViewMargins(mMessageView, 10, 21, 10, 58);
                setViewPadding(mButtonView, 70, 7, 70, 7);
            }
                break;
            case RESULT_SUBSCRIBED_COMPLETE: {
                // This analytics event is logged every time the state is applied, including repeat
                // applications.
                FirebaseAnalyticsUtil.logEvent("dcopSubscribedComplete", getActivity());

                setViewMargins(mMessageView, 10, 21, 10, 58);
                setViewPadding(mButtonView, 70, 7, 70, 7);

                if (getActivity() instanceof MainActivity) {
                    mButtonView.setEnabled(!isSessionActive());
                }

                mDejiraImage.setImageResource(R.drawable.dejira_smail);
                setViewSize(mDejiraImage, 178, 208);
                setViewMargins(mDejiraImage, 30, 30, 30, 30);
            }
                break;
            case RESULT_SUBSCRIBED_NIGHT_COMPLETE: {
                FirebaseAnalyticsUtil.logEvent("dcopSubscribedNightComplete", getActivity());

                mMessageView.setText(R.string.dcop_join_result_message_out_of_range);
                setViewMargins(mMessageView, 10, 21, 10, 24);
                setViewPadding(mButtonView, 70, 7, 70, 7);

                if (getActivity() instanceof MainActivity) {
                    mButtonView.setEnabled(!isSessionActive());
                }

                mDejiraImage.setImageResource(R.drawable.dejira_smail);
                setViewSize(mDejiraImage, 178, 208);
                setViewMargins(mDejiraImage, 30, 30, 30, 30);
            }
                break;
            // Unknown kinds change no content, but the side-bar sizing below still runs.
            default: break;
        }

        setViewSize(mImageOpenSideBar, 130, 118);
        int spacingPadding = dpToPx(10);
        mImageOpenSideBar.setPadding(0, spacingPadding, spacingPadding, spacingPadding);
        setViewSize(mSideBarBadgeOne, 48, 48);
        setViewSize(mSideBarBadgeDouble, 60, 48);
        setViewMargins(mSideBarBadgeOne, 0, 3, 3, 0);
        setViewMargins(mSideBarBadgeDouble, 0, 3, 3, 0);
        setViewSize(mImageBadgeOne, 18, 24);
        setViewSize(mImageBadgeDoubleLeft, 18, 24);
        setViewSize(mImageBadgeDoubleRight, 18, 24);
    }

    /**
     * The same two steps run whatever resultType is; the button has no result-specific action.
     */
    @OnClick({
            R.id.button
    })
    void onClick() {
        hideKeyboard();
        updateVisibility(true, true, false);
    }

    /**
     * Turns loading on before the connectivity check, so the offline branch turns it off again
     * before handing off to the result screen.
     */
    public void joinDcop() {
        LogUtil.debug(TAG, "execJoinDcop:");

        setLoadingState(true);

        // Passing this as the listener sends the user's retry or close choice back to
        // onErrorAction.
        if (!NetworkUtils.isConnected(getActivity())) {
            setLoadingState(false);
            showResultScreen(1, 1, null, this);
            return;
        }

        final String action = "https://cs1.portal.example" + getArguments().getString("action");

        GetDcopLineResponse.ChargeMember chargeMember = getArguments().getParcelable("chargeMember");
        String dss = getArguments().getString("token");

        // The form has two entries: the charge member's status key set to "true", and the "dss"
        // token from the arguments.
        final Map<String, String> formData = new HashMap<String, String>();
        formData.put(chargeMember.getChargeStatusFlgKey(), "true");
        formData.put("dss", dss);

        JsoupHelper.getInstance().startRequest(
            getActivity(),
            action,
            true,
            formData,
            new JsoupHelper.Listener4() {

                @Override
                public void onFailure() {
                    showDcopError(null);
                    setLoadingState(false);
                }

                @Override
                public void onSuccess(Connection.Response response) {
                    LogUtil.debug(TAG, "execJoinDcop: onResponse");
                    // The reply can arrive after the user has left. With no live activity the
                    // reply is not parsed, and the loading state is not changed.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }

                    joinResponse = new ExecuteJoinDcopResponse().parse(response);

                    setLoadingState(false);
                    // unbind nulls mRootView, so null here means the view was destroyed while the
                    // request ran, and nothing more is shown.
                    if (mRootView == null) {
                        return;
                    }

                    // A reply that parses to null is handled the same way as a failed request.
                    if (joinResponse == null) {
                        showDcopError(null);
                        return;
                    }

                    // Example: success with isInRange true applies SUBSCRIBED_COMPLETE, and
                    // success with isInRange false applies the night state with the out-of-range
                    // message. In both cases the completed join is saved in preferences before the
                    // root view is shown.
                    if (joinResponse.isSuccess()) {
                        final int applyResult = joinResponse.isInRange ? RESULT_SUBSCRIBED_COMPLETE :
                                RESULT_SUBSCRIBED_NIGHT_COMPLETE;
                        applyResultState(applyResult);
                        PreferenceUtil.setCompleteDcopJoin(getActivity().getApplicationContext(), true);
                        mRootView.setVisibility(View.VISIBLE);

                    } else if (joinResponse.isMaintenance()) {
                        // Maintenance replies go to the type 2 error screen and other failures to
                        // type 1. DcopErrorFragment shows a close button for both types.
                        showNoLineError(joinResponse.errorCode);

                    } else {
                        showDcopError(joinResponse.errorCode);
                    }
                }

            }
        );
    }

    /**
     * Opens the type 1 error screen. A non-empty code is first formatted through a string
     * resource, so DcopErrorFragment appends that formatted text rather than the raw code. An
     * empty code becomes null and nothing is appended.
     */
    private void showDcopError(String code) {
        final DcopErrorFragment f = DcopErrorFragment.newInstance(1, !TextUtils.isEmpty(code) ? getString(R.string.error_message_dcop_error_code, code) : null);
        pushFragment(f, false);
    }

    /**
     * Works like showDcopError but uses type 2, which DcopErrorFragment shows as the maintenance
     * screen.
     */
    private void showNoLineError(String code) {
        final DcopErrorFragment f = DcopErrorFragment.newInstance(2, !TextUtils.isEmpty(code) ? getString(R.string.error_message_dcop_error_code, code) : null);
        pushFragment(f, false);
    }

    @OnClick(R.id.open_side_bar)
    void onOpenSideBarButton() {
        refreshMenu();
    }
}

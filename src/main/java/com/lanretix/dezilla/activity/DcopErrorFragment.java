/*
 * Shows a full-screen error for the data-charge join flow: a numeric type chosen by the caller
 * picks the title, message, button label and layout spacing, and an optional error code is
 * appended to the message. The type and code travel in the fragment arguments from newInstance to
 * onActivityCreated. onActivityCreated also stores the button action in errorType, which
 * onClickButton reads later to close the activity or pass an address to isTabSelected. Views are
 * bound in onCreateView and released in onDestroyView, so all layout work must happen between
 * those two calls. The fragment also registers itself as the side-bar listener so the side-bar
 * handle can be hidden and shown.
 */
package com.lanretix.dezilla.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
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
import com.lanretix.dezilla.DezillaApplication;
import com.lanretix.dezilla.common.LogUtil;

public class DcopErrorFragment extends BaseFragment implements MainActivity.SideBarUpdateListener {
    public static final String TAG = DcopErrorFragment.class.getName();

    /**
     * onActivityCreated handles types 1 to 5, and any other type leaves the screen unfilled.
     * errorCode may be null or empty, and then nothing is appended to the message.
     */
    public static final DcopErrorFragment newInstance(int type, String errorCode) {
        DcopErrorFragment f = new DcopErrorFragment();
        final Bundle args = new Bundle();
        args.putInt("keyErrorType", type);
        args.putString("keyErrorCode", errorCode);
        f.setArguments(args);
        return f;
    }

    /**
     * Set only inside onActivityCreated's switch. It stays 0 for unknown types, and onClickButton
     * does nothing for any value other than 101, 102 and 103.
     */
    int errorType;
    private Unbinder unbinder;

    /**
     * The generated binding class fills these in onCreateView and nulls them on unbind, so they
     * are null before the view exists and after onDestroyView.
     */
    @BindView(R.id.image_error_dejira) View mDejiraImage;
    @BindView(R.id.text_title) TextView mTextTitle;
    @BindView(R.id.text_message) TextView mTextMessage;
    @BindView(R.id.button) TextView mButton;
    @BindView(R.id.open_side_bar) View mOpenSideBar;
    @BindView(R.id.badge_one) View mSideBarBadgeOne;
    @BindView(R.id.badge_double) View mSideBarBadgeDouble;
    @BindView(R.id.image_badge_one) ImageView mImageBadgeOne;
    @BindView(R.id.image_badge_double_left) ImageView mImageBadgeDoubleLeft;
    @BindView(R.id.image_badge_double_right) ImageView mImageBadgeDoubleRight;
    @BindView(R.id.image_open_side_bar) View mImageOpenSideBar;

    @Override
    protected boolean isFloatingVisible() {
        return true;
    }

    /**
     * Changes the bottom margin on the side-bar handle's existing layout params, then passes the
     * same margin to the base class. The handle's params must be RelativeLayout params or the cast
     * throws, and the view must already be bound.
     */
    @Override
    protected void setTabIndex(int marginBottom) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mOpenSideBar.getLayoutParams();
        lp.bottomMargin = marginBottom;
        super.setTabIndex(marginBottom);
    }

    /**
     * A hidden bottom bar or an ongoing slide makes the handle INVISIBLE, which keeps its layout
     * space. The handle is shown only when the bottom bar is visible and no slide is in progress.
     */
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
     * Runs after onCreateView has bound the views, so every bound field used here is set.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final int type = getArguments().getInt("keyErrorType");
        final String code = getArguments().getString("keyErrorCode");
        String message = null;
        String button = null;
        String title = null;

        // Each size in sp goes through the application's scaleSp before it is applied in SP units.
        final int titleSp = DezillaApplication.scaleSp(18);
        mTextTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSp);
        final int messageSp = DezillaApplication.scaleSp(12);
        mTextMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageSp);
        final int buttonSp = DezillaApplication.scaleSp(11);
        mButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonSp);

        // errorType holds the button action (101: close, 102: support page, 103: data charge page)
        switch (type) {
            case 1:
                title = getString(R.string.error_title_dcop_failed);
                message = getString(R.string.error_message_dcop_failed);
                button = getString(R.string.error_button_app_close);
                errorType = 101;
                setViewPadding(mTextTitle, 10, 20, 10, 21);
                setViewPadding(mTextMessage, 10, 21, 10, 57);
                setViewPadding(mButton, 46, 10, 46, 10);
                break;
            case 2:
                title = getString(R.string.error_title_dcop_maintenance);
                message = getString(R.string.error_message_dcop_maintenance);
                button = getString(R.string.error_button_app_close);
                errorType = 101;
                setViewPadding(mTextTitle, 10, 20, 10, 21);
                setViewPadding(mTextMessage, 10, 21, 10, 40);
                setViewPadding(mButton, 46, 10, 46, 10);
                break;
            case 3:
                title = getString(R.string.error_title_dcop_no_line);
                message = getString(R.string.error_message_dcop_no_line);
                button = getString(R.string.error_button_for_more_detail);
                errorType = 102;
                setViewPadding(mTextTitle, 10, 20, 10, 21);
                setViewPadding(mTextMessage, 10, 21, 10, 15);
                setViewPadding(mButton, 76, 10, 76, 10);
                break;
            // Type 5 takes its message from a keyErrorMessage argument, which defaults to null.
            // When it is null the code is not appended, and setText(null) leaves the message view
            // empty.
            case 5:
                title = getString(R.string.error_title_dcop_error);
                message = getArguments().getString("keyErrorMessage", null);
                button = getString(R.string.error_button_for_more_detail);
                errorType = 103;
                setViewPadding(mTextTitle, 10, 33, 10, 30);
                setViewPadding(mTextMessage, 10, 21, 10, 15);
                setViewPadding(mButton, 76, 10, 76, 10);
                break;
            case 4:
                title = getString(R.string.error_title_dcop_error);
                message = getString(R.string.error_message_dcop_error);
                button = getString(R.string.error_button_app_close);
                errorType = 101;
                setViewPadding(mTextTitle, 10, 33, 10, 30);
                setViewPadding(mTextMessage, 10, 21, 10, 15);
                setViewPadding(mButton, 76, 10, 76, 10);
                break;
            // Unknown types return before any text, spacing or side-bar sizing is applied, so the
            // layout stays as inflated.
            default:
                return;
        }

        // Example: type 3 with code "X" shows the no-line message, a newline, then "X". A null
        // message or an empty code leaves the message unchanged.
        if (message != null && !TextUtils.isEmpty(code)) {
            message = message + "\n" + code;
        }

        mTextTitle.setText(title);
        mTextMessage.setText(message);
        mButton.setText(button);

        int spacingPadding = DezillaApplication.scaleWidth(3);
        mTextMessage.setLineSpacing(spacingPadding, 1.0f);

        setViewSize(mDejiraImage, 120, 195);
        setViewMargins(mDejiraImage, 30, 30, 30, 30);

        // Through the override above, scaleSize(140) becomes the side-bar handle's bottom margin
        // as well as the value passed to the base class.
        setTabIndex(scaleSize(140));

        setViewSize(mImageOpenSideBar, 130, 118);
        spacingPadding = dpToPx(10);
        mImageOpenSideBar.setPadding(0, spacingPadding, spacingPadding, spacingPadding);
        setViewSize(mSideBarBadgeOne, 48, 48);
        setViewSize(mSideBarBadgeDouble, 60, 48);
        setViewMargins(mSideBarBadgeOne, 0, 3, 3, 0);
        setViewMargins(mSideBarBadgeDouble, 0, 3, 3, 0);
        setViewSize(mImageBadgeOne, 18, 24);
        setViewSize(mImageBadgeDoubleLeft, 18, 24);
        setViewSize(mImageBadgeDoubleRight, 18, 24);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.debug(TAG, "onCreateView: savedInstanceState=" + savedInstanceState);
        // Without a container no view is inflated, nothing is bound and the side-bar listener is
        // not registered.
        if (container == null) {
            return null;
        }

        View main = inflater.inflate(R.layout.fragment_dcop_error, container, false);
        unbinder = ButterKnife.bind(this, main);
        setSideBarListener(this);
        return main;
    }

    /**
     * Removes the side-bar listener and then releases the bindings. The binding's unbind throws
     * IllegalStateException if it runs twice, so each call here must match exactly one bind in
     * onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setSideBarListener(null);
        unbinder.unbind();
    }

    /**
     * Acts on the errorType stored by onActivityCreated. 101 finishes the host activity, and 102
     * and 103 each pass a fixed address to isTabSelected. Any other value, including the initial
     * 0, does nothing.
     */
    @OnClick(R.id.button)
    void onClickButton() {
        switch (errorType) {
            case 101:
                getActivity().finish();
                break;
            case 102:
                isTabSelected("https://www.carrier.example/support/faq/view.k169534559/");
                break;
            case 103:
                isTabSelected("https://my.carrier.example/rd/datacharge/");
                break;
        }
    }

    /**
     * Tapping the side-bar handle only calls the base class's refreshMenu.
     */
    @OnClick(R.id.open_side_bar)
    void onOpenSideBarButton() {
        refreshMenu();
    }
}

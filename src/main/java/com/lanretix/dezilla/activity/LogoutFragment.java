/*
 * Shows a prompt for users who are not logged in. Its "isLogin" argument picks one of two
 * variants. With the default true, the button checks the contacts permission and updates flags;
 * with false, it shows settings wording and the button opens the system app-details page.
 * Returning from that page under request code 1 swaps in a plain LOGOUT fragment. Sizes and
 * margins are set in onActivityCreated, after binding. Between onCreateView and onDestroyView the
 * fragment is registered as the side bar listener, so updateSideBar can show or hide the
 * open-side-bar button.
 */
package com.lanretix.dezilla.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.DezillaApplication;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.PreferenceUtil;

/**
 * ログアウト画面のフラグメントクラス
 */
public class LogoutFragment extends BaseFragment implements MainActivity.SideBarUpdateListener {

    @BindView(R.id.image_login_balloon)
    View mLoginBalloonImage;       // ログイン誘導吹き出し画像
    @BindView(R.id.text_message)
    TextView mTextMessage;        // ログイン誘導文言テキスト
    @BindView(R.id.text_sub_message)
    TextView mTextSubMessage;     // ログイン誘導補足テキスト
    @BindView(R.id.button_login)
    TextView mLoginButton;        // ログインボタン
    @BindView(R.id.image_login_dejira)
    ImageView mLoginDejiraImage;

    @BindView(R.id.open_side_bar)
    View mOpenSideBar;             // サイドバーを開くボタン
    @BindView(R.id.badge_one)
    View mSideBarBadgeOne;         // サイドバッジレイアウト（一重）
    @BindView(R.id.badge_double)
    View mSideBarBadgeDouble;      // サイドバッジレイアウト（二重）
    @BindView(R.id.image_badge_one)
    ImageView mImageBadgeOne;      // サイドバッジ画像（一重）
    @BindView(R.id.image_badge_double_left)
    ImageView mImageBadgeDoubleLeft;   // サイドバッジ画像（二重左）
    @BindView(R.id.image_badge_double_right)
    ImageView mImageBadgeDoubleRight;  // サイドバッジ画像（二重右）
    @BindView(R.id.image_open_side_bar)
    View mImageOpenSideBar;        // サイドバーを開くアイコン

    private Unbinder unbinder;


    /**
     * The flag goes into the arguments Bundle, not a field, so it is still there when the system
     * recreates the fragment.
     */
    public static LogoutFragment newInstance(boolean isLogin) {
        LogoutFragment fragment = new LogoutFragment();

        Bundle args = new Bundle();
        args.putBoolean("isLogin", isLogin);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * サイドバーを開くボタンの下マージンを設定する
     */
    @Override
    protected void setTabIndex(int index) {
        // The cast assumes the button's parent is a RelativeLayout; any other parent type throws
        // ClassCastException.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mOpenSideBar.getLayoutParams();
        // The index is used directly as the bottom margin; setupViews passes scaleSize(140).
        param.bottomMargin = index;

        super.setTabIndex(index);
    }

    @Override
    protected boolean isSideBarAllowed() {
        // This screen reports that the side bar is not allowed and that the floating element is
        // visible; BaseFragment decides what those answers change.
        return false;
    }

    @Override
    protected boolean isFloatingVisible() {
        return true;
    }

    @Override
    public void updateSideBar(boolean isSideBarEnabled, boolean isInComplete) {
        // The button is visible only when isInComplete is true and isSideBarEnabled is false; the
        // other three combinations hide it.
        if (!isInComplete) {
            mOpenSideBar.setVisibility(View.INVISIBLE);
            return;
        }

        if (isSideBarEnabled) {
            mOpenSideBar.setVisibility(View.INVISIBLE);
        } else {
            mOpenSideBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // scaleSp results are applied as DIP units in the setTextSize calls below.
        int baseTextSize = DezillaApplication.scaleSp(18);
        int baseSubTextSize = DezillaApplication.scaleSp(12);
        int baseButtonTextSize = DezillaApplication.scaleSp(17);

        mTextMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize);
        mTextSubMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseSubTextSize);
        mLoginButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseButtonTextSize);

        setViewSize(mLoginBalloonImage, 600, 483);
        setViewMargins(mLoginBalloonImage, 0, 20, 0, 0);
        setViewMargins(mTextMessage, 0, 10, 0, 0);
        setViewMargins(mTextSubMessage, 0, 10, 0, 0);
        setViewMargins(mLoginButton, 0, 10, 0, 0);
        setViewMargins(mLoginDejiraImage, 0, 0, 0, 30);

        // Must run after binding, because it sizes bound views and calls setTabIndex, which reads
        // mOpenSideBar's layout params.
        setupViews();

        //isLoginがfalseの場合は設定画面への誘導を表示する
        if (getArguments() != null && !getArguments().getBoolean("isLogin", true)) {
            //画面の内容を変更する
            mTextMessage.setText(R.string.logout_message_to_setting);
            // Only the false variant rewrites the texts; otherwise the layout's own strings stay.
            mTextSubMessage.setText(R.string.logout_sub_message_to_setting);
            mLoginButton.setText(R.string.logout_button_setting);

            // The back control is hidden on the settings variant and shown on the normal one.
            setBackVisible(false);

        } else {
            setBackVisible(true);

        }

        // DcopJoin完了フラグをリセットする
        PreferenceUtil.setCompleteDcopJoin(getActivity().getApplicationContext(), false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.logDebug("LogoutFragment", "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);

        // Request code 1 is the one used when opening the app-details settings in onLoginButton.
        if (1 == requestCode) {
            //設定画面から戻った時は通常のログアウト画面を表示する
            replaceFragmentType(MainActivity.FRAGMENT_TYPE.LOGOUT, false);
        }
        // The super call runs for every request code, after the code-1 swap has been made.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        LogUtil.logDebug("LogoutFragment", "onCreateView: savedInstanceState=" + savedInstanceState);

        if (null == container) {
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_logout, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Registration is paired with the null registration in onDestroyView, so updateSideBar
        // never reaches views that have been unbound.
        setSideBarListener(this);

        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        setSideBarListener(null);
        unbinder.unbind();
    }

    @OnClick(R.id.button_login)
    void onLoginButton() {
        LogUtil.logDebug("LogoutFragment", "onLoginButton");

        //isLoginがfalseの場合はアプリ設定画面に遷移
        if (getArguments() != null && !getArguments().getBoolean("isLogin", true)) {
            // Opens the system app-details screen for the given package; the result comes back to
            // onActivityResult with code 1.
            startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.lanretix.datacharge")), 1);
            return;
        }

        // Flags are updated only when tryOpenScreen returns true.
        if (tryOpenScreen(Manifest.permission.READ_CONTACTS, false)) {
            updateFlags(false, false, false, true);
        }
    }

    @OnClick(R.id.open_side_bar)
    void onOpenSideBarButton() {
        refreshMenu();
    }

    private void setupViews() {
        // サイドバーを開くボタン
        setViewSize(mImageOpenSideBar, 130, 118);
        // The padding is 10 dp, converted to pixels, on the top, right and bottom; the left edge
        // gets none.
        int padding = dpToPx(10);
        mImageOpenSideBar.setPadding(0, padding, padding, padding);

        // サイドバッジレイアウト
        setViewSize(mSideBarBadgeOne, 48, 48);
        setViewSize(mSideBarBadgeDouble, 60, 48);
        setViewMargins(mSideBarBadgeOne, 0, 3, 3, 0);
        setViewMargins(mSideBarBadgeDouble, 0, 3, 3, 0);

        // サイドバッジ画像
        setViewSize(mImageBadgeOne, 18, 24);
        setViewSize(mImageBadgeDoubleLeft, 18, 24);
        setViewSize(mImageBadgeDoubleRight, 18, 24);

        // Moves the open-side-bar button up by setting its bottom margin through the overridden
        // setTabIndex.
        setTabIndex(scaleSize(140));
    }

}

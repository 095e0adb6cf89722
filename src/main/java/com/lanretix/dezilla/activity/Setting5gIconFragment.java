/*
 * Lets the user choose whether the 5G icon is shown, and allows "show" only when the
 * READ_PHONE_STATE permission is available. The choice is held in isIconEnabled and in two check
 * marks that updateCheckView keeps in step; it starts from the stored preference, and the change
 * button passes it on to Setting5gIconCompleteFragment. Choosing "show" checks the permission
 * through tryOpenScreen. If that fails, an explanation dialog calls back onNextClick to request
 * the permission, or onCancelClick to select "hide". The outcome returns through
 * onRequestPermissionsResult, or through onActivityResult after a visit to the app settings
 * screen, both under request code 200.
 */
package com.lanretix.dezilla.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.dialog.Icon5gSettingDialogFragment;

@TargetApi(30)
public class Setting5gIconFragment extends BaseFragment implements Icon5gSettingDialogFragment.OnClickListener {

    @BindView(R.id.image_check_setting_5g_icon_disp)
    View checkSetting5gIconDispView;
    @BindView(R.id.image_check_setting_not_5g_icon_disp)
    View checkSettingNot5gIconDispView;

    /**
     * Matches whichever check mark is visible; the change button passes this value on, not the
     * stored preference.
     */
    private boolean isIconEnabled = false;

    /**
     * The explanation dialog from the last failed permission check. While it is showing, or while
     * isDialogPending is true, every click handler and swipe back stops early.
     */
    DialogFragment dialog;
    boolean isDialogPending = false;

    ViewGroup contentView;
    private Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view is kept for the fragment's lifetime, so it is inflated and set from the
        // preference only once; later calls reuse it as it is.
        if (contentView == null) {
            contentView = (ViewGroup) inflater.inflate(R.layout.fragment_5g_setting,
                    container, false);

            unbinder = ButterKnife.bind(this, contentView);

            boolean setting5gIconDispFlg = PreferenceUtil.getIcon5gDispFlag(getActivity());

            updateCheckView(setting5gIconDispFlg);

        } else {
            // A view can have only one parent, so a reused view is first detached from its former
            // one. It is then bound again because onDestroyView released the previous bindings.
            ViewGroup oldParent = (ViewGroup) contentView.getParent();
            if (oldParent != null) oldParent.removeView(contentView);
            unbinder = ButterKnife.bind(this, contentView);
        }
        FirebaseAnalyticsUtil.logEventNonInteractive("setting5gAreaNotification", getActivity());
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * チェックマーク表示更新処理
     * @param enable true:5Gアイコン表示設定、false:5Gアイコン非表示設定
     */
    private void updateCheckView(boolean enable) {
        // 5Gアイコン表示設定の場合
        if (enable) {
            // 5Gアイコン表示設定の選択状態にする
            checkSetting5gIconDispView.setVisibility(View.VISIBLE);
            checkSettingNot5gIconDispView.setVisibility(View.GONE);
        } else {
            // 5Gアイコン非表示設定の選択状態にする
            checkSetting5gIconDispView.setVisibility(View.GONE);
            checkSettingNot5gIconDispView.setVisibility(View.VISIBLE);
        }
        // Every path that changes the selection (initial load, a permission outcome, or "hide")
        // updates the marks and the passed-on value here.
        isIconEnabled = enable;
    }

    /**
     * 5G表示のチェック
     */
    public void showSettingEnabled(){
        updateCheckView(true);
    }

    @Override
    protected boolean isCartVisible() {
        return true;
    }

    @Override
    protected boolean allowsSwipeBack() {
        // Returns true on every path; the checks only decide whether to go home.
        if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
            return true;
        }

        if (isDialogPending) return true;

        showHome();
        return true;
    }

    @Override
    protected int getTitleRes() {
        return R.string.fragment_icon_5g_title;
    }

    @OnClick(R.id.button_cancel)
    void onClickCancel() {
        if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
            return;
        }

        if (isDialogPending) return;

        closeSideBar();
    }

    @OnClick(R.id.button_change)
    void onClickChange() {

        if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
            return;
        }

        if (isDialogPending) return;

        // No preference is written here; the complete fragment saves the value it receives.
        pushFragmentAnimated(Setting5gIconCompleteFragment.newInstance(isIconEnabled), true, false);
    }

    @OnClick({R.id.setting_send, R.id.setting_not_send})
    void onClickOption(View button) {
        if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
            return;
        }

        if (isDialogPending) return;

        int id = button.getId();

        if (id == R.id.setting_not_send) {
            onCancelClick();

        } else //チェックボタンを押す
            if (id == R.id.setting_send) {
                String[] permissions = {Manifest.permission.READ_PHONE_STATE};
                // 許可判定
                boolean success = tryOpenScreen(permissions[0], true);
            if (success) {
                // 許可判定がOK
                showSettingEnabled();
            } else {
                    // 権限の説明ダイアログを表示する
                    dialog = Icon5gSettingDialogFragment.newInstance(this, R.string.fragment_traffic_terms_access_permission_title);
                    dialog.show(getFragmentManager(), null);
                }
            }
    }

    @Override
    public void onCancelClick() {
        updateCheckView(false);
    }

    @Override
    public void onNextClick() {
        // Code 200 is the only request code that onRequestPermissionsResult evaluates.
        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 200);
    }

    void showSettingGuideDialog() {
        // Not cancelable, so it closes only through its two buttons. Each button first checks that
        // the activity is still alive.
        AlertDialog guideDialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.dialog_traffic_read_phone_state_message)
                .setPositiveButton(R.string.dialog_traffic_button_go_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // アプリの設定画面を開く
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            openAppSettings();
                        }
                    }
                })
                .setNeutralButton(R.string.dialog_traffic_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            if (dialog != null) {
                                // Cancel leaves the selection unchanged and only closes the
                                // explanation dialog.
                                dialog.dismissAllowingStateLoss();
                            }
                        }
                    }
                })
                .setCancelable(false)
                .create();

        showDialog2(guideDialog);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // アプリ設定画面からの復帰
        if (requestCode == 200) {
            // 許可判定
            boolean success = tryOpenScreen(Manifest.permission.READ_PHONE_STATE, true);
            // On return from settings the permission is checked again, and the dialog is closed
            // whatever the outcome; a denial keeps the previous selection.
            if (success) {
                // 許可判定がOK
                showSettingEnabled();
            }

            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            }
        }
    }

    void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI opens this app's own details page.
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);

        startActivityForResult(intent, 200);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Outcomes for code 200: if granted, "show" is selected and the dialog closes. If denied
        // with a rationale available, the dialog closes and "hide" is selected. If denied with no
        // rationale, the guide to app settings opens, and the explanation dialog stays open until
        // the guide is cancelled or the user returns from settings.
        if (requestCode == 200) {
            // 許可判定
            boolean success = tryOpenScreen(Manifest.permission.READ_PHONE_STATE, true);
            if (success) {
                // 許可判定がOK
                showSettingEnabled();

                if (dialog != null) {
                    dialog.dismissAllowingStateLoss();
                }
            } else {
                // 許可判定がNGの場合
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                    // 許可されず今後も許可されないことはない
                    if (dialog != null) {
                        dialog.dismissAllowingStateLoss();
                    }
                    onCancelClick();
                } else {
                    // 許可されず今後も許可されないので設定誘導ダイアログを表示する
                    showSettingGuideDialog();
                }
            }
        } else {
            // Any other request code only closes the explanation dialog.
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            }
        }
    }
}

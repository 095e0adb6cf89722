/*
 * Shows an error or message screen whose title, message, image and button label are chosen from
 * integer codes stored in the fragment arguments. A static factory packs the screen type, the
 * button type and a caller Bundle into the arguments, plus optional kind and code, title and
 * message, or an icon. onCreateView binds the views, and onActivityCreated reads the arguments
 * back to fill those views. Types 9 to 11 look their texts up through PreferenceUtil.getErrorInfo
 * by kind and code. A button tap passes the stored values to the target fragment or to an
 * AuthActivity host.
 */
package com.lanretix.dezilla.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.DezillaApplication;
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.http.file.ErrorTextFile;

public class ErrorFragment extends BaseFragment {

    /**
     * Argument keys shared by the factories and by onActivityCreated, onProcessButton and
     * isDrawerEnabled. Three of them are public, so other classes can read or write the same
     * entries.
     */
    private static final String EXTRA_TYPE               = "extra_type";
    private static final String EXTRA_TITLE              = "extra_title";
    private static final String EXTRA_MESSAGE            = "extra_message";
    private static final String EXTRA_BUTTON_TYPE        = "extra_button_type";
    private static final String EXTRA_USER_DATA          = "extra_user_data";
    public  static final String EXTRA_ERROR_KIND         = "extra_error_kind";
    private static final String EXTRA_RESPONSE_CODE      = "extra_response_code";
    public  static final String EXTRA_DEZILLA_ICON       = "extra_dezilla_icon";
    public  static final String EXTRA_NEED_UPDATE_MAIN_HTML = "extra_need_update_main_html";

    /**
     * In this class, only type 11 sets this image's resource; every other type keeps whatever the
     * layout supplies.
     */
    @BindView(R.id.image_error_dejira)
    ImageView mDejiraImage;
    @BindView(R.id.text_title)
    TextView mTextTitle;
    @BindView(R.id.text_message)
    TextView mTextMessage;
    @BindView(R.id.button)
    TextView mButton;
    /**
     * Made visible only for type 8, and its taps go to onGiftButton.
     */
    @BindView(R.id.button_gift_select)
    TextView mGiftSelectButton;

    /**
     * Set in onCreateView and released in onDestroyView.
     */
    private Unbinder unbinder;

    /**
     * FragmentをAddするユーザ側
     */
    public interface Listener {
        /**
         * Receives the screen type, the button type and the Bundle stored at creation. For the
         * gift-select button, it receives button type 4 and an empty Bundle instead.
         */
        void onErrorAction(int type, int buttonType, Bundle userData);
    }

    /**
     * Stores only the type, the button type and userData. This is enough for types 1 to 3, whose
     * texts come entirely from string resources.
     */
    public static ErrorFragment newInstance(int type, int buttonType, Bundle userData) {
        ErrorFragment fragment = new ErrorFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, type);
        args.putInt(EXTRA_BUTTON_TYPE, buttonType);
        args.putBundle(EXTRA_USER_DATA, userData);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds the kind and the code that types 9 and 10 pass to PreferenceUtil.getErrorInfo to find
     * their texts.
     */
    public static ErrorFragment newErrorInstance(int type, int buttonType, Bundle userData,
                                                 String kind, String code) {
        ErrorFragment fragment = new ErrorFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, type);
        args.putInt(EXTRA_BUTTON_TYPE, buttonType);
        args.putBundle(EXTRA_USER_DATA, userData);
        args.putString(EXTRA_ERROR_KIND, kind);
        args.putString(EXTRA_RESPONSE_CODE, code);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Type 5 uses the title and message as given, and type 8 uses only the message.
     * needUpdateMainHTML is read back by isDrawerEnabled.
     */
    public static ErrorFragment newMessageInstance(int type, int buttonType, Bundle userData,
                                                   String title, String messege, boolean needUpdateMainHTML) {
        ErrorFragment fragment = new ErrorFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, type);
        args.putInt(EXTRA_BUTTON_TYPE, buttonType);
        args.putBundle(EXTRA_USER_DATA, userData);
        args.putString(EXTRA_TITLE, title);
        args.putString(EXTRA_MESSAGE, messege);
        args.putBoolean(EXTRA_NEED_UPDATE_MAIN_HTML, needUpdateMainHTML);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * iconType goes straight to setImageResource when the type is 11, so it must be a drawable
     * resource id.
     */
    public static ErrorFragment newIconInstance(int type, int buttonType, int iconType,
                                                Bundle userData, String kind, String code) {
        ErrorFragment fragment = new ErrorFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, type);
        args.putInt(EXTRA_BUTTON_TYPE, buttonType);
        args.putBundle(EXTRA_USER_DATA, userData);
        args.putString(EXTRA_ERROR_KIND, kind);
        args.putString(EXTRA_RESPONSE_CODE, code);
        args.putInt(EXTRA_DEZILLA_ICON, iconType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.log("ErrorFragment", "onCreateView: savedInstanceState=" + savedInstanceState);
        // With no container, the fragment creates no view and binds nothing.
        if (container == null) {
            return null;
        }
        View v = inflater.inflate(R.layout.fragment_error, container, false);
        // Assigns the @BindView fields and the click handlers. The returned Unbinder is kept so
        // onDestroyView can undo the binding.
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view fields and detaches the click listeners. A second unbind on the same
        // binding throws IllegalStateException.
        unbinder.unbind();
    }

    @Override
    protected boolean allowsSwipeBack() {
        return true;
    }

    /**
     * Fills the screen in three steps: texts by type, the button by button type, then sizing and
     * analytics. An unlisted type or button type returns early and skips every later step.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        clearTitle();

        int textTitleSize = 0;
        int textMessageSize = 0;
        int type = getArguments().getInt(EXTRA_TYPE);

        // Start empty and stay empty when a case sets only one of them, as type 8 does for the
        // title.
        String title = "";
        String message = "";
        switch (type) {
            case 1:
                // 通信エラー
                title = getString(R.string.error_title_communication);
                message = getString(R.string.error_message_communication);
                break;
            case 2:
                // システムエラー
                title = getString(R.string.error_title_system);
                message = getString(R.string.error_message_system);
                break;
            case 3:
                // メンテナンス
                title = getString(R.string.error_title_maintenance);
                message = getString(R.string.error_message_maintenance);
                break;
            case 5:
                // メッセージ表示
                title = getArguments().getString(EXTRA_TITLE);
                message = getArguments().getString(EXTRA_MESSAGE);
                break;
            case 8:
                // タイトルなしでメッセージのみ表示
                mTextTitle.setVisibility(View.GONE);
                message = getArguments().getString(EXTRA_MESSAGE);
                break;
            case 9: {
                //CPSアプリHttpエラー
                String httpKind = getArguments().getString(EXTRA_ERROR_KIND);
                String httpCode = getArguments().getString(EXTRA_RESPONSE_CODE);
                // The title and the message fall back separately. For example, an entry with a
                // title but an empty message shows that title together with the
                // error_cps_http_message resource.
                ErrorTextFile.ErrorInfo httpErrorInfo =
                        PreferenceUtil.getErrorInfo(getActivity(), httpKind, httpCode, "HttpError");
                if (httpErrorInfo != null && !TextUtils.isEmpty(httpErrorInfo.title)) {
                    title = httpErrorInfo.title;
                } else {
                    title = getString(R.string.error_cps_http_title);
                }
                if (httpErrorInfo != null && !TextUtils.isEmpty(httpErrorInfo.message)) {
                    message = httpErrorInfo.message;
                } else {
                    message = getString(R.string.error_cps_http_message);
                }
                break;
            }
            case 10:
                //CPSアプリResultエラー
                String kind = getArguments().getString(EXTRA_ERROR_KIND);
                String code = getArguments().getString(EXTRA_RESPONSE_CODE);
                // Same lookup as type 9, but under the "ResultError" category and with the
                // result-error resources as fallbacks.
                ErrorTextFile.ErrorInfo errorInfo = PreferenceUtil.getErrorInfo(getActivity(), kind, code, "ResultError");
                if (errorInfo != null && !TextUtils.isEmpty(errorInfo.title)) {
                    title = errorInfo.title;
                } else {
                    title = getString(R.string.error_cps_result_title);
                }
                if (errorInfo != null && !TextUtils.isEmpty(errorInfo.message)) {
                    message = errorInfo.message;
                } else {
                    message = getString(R.string.error_cps_result_message);
                }
                break;
            case 11:
                //CPSアプリHttpエラー(デジラアイコン)
                String mKind = getArguments().getString(EXTRA_ERROR_KIND);
                String mCode = getArguments().getString(EXTRA_RESPONSE_CODE);
                ErrorTextFile.ErrorInfo mErrorInfo = PreferenceUtil.getErrorInfo(getActivity(), mKind, mCode, "HttpError");
                // Unlike types 9 and 10, a found entry with an empty field leaves that field
                // empty. Only a missing entry uses error_title_default, and in that case the
                // message stays "".
                if (mErrorInfo != null) {
                    if (!TextUtils.isEmpty(mErrorInfo.title)) {
                        title = mErrorInfo.title;
                    } else {
                        title = "";
                    }
                    if (!TextUtils.isEmpty(mErrorInfo.message)) {
                        message = mErrorInfo.message;
                    } else {
                        message = "";
                    }
                } else {
                    title = getString(R.string.error_title_default);
                }
                // Only newIconInstance stores this key; after any other factory, getInt returns 0.
                int mDezillaIcon = getArguments().getInt(EXTRA_DEZILLA_ICON);
                mDejiraImage.setImageResource(mDezillaIcon);
                break;
            default:
                return;
        }

        // Turns each literal backslash-n pair in the text into a real line break, so the stored
        // "A\nB" shows as two lines. Null or empty text is passed on unchanged.
        title = !TextUtils.isEmpty(title) ? title.replace("\\n", "\n") : title;
        message = !TextUtils.isEmpty(message) ? message.replace("\\n", "\n") : message;

        mTextTitle.setText(title);
        // The base size 18 goes through DezillaApplication.scaleSp, and the result is applied in
        // SP units.
        textTitleSize = DezillaApplication.scaleSp(18);
        mTextTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTitleSize);

        mTextMessage.setText(message);

        // The top padding and the extra line spacing are scaled widths derived from the base
        // values 15 and 3.
        int margin = DezillaApplication.scaleWidth(15);
        int lineSpacingExtra = DezillaApplication.scaleWidth(3);
        mTextMessage.setPadding(0, margin, 0, 0);
        mTextMessage.setLineSpacing(lineSpacingExtra, 1.0f);
        textMessageSize = DezillaApplication.scaleSp(12);
        mTextMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, textMessageSize);

        int textId = 0;
        int buttonType = getArguments().getInt(EXTRA_BUTTON_TYPE);

        int paddingTop = DezillaApplication.scaleWidth(10);
        int paddingBottom = DezillaApplication.scaleWidth(10);
        int paddingWidth = DezillaApplication.scaleWidth(30);
        int buttonTextSize = DezillaApplication.scaleSp(9);

        // Button type 4 is not listed here. It returns before the button is styled, the image is
        // sized or analytics is logged.
        switch (buttonType) {
            case 1:
                // リトライ
                textId = R.string.error_button_retry;
                break;
            case 2:
                // アプリを終了します
                textId = R.string.error_button_app_finish;
                break;
            case 5:
                // 戻る
                textId = R.string.error_button_back;
                break;
            case 3:
                // メイン画面へ戻ります。
                textId = R.string.error_button_back_main;
                break;
            case 6:
                // チケット購入画面に戻ります
                textId = R.string.error_button_back_ticket;
                break;
            default:
                return;
        }
        mButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonTextSize);
        mButton.setText(textId);
        mButton.setPadding(paddingWidth, paddingTop, paddingWidth, paddingBottom);

        // Type 8 greys the main button and shows a second gift-select button, which gets the same
        // text size and vertical padding but a narrower horizontal padding.
        if (type == 8) {
            mButton.setBackgroundResource(R.drawable.popup_button_grey_selector);
            mGiftSelectButton.setVisibility(View.VISIBLE);
            mGiftSelectButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonTextSize);
            int giftSelectPanddingWidth = DezillaApplication.scaleWidth(16);
            mGiftSelectButton.setPadding(
                    giftSelectPanddingWidth,
                    paddingTop,
                    giftSelectPanddingWidth,
                    paddingBottom);
        }

        // Reached only when both the type and the button type were recognised.
        setViewSize(mDejiraImage, 120, 195);
        setViewMargins(mDejiraImage, 30, 30, 30, 30);

        String name = null;
        // Logs only for button type 2 combined with type 2 or 3. For example, type 1 with button
        // type 2 logs nothing.
        if (buttonType == 2) {
            switch (type) {
                case 2:
                    name = "共通エラー";
                    break;
                case 3:
                    name = "CPSメンテナンス";
                    break;
            }
            if (name != null) {
                FirebaseAnalyticsUtil.logEventNonInteractive(name, getActivity());
            }
        }
    }

    @OnClick(R.id.button)
    void onProcessButton() {
        // A Listener target fragment takes precedence over an AuthActivity host, and the host
        // receives no type. The back stack is popped afterwards in every case, even when neither
        // receives the tap.
        if (getTargetFragment() instanceof Listener) {
            int type = getArguments().getInt(EXTRA_TYPE);
            int buttonType = getArguments().getInt(EXTRA_BUTTON_TYPE);
            Bundle userData = getArguments().getBundle(EXTRA_USER_DATA);
            ((Listener) getTargetFragment()).onErrorAction(type, buttonType, userData);
        } else if (getActivity() instanceof AuthActivity) {
            int buttonType = getArguments().getInt(EXTRA_BUTTON_TYPE);
            Bundle userData = getArguments().getBundle(EXTRA_USER_DATA);
            ((AuthActivity) (getActivity())).onErrorRetry(buttonType, userData);
        }
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStackImmediate();
        }
    }

    @OnClick(R.id.button_gift_select)
    void onGiftButton() {
        // Reports button type 4 with a new empty Bundle instead of the stored userData. It does
        // nothing without a Listener target and does not pop the back stack.
        if (getTargetFragment() instanceof Listener) {
            int type = getArguments().getInt(EXTRA_TYPE);
            Bundle userData = new Bundle();
            ((Listener) getTargetFragment()).onErrorAction(
                    type, 4, userData);
        }
    }

    @Override
    protected boolean isDrawerEnabled() {
        // True only when newMessageInstance was called with needUpdateMainHTML true. The other
        // factories never store the key, so the default false applies.
        return getArguments() != null && getArguments().getBoolean(EXTRA_NEED_UPDATE_MAIN_HTML, false);
    }
}

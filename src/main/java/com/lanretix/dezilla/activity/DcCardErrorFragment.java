/*
 * Shows an error screen for the card-code flow, set up entirely from the three arguments that
 * newInstance packs. onCreateView inflates the layout and binds its views through ButterKnife.
 * onActivityCreated then reads the arguments, chooses by error type which views to show and what
 * text to put in them, and finally applies scaled text sizes, paddings and image dimensions. The
 * three click handlers forward to base-class navigation, and onDestroyView releases the bindings,
 * so the view fields are usable only between onCreateView and onDestroyView.
 */
package com.lanretix.dezilla.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.DezillaApplication;

/**
 * Input error fragment
 */
public class DcCardErrorFragment extends BaseFragment {

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    private Unbinder unbinder;
    /**
     * The view fields below are filled by ButterKnife.bind and set back to null on unbind, so they
     * must not be touched outside the view lifecycle.
     */
    @BindView(R.id.image_error_dejira)
    View mDejiraImage;
    @BindView(R.id.text_title)
    TextView mTitle;
    @BindView(R.id.message_title_line)
    View mLineView;
    @BindView(R.id.input_code_area)
    View mInputCodeArea;
    @BindView(R.id.text_input_code)
    TextView mInputCodeText;
    @BindView(R.id.text_code)
    TextView mCodeText;
    @BindView(R.id.button_area)
    View mBackButtonArea;
    @BindView(R.id.button)
    TextView mButton;
    @BindView(R.id.home_button)
    TextView mHomeButton;
    @BindView(R.id.button_faq)
    TextView mFaqButton;

    /**
     * Constructor
     */
    public DcCardErrorFragment() {
    }

    /**
     * Instance acquisition
     *
     * @param errorType error type
     * @param message error message
     * @param inputCode input code
     * @return Instance
     */
    public static DcCardErrorFragment newInstance(int errorType, String message, String inputCode) {
        DcCardErrorFragment fragment = new DcCardErrorFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read in onActivityCreated; message and inputCode may be
        // null, and type 5 ignores both.
        args.putInt("key_error_type", errorType);
        args.putString("key_error_message", message);
        args.putString("key_error_input_code", inputCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean isCartVisible() {
        // Answers true to the base class's cart-visibility query.
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        // The title is cleared before the argument check, so even a fragment without arguments
        // shows no inherited title.
        clearTitle();
        if (arguments == null) {
            return;
        }
        int errorType = arguments.getInt("key_error_type");
        String message = arguments.getString("key_error_message");
        String inputCode = arguments.getString("key_error_input_code");
        // Types 1 and 3 set up the screen identically, as do types 2 and 4. Type 5 uses a fixed
        // title and swaps the retry area for the home button, and type 6 uses a fixed title with
        // no code area.
        switch (errorType) {
            case 1:
                // Input error
                mTitle.setText(message);
                mInputCodeArea.setVisibility(View.VISIBLE);
                // Only the code value is set here, so the label above it keeps the text from the
                // layout; the QR cases replace that label.
                mCodeText.setText(inputCode);
                mButton.setText(R.string.data_charge_card_error_button_input);
                mHomeButton.setVisibility(View.GONE);
                break;
            case 2:
                // QR error
                mTitle.setText(message);
                // A QR error may arrive without a code, for example as null or an empty string;
                // the whole code area is then hidden rather than showing a blank value.
                if (TextUtils.isEmpty(inputCode)) {
                    mInputCodeArea.setVisibility(View.GONE);
                } else {
                    mInputCodeArea.setVisibility(View.VISIBLE);
                    mInputCodeText.setText(R.string.data_charge_card_error_scan_code);
                    mCodeText.setText(inputCode);
                }
                mButton.setText(R.string.data_charge_card_error_button_scan);
                mHomeButton.setVisibility(View.GONE);
                break;
            case 3:
                // Input error
                mTitle.setText(message);
                mInputCodeArea.setVisibility(View.VISIBLE);
                mCodeText.setText(inputCode);
                mButton.setText(R.string.data_charge_card_error_button_input);
                mHomeButton.setVisibility(View.GONE);
                break;
            case 4:
                // QR error
                mTitle.setText(message);
                if (TextUtils.isEmpty(inputCode)) {
                    mInputCodeArea.setVisibility(View.GONE);
                } else {
                    mInputCodeArea.setVisibility(View.VISIBLE);
                    mInputCodeText.setText(R.string.data_charge_card_error_scan_code);
                    mCodeText.setText(inputCode);
                }
                mButton.setText(R.string.data_charge_card_error_button_scan);
                mHomeButton.setVisibility(View.GONE);
                break;
            case 5:
                // Prepaid card
                mTitle.setText(R.string.error_title_prepaid);
                mInputCodeArea.setVisibility(View.GONE);
                // Hides the whole retry area together with the divider line and the FAQ button,
                // leaving the title, the image and the home button.
                mBackButtonArea.setVisibility(View.GONE);
                mHomeButton.setVisibility(View.VISIBLE);
                mLineView.setVisibility(View.GONE);
                mFaqButton.setVisibility(View.GONE);
                break;
            case 6:
                // Invalid QR code
                mTitle.setText(R.string.data_charge_card_error_invalid_qr);
                mInputCodeArea.setVisibility(View.GONE);
                mButton.setText(R.string.data_charge_card_error_button_scan);
                mHomeButton.setVisibility(View.GONE);
                break;
            default:
                // An unknown type returns before the sizing step, so the layout keeps its inflated
                // defaults and only the title has been cleared.
                return;
        }
        // Base sizes in sp are passed through scaleSp and then applied as sp values: 18 for the
        // title and code, 12 for the code label and the main and FAQ buttons, and 9 for the home
        // button.
        int titleSize = DezillaApplication.scaleSp(18);
        int codeSize = DezillaApplication.scaleSp(18);
        int codeTitleSize = DezillaApplication.scaleSp(12);
        int buttonTextSize = DezillaApplication.scaleSp(12);
        int buttonTextSize2 = DezillaApplication.scaleSp(9);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
        mInputCodeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, codeTitleSize);
        mCodeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, codeSize);

        // Paddings go through scaleWidth; both buttons share the side padding of 30, while the
        // home button uses 10 instead of 15 at top and bottom.
        int buttonPaddintLeftRight = DezillaApplication.scaleWidth(30);
        int buttonPaddintTopBottom = DezillaApplication.scaleWidth(15);
        int buttonPaddintTopBottomHome = DezillaApplication.scaleWidth(10);

        mButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonTextSize);
        mFaqButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonTextSize);
        mButton.setPadding(buttonPaddintLeftRight, buttonPaddintTopBottom, buttonPaddintLeftRight, buttonPaddintTopBottom);
        mHomeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonTextSize2);
        mHomeButton.setPadding(buttonPaddintLeftRight, buttonPaddintTopBottomHome, buttonPaddintLeftRight, buttonPaddintTopBottomHome);

        // The image's size and margins are set through base-class helpers with the raw values 120
        // by 195 and 30 on each side.
        setViewSize(mDejiraImage, 120, 195);
        setViewMargins(mDejiraImage, 30, 30, 30, 30);
    }

    /**
     * The handler is bound to the whole button area, not only the inner button, so a tap anywhere
     * in it calls closeSideBar.
     */
    @OnClick(R.id.button_area)
    void onClick() {
        closeSideBar();
    }

    @OnClick(R.id.home_button)
    void onClickHome() {
        showHome();
    }

    /**
     * Passes a fixed FAQ search address to the base-class isTabSelected.
     */
    @OnClick(R.id.button_faq)
    void onClickFaq() {
        isTabSelected("https://www.carrier.example/support/faq/search/?word=%E3%83%87%E3%83%BC%E3%82%BF%E3%83%81%E3%83%A3%E3%83%BC%E3%82%B8%E3%82%AB%E3%83%BC%E3%83%89");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dc_card_error, container, false);
        // The layout is inflated before this check, but when there is no container nothing is
        // bound and null is returned.
        if (container == null) {
            return null;
        }
        // Binding fills every @BindView field and wires the @OnClick handlers; the returned
        // Unbinder is kept for onDestroyView.
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view fields and click listeners; a second unbind on the same binder would
        // throw.
        unbinder.unbind();
    }
}

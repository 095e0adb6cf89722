/*
 * Screen where the user types a card code of up to 16 letters and digits and submits it through
 * requestCardInfoWithLabel. Two input filters limit the field to alphanumeric input, and a focus
 * listener keeps the field's frame highlighted and the keyboard shown. When the screen is opened
 * with a card URL as its scheme argument, it keeps the URL's source value as the request label and
 * asks the user to pick a line, or picks the only line. It then stores that line in preferences
 * and fills the field with the code from the URL. formatCardNumber renders the field's current
 * text as four dash-padded groups.
 */
package com.lanretix.dezilla.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.common.SchemeUtil;
import com.lanretix.dezilla.dialog.HelpDialogFragment;
import com.lanretix.dezilla.dialog.LineSelectDialogFragment;
import com.lanretix.dezilla.http.html.MainResponse;

import java.util.ArrayList;

/**
 * Input fragment
 */
public class DcCardInputFragment extends DcCardBaseFragment implements LineSelectDialogFragment.OnSelectListener {

    private Unbinder unbinder;
    private View rootView;
    @BindView(R.id.edit_1_area)
    View mEditTextArea1;
    @BindView(R.id.edit_1)
    EditText mEditText1;
    /**
     * Id of the field that last gained focus; onPause uses it to find the window token for hiding
     * the keyboard.
     */
    private int focusedViewId = 0;
    /**
     * Source value taken from the scheme URL and passed as the label with each confirmed request;
     * stays null when the screen was not opened from a URL.
     */
    private String scheme = null;

    /**
     * Constructor
     */
    public DcCardInputFragment() {
    }

    /**
     * Instance acquisition
     *
     * @param isShowHelp whether or not to display the help button
     * @return Instance
     */
    public static DcCardInputFragment newInstance(boolean isShowHelp) {
        return newInstance(isShowHelp, null);
    }

    /**
     * Instance acquisition
     *
     * @param isShowHelp whether or not to display the help button
     * @param scheme sckme value
     * @return Instance
     */
    public static DcCardInputFragment newInstance(boolean isShowHelp, String scheme) {
        DcCardInputFragment fragment = new DcCardInputFragment();
        Bundle args = new Bundle();
        args.putBoolean("key_is_show_help", isShowHelp);
        args.putString("key_data_charge_card_scheme", scheme);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Show keyboard
     *
     * @param v EditText
     */
    private void showKeyboard(EditText v) {
        if (v == null) {
            return;
        }
        v.requestFocus();
        // Focus is requested first so the input method has a focused target to attach to.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, 0);
    }

    /**
     * Show line selection dialog
     *
     * @param scheme scheme URL
     */
    private void showLineSelectDialog(String scheme) {
        // The selected line's tel is looked up from the stored hash, and current becomes the index
        // of the matching line, or 0 when none matches; for example, a tel matching the second
        // line gives 1.
        ArrayList<MainResponse.LineInfo> lines = getMainResponse().getAllLines();
        String hash = PreferenceUtil.getSelectedLineHash(getActivity());
        String tel = getMainResponse().getLineByHash(hash);
        int current = 0;
        for (int i = 0; i < lines.size(); i++) {
            if (TextUtils.equals(tel, lines.get(i).tel)) {
                current = i;
                break;
            }
        }
        // With exactly one line the dialog is skipped and onLineSelected is called right away with
        // that line's tel.
        if (lines.size() == 1) {
            onLineSelected(lines.get(0).tel, scheme);
            return;
        }

        // This fragment is passed as the listener, so the dialog reports back through
        // onLineSelected or onClose.
        LineSelectDialogFragment select = LineSelectDialogFragment.newInstance(this, current, getMainResponse(), scheme);
        select.show(getFragmentManager(), null);
    }

    /**
     * Returns true after sending the user home when neither the QR screen nor the guide screen is
     * on MainActivity's back stack; otherwise it falls back to the base class.
     */
    @Override
    protected boolean allowsSwipeBack() {
        // from QR
        if (!((MainActivity) getActivity()).isBackStackEntry(MainActivity.FRAGMENT_TYPE.DATA_CHARGE_CARD_QR.name())
                // from guide
                && !((MainActivity) getActivity()).isBackStackEntry(MainActivity.FRAGMENT_TYPE.DATA_CHARGE_CARD_INFO.name())) {
            showHome();
            return true;
        }
        return super.allowsSwipeBack();
    }

    @Override
    protected void onPrepare() {
        // Opens help with fixed title and text resources when the screen is prepared.
        HelpDialogFragment helpDialog = HelpDialogFragment.newInstance(R.string.data_charge_card, R.string.data_charge_card_help);
        helpDialog.show(getFragmentManager(), null);
    }

    @Override
    protected String formatCardNumber(String cardCode) {
        // Reads the field's current text; a shorter code is padded with dashes to 16 characters,
        // and an empty field becomes 16 dashes.
        String code = mEditText1.getText().toString();
        if (TextUtils.isEmpty(code)) {
            code = "----------------";
        } else if (code.length() < 16) {
            while (code.length() < 16) {
                code += "-";
            }
        }
        String result = "";
        // Splits the text into space-separated groups of four, and the last group takes the rest.
        // For example, "AB12" pads to "AB12------------", which gives "AB12 ---- ---- ----" and is
        // lowercased on return to "ab12 ---- ---- ----".
        for (int i = 0; i < 4; i++) {
            if ((i * 4) + 4 >= code.length()) {
                result += code.substring(i * 4);
                break;
            } else {
                result += code.substring(i * 4, (i * 4) + 4) + " ";
            }
        }

        if (TextUtils.isEmpty(result)) {
            return getResources().getString(R.string.data_charge_card_error_input_code_default);
        }

        return result.toLowerCase();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener may fire after the bindings are cleared, hence the null checks on both
        // views inside it.
        mEditText1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mEditText1 == null || mEditTextArea1 == null) {
                    return;
                }
                if (hasFocus) {
                    focusedViewId = mEditText1.getId();
                    mEditTextArea1.setSelected(true);
                    // Touch a text area, show keyboard
                    showKeyboard(mEditText1);
                } else {

                    mEditTextArea1.setSelected(false);
                }
            }
        });
        // LengthFilter runs first and caps the text at 16 characters; CustomInputFilter then
        // rejects any insertion that is not purely letters and digits.
        mEditText1.setFilters(new InputFilter[] {new InputFilter.LengthFilter(16), new CustomInputFilter()});
        // This local variable shadows the field: the field receives only the URL's source part,
        // while the full URL goes to the line dialog.
        String scheme = null;
        if (getArguments() != null) {
            scheme = getArguments().getString("key_data_charge_card_scheme");
        }
        // Launched from a scheme
        if (!TextUtils.isEmpty(scheme) && SchemeUtil.isDccUrl(scheme)) {
            // Only a non-empty URL that SchemeUtil.isDccUrl accepts triggers line selection.
            this.scheme = SchemeUtil.getSource(Uri.parse(scheme));
            // Show line selection dialog
            showLineSelectDialog(scheme);
        }
    }

    @Override
    protected boolean isToolbarVisible() {
        // Without arguments the help toolbar stays hidden; otherwise it follows the flag set by
        // newInstance.
        if (getArguments() == null) {
            return false;
        }

        return getArguments().getBoolean("key_is_show_help");
    }

    @OnClick(R.id.button_back)
    void onClickBack() {
        closeSideBar();
    }

    @OnClick(R.id.button_confirm)
    void onClickButton() {
        // The code is lowercased before it is sent, matching the lowercase display produced by
        // formatCardNumber.
        String code = mEditText1.getText().toString().toLowerCase();
        requestCardInfoWithLabel(code, scheme);
    }

    @Override
    public void onLineSelected(String hash, String scheme) {
        // Navigation is made visible again before either branch below runs.
        setNavVisible(true);

        // For a line of B or D type, the type-5 error screen is pushed, and both the preferences
        // and the scheme argument are left unchanged.
        if (getMainResponse().findLine(hash).isBorDType()) {
            // 【B or D plan】gets selected
            pushFragment(DcCardErrorFragment.newInstance(5, null, null), true);
            return;
        }

        resetScroll();
        // Saves the chosen hash and reads the stored value back. That value is recorded with the
        // line's available data as the previous line and capacity, and cached data is then
        // cleared.
        PreferenceUtil.setSelectedLineHash(getActivity(), hash);
        String selectedHash = PreferenceUtil.getSelectedLineHash(getActivity());
        PreferenceUtil.setPreviousLineAndCapacity(getActivity(), selectedHash, getMainResponse().getAvailableData(hash, false));
        clearCache();
        // Set the code given by the scheme
        String code = SchemeUtil.getAuthCode(Uri.parse(scheme));
        // The code from the URL is written only when present, so an empty code leaves any typed
        // text in place.
        if (!TextUtils.isEmpty(code)) {
            mEditText1.setText(code);
        }
        // Removes the URL from the arguments so that a later onActivityCreated, for example after
        // the view is recreated, does not ask for a line again.
        getArguments().putString("key_data_charge_card_scheme", null);
    }

    @Override
    public void onClose() {
        // Closing the line dialog without a choice returns to the home screen.
        showHome();
    }

    @OnClick(R.id.edit_1_area)
    void onClickEdit1() {
        // Show keyboard
        showKeyboard(mEditText1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_data_charge_card_input, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        FirebaseAnalyticsUtil.logEventNonInteractive("dataChargeCardCode", getActivity());
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides the keyboard through the window token of the last focused field, if that view can
        // still be found in the root view.
        View focusedView = rootView.findViewById(focusedViewId);
        if (focusedView != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onHelpRequested() {
        // Help opens a fixed support FAQ page through isTabSelected.
        isTabSelected("https://www.carrier.example/support/faq/view.k1631133755/");
    }

    /**
     * Edit box input filter
     */
    static class CustomInputFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Logs every filter call, with its source and destination ranges, under a fixed tag.
            LogUtil.debug("DataChargeCardInputFragment", "filter source:" + source.toString()
                    + ", start:" + start + ", end:" + end + ", dest:" + dest.toString() + ", dstart:" + dstart
                    + ", dend:" + dend);
            // An empty source, as from a deletion, is accepted by returning null, which keeps the
            // change as is. Any source containing a non-alphanumeric character is replaced by the
            // empty string, so a paste like "AB-12" is dropped whole rather than reduced to
            // "AB12".
            if (TextUtils.equals(source, "") || source.toString().matches("^[0-9a-zA-Z]+$")) {
                return null;
            }

            return "";
        }
    }
}

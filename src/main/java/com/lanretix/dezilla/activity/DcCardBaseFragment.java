/*
 * Base for card screens that look up a card by PIN and send the user on to the next screen.
 * requestCardInfoWithLabel sends a GetCardInfoRequest for the selected line's device. Its callback
 * pushes a confirm fragment, an error fragment or a result screen. A label, when given, is added
 * in brackets to error messages and passed to the confirm screen. For a capped card whose stored
 * balance has reached the cap in preferences, a ConfirmDialogFragment asks first, and its buttons
 * call back into the target fragment.
 */
package com.lanretix.dezilla.activity;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.NetworkUtils;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.http.base.JsoupHelper;
import com.lanretix.dezilla.http.cps.CpsErrorResponse;
import com.lanretix.dezilla.http.cps.CpsResponse;
import com.lanretix.dezilla.http.cps.GetCardInfoRequest;
import com.lanretix.dezilla.http.cps.GetCardInfoResponse;

import java.math.BigDecimal;

public abstract class DcCardBaseFragment extends BaseFragment implements ErrorFragment.Listener {

    /**
     * Carries the pending request in its arguments; yes leads to showConfirmFragment with them,
     * and no or cancel lead to onClickCancel. If the target is not a DcCardBaseFragment, the
     * buttons only dismiss.
     */
    public static class ConfirmDialogFragment extends DialogFragment {
        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            if (getTargetFragment() instanceof DcCardBaseFragment) {
                DcCardBaseFragment fragment = (DcCardBaseFragment) getTargetFragment();
                fragment.onClickCancel();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(getActivity());
            // requestFeature must run before setContentView, or the platform throws.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.setContentView(R.layout.dialog_data_charge_card_add_over);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.findViewById(R.id.button_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getTargetFragment() instanceof DcCardBaseFragment) {
                        DcCardBaseFragment fragment = (DcCardBaseFragment) getTargetFragment();
                        fragment.showConfirmFragment(getArguments());
                    }
                    dismiss();
                }
            });
            dialog.findViewById(R.id.button_no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getTargetFragment() instanceof DcCardBaseFragment) {
                        DcCardBaseFragment fragment = (DcCardBaseFragment) getTargetFragment();
                        fragment.onClickCancel();
                    }
                    dismiss();
                }
            });
            TextView messageText = (TextView) dialog.findViewById(R.id.text_data_charge_card_add_over);
            // The message shows the same cap string that showDialogIfNecessary compares the
            // balance against.
            messageText.setText(getString(R.string.data_charge_card_add_over_message,
                    PreferenceUtil.getUpdateXmlChargeCap(getActivity())));
            return dialog;
        }
    }

    private ConfirmDialogFragment mConfirmDialog;
    protected boolean mRequestInProgress = false;

    /**
     * While a request runs, swipe-back is allowed regardless of the superclass rule.
     */
    @Override
    protected boolean allowsSwipeBack() {
        if (mRequestInProgress) {
            return true;
        }
        return super.allowsSwipeBack();
    }

    protected void requestCardInfo(String pin) {
        requestCardInfoWithLabel(pin, null);
    }

    protected void requestCardInfoWithLabel(String pin, final String label) {
        // When offline, the PIN is stored under key_pin_code, the key onErrorAction reads for
        // button tag 1; the label is not stored, so that retry goes out without it.
        if (!NetworkUtils.isConnected(getActivity())) {
            Bundle args = new Bundle();
            args.putString("key_pin_code", pin);
            showResultScreen(1, 1, args, this);
            return;
        }

        setLoadingState(true);
        mRequestInProgress = true;

        String lineHash = PreferenceUtil.getSelectedLineHash(getActivity()
                .getApplicationContext());
        // Stays null when there is no main response, and is sent that way in the request.
        String deviceId = null;
        if (getMainResponse() != null) {
		deviceId = getMainResponse().getLineByHash(lineHash);
        }

        final String pinFinal = pin;
        GetCardInfoRequest request = new GetCardInfoRequest(deviceId, pinFinal);
        JsoupHelper.getInstance().sendCpsRequest(getActivity(), request, new JsoupHelper.Listener3() {
            @Override
            public void onResult(CpsResponse response) {
                // Returning here skips setLoadingState(false) and leaves mRequestInProgress set.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (response instanceof GetCardInfoResponse) {
                    GetCardInfoResponse r = (GetCardInfoResponse) response;
                    // 200 leads to the cap check and a confirm screen; 201 leads to error type 4,
                    // with the card number formatted from the PIN in the response; any other code
                    // leads to the generic result screen.
                    if (response.resultCode == 200) {
                        showDialogIfNecessary(r, response.getLink(), label);
                    } else if (response.resultCode == 201) {
                        String card = formatCardNumber(r.mPinCode);
                        String message = r.mMessage;
                        if (!TextUtils.isEmpty(label)) {
                            message += "[" + label + "]";
                        }
                        DcCardErrorFragment fragment = DcCardErrorFragment.newInstance(
                                4, message, card);
                        pushFragmentAnimated(fragment, true, false);
                    } else {
                        showResultScreen(2, 2, null,
                                DcCardBaseFragment.this);
                    }
                } else if (response instanceof CpsErrorResponse) {
                    CpsErrorResponse errorResponse = (CpsErrorResponse) response;
                    // 501 leads to error type 2, with the card number formatted from the PIN that
                    // was sent. The label is appended to errorMessageCps on the response object
                    // itself before it is shown.
                    if (response.resultCode == 501) {
                        String card = formatCardNumber(pinFinal);
                        if (!TextUtils.isEmpty(label)) {
                            errorResponse.errorMessageCps += "[" + label + "]";
                        }
                        DcCardErrorFragment fragment = DcCardErrorFragment.newInstance(
                                2,
                                errorResponse.errorMessageCps, card);
                        pushFragmentAnimated(fragment, true, false);
                    } else {
                        if (!TextUtils.isEmpty(label)) {
                            errorResponse.errorMessageCps += "[" + label + "]";
                        }
                        showCpsError(errorResponse, null, DcCardBaseFragment.this,
                                "getCardInfoErrs");
                    }
                } else {
                    showResultScreen(2, 2, null,
                            DcCardBaseFragment.this);
                }
                // Reached for every response while the activity is alive, so loading ends on each
                // branch.
                setLoadingState(false);
                mRequestInProgress = false;
            }
        });
    }

    /**
     * Default cancel action; subclasses may override it.
     */
    protected void onClickCancel() {
        showHome();
    }

    protected abstract String formatCardNumber(String cardNumber);

    /**
     * Reads the keys written by showDialogIfNecessary; key_date holds the link and key_source the
     * label, and the confirm screen gets true here but false on the direct path.
     */
    protected void showConfirmFragment(Bundle args) {
        GetCardInfoResponse r = (GetCardInfoResponse) args.getParcelable("key_response");
        String link = args.getString("key_date");
        String label = args.getString("key_source");
        DcCardConfirmFragment fragment = DcCardConfirmFragment.newInstance(r.mCard, r.mToken,
                r.mPinCode, true, link, label);
        pushFragmentAnimated(fragment, true, false);
    }

    /**
     * Example: with a cap of "1000", a balance of 1200 compares at or above the cap and opens the
     * dialog, while 999 or a null balance pushes the confirm screen directly. A dialog already
     * shown is dismissed first.
     */
    protected synchronized void showDialogIfNecessary(GetCardInfoResponse r, String link,
            String label) {
        LogUtil.debug(getClass().getSimpleName(), "showDialogIfNecessary: response=" + r);
        if (r.mCard.mChargeCap) {
            if (mConfirmDialog != null) {
                mConfirmDialog.dismiss();
            }
            // Ask for confirmation when the stored balance has reached the cap
            BigDecimal cnaaBalance = getStoredBalance();
            final String cnaaBalanceCap = PreferenceUtil.getUpdateXmlChargeCap(getActivity());
            if (cnaaBalance != null && cnaaBalance.compareTo(new BigDecimal(cnaaBalanceCap)) >= 0) {
                Bundle args = new Bundle();
                args.putParcelable("key_response", r);
                args.putString("key_date", link);
                args.putString("key_source", label);
                mConfirmDialog = new ConfirmDialogFragment();
                mConfirmDialog.setArguments(args);
                mConfirmDialog.setTargetFragment(this, 0);
                mConfirmDialog.show(getFragmentManager(), null);
                return;
            }
        }
        DcCardConfirmFragment fragment =
                DcCardConfirmFragment.newInstance(r.mCard, r.mToken, r.mPinCode, false, link, label);
        pushFragmentAnimated(fragment, true, false);
    }

    @Override
    protected int getTitleRes() {
        return R.string.data_charge_card;
    }

    /**
     * Tag 2 finishes the activity, tag 3 goes home, and tag 1 resends the lookup with the PIN from
     * the extra; other tags do nothing.
     */
    @Override
    public void onErrorAction(int action, int buttonTag, Bundle extra) {
        if (buttonTag == 2) {
            getActivity().finish();
        } else if (buttonTag == 3) {
            showHome();
        } else if (buttonTag == 1) {
            String pin = extra.getString("key_pin_code");
            requestCardInfo(pin);
        }
    }

    @Override
    protected boolean isCartVisible() {
        return true;
    }

    /**
     * Null when there is no main response; otherwise it is the total balance of the device mapped
     * to the selected line hash.
     */
    private BigDecimal getStoredBalance() {
        String lineHash =
                PreferenceUtil.getSelectedLineHash(getActivity().getApplicationContext());
        if (getMainResponse() == null) {
            return null;
        }
        String deviceID = getMainResponse().getLineByHash(lineHash);
        BigDecimal cnaaBalance = getMainResponse().getTotalBalance(deviceID);
        return cnaaBalance;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}

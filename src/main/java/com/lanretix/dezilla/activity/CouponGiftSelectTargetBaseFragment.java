/*
 * Shared behaviour for screens where a subclass picks the gift recipient. A subclass calls
 * showDetailFragment with the chosen number, name and button label. It reads the coupon, token,
 * screen id and ownership flag from the arguments, which a subclass must supply under these keys.
 * It then pushes CouponGiftFragment with this fragment as target. The result returns through
 * onCouponGiftResult, which routes to a web view, error screens or the confirmation screen.
 */
package com.lanretix.dezilla.activity;

import android.os.Bundle;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.dialog.HelpDialogFragment;
import com.lanretix.dezilla.http.cps.CpsErrorResponse;
import com.lanretix.dezilla.http.cps.CpsResponse;
import com.lanretix.dezilla.http.cps.ExecCouponGiftResponse;
import com.lanretix.dezilla.http.cps.GetGiftCouponListResponse;

/**
 * Base screen for choosing the recipient of a data coupon gift.
 */
public abstract class CouponGiftSelectTargetBaseFragment extends BaseFragment
        implements ErrorFragment.Listener, CouponGiftFragment.OnCompleteListener {
    /**
     * The number chosen in showDetailFragment, kept for building the confirmation screen after the
     * result comes back.
     */
    private CouponGiftFragment couponGiftFragment;
    private String number;
    private HelpDialogFragment helpDialog = null;

    /**
     * 番号選択後の処理です.
     */
    protected void showDetailFragment(String number, String name, String btnLabel) {
        LogUtil.log("CouponGiftSelectTargetBaseFragment", "showDetailFragment: number=" + number + ", name=" + name);

        // These keys differ from those in CouponGiftSelectFamilyFragment, so subclasses must store
        // their arguments under these exact names.
        GetGiftCouponListResponse.Coupon mCoupon =
                getArguments().getParcelable("extra_coupon_data");
        String token = getArguments().getString("extra_token");
        this.number = number;
        int screenId = getArguments().getInt("screenId");
        // name is passed on along with the number and the token, and btnLabel is used as the
        // subclass gives it.
        couponGiftFragment = CouponGiftFragment.newInstanceWithToken(mCoupon, number, name, token, screenId, getArguments().getBoolean("isMyCoupon"), btnLabel);
        couponGiftFragment.setTargetFragment(CouponGiftSelectTargetBaseFragment.this, 0);
        // The tag "gift_select_target" marks the pushed gift fragment in the back stack.
        pushFragmentWithTag(couponGiftFragment, true, false, "gift_select_target");
    }

    @Override
    protected void onPrepare() {
        helpDialog = HelpDialogFragment.newInstance(getTitleRes(), R.string.help_data_gift_coupon_target);
        helpDialog.show(getFragmentManager(), null);
    }

    @Override
    public void onSecondaryInit() {
        // Close help dialog
        if(helpDialog!=null){
            helpDialog.dismissAllowingStateLoss();
        }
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
    public void onCouponGiftResult(CpsResponse response, String number, boolean isMyCoupon, String lineName) {
        LogUtil.log("CouponGiftSelectTargetBaseFragment", "onCompleteListener: response=" + response);

        // Count 302 opens a web view. The failure callback unlocks the drawer and shows the option
        // screen without popping to main; the success callback pops to main first.
        if(response!=null && response.getCount()==302){
            ((MainActivity) getActivity()).openWebViewWithData(response.getSubject2(), new WebViewFragment.WebViewCouponGiftListener() {
                @Override
                public void onCouponGiftFailed() {
                    if(getActivity()!=null && !getActivity().isFinishing()) {
                        setDrawerLocked(false);
                        showOptionScreen(5, 3, null, CouponGiftSelectTargetBaseFragment.this, getString(R.string.error_title_coupon_gift), null, false);
                    }
                }

                @Override
                public void onCouponGiftSucceeded() {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        GetGiftCouponListResponse.Coupon mCoupon = getArguments().getParcelable("extra_coupon_data");
                        ((MainActivity) getActivity()).popToMain();
                        ((MainActivity) getActivity()).showFragmentNoAnim(CouponConfirmGiftFragment.newInstance(mCoupon, CouponGiftSelectTargetBaseFragment.this.number, number, lineName, isMyCoupon), true, false);
                    }
                }
            });
            return;
        }
        // Result codes 603 and 604 are cast to CpsErrorResponse to show its message in an
        // ErrorFragment that targets this fragment.
        if (response != null
                && (response.resultCode == 603 || response.resultCode == 604)) {
            ErrorFragment f = ErrorFragment.newMessageInstance(
                    8
                    , 3
                    , new Bundle()
                    , ""
                    , ((CpsErrorResponse) response).errorMessageCps
                    , false);
            f.setTargetFragment(CouponGiftSelectTargetBaseFragment.this, 0);
            ((MainActivity) getActivity()).showFragmentNoAnim(f, true, false);
            FirebaseAnalyticsUtil.logEventNonInteractive("dataPresentGiftError", getActivity());
            return;
        }

        // The remaining error responses use the common CPS error dialog; a gift response goes
        // straight to confirmation with the stored number.
        if (response != null && response instanceof CpsErrorResponse) {
            showCpsError((CpsErrorResponse) response, null, this, "execCouponGiftErrs");
        }
        else if (response != null && response instanceof ExecCouponGiftResponse) {
            GetGiftCouponListResponse.Coupon mCoupon = getArguments().getParcelable("extra_coupon_data");
            ((MainActivity) getActivity()).showFragmentNoAnim(CouponConfirmGiftFragment.newInstance(mCoupon, this.number, number, lineName, isMyCoupon), true, false);
        }         else {
            // Null or unexpected response types fall through to the generic result screen.
            showResultScreen(2, 2, null, this);
        }
    }
}

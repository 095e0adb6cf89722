/*
 * Holds the context of one coupon charge started from the info screen and reacts to the
 * getCouponList reply. A successful reply yields a token, which is combined with the selected
 * line's number and the coupon id into an ExecCouponChargeRequest. The two charge listeners later
 * read this object's fields to mark the right coupon used.
 */
package com.lanretix.dezilla.activity;

import android.text.TextUtils;

import com.lanretix.datacharge.kpp.KPPDto;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.http.base.JsoupHelper;
import com.lanretix.dezilla.http.cps.CpsErrorResponse;
import com.lanretix.dezilla.http.cps.CpsResponse;
import com.lanretix.dezilla.http.cps.ExecCouponChargeRequest;
import com.lanretix.dezilla.http.cps.GetCouponListResponse;

/**
 * Callback for getCouponList, the first step of a coupon charge. On success it sends
 * execCouponCharge with the returned token, and InfoCouponChargeListener handles the reply.
 */
class InfoCouponListListener implements JsoupHelper.Listener3 {
    final InfoFragment fragment;
    /**
     * Coupon id sent with the charge request.
     */
    final String couponId;
    final KPPDto dto;
    /**
     * pushId and infoId identify the notice whose coupon is charged; both are later passed to
     * KPPDao.markCouponUsedByPush and to the list adapter.
     */
    final String pushId;
    final String infoId;

    InfoCouponListListener(InfoFragment fragment, String couponId, KPPDto dto, String pushId, String infoId) {
        this.fragment = fragment;
        this.couponId = couponId;
        this.dto = dto;
        this.pushId = pushId;
        this.infoId = infoId;
    }

    @Override
    public void onResult(CpsResponse response) {
        String defaultNumber = null;
        // Loading state is turned off before the result is checked, also on the success path where
        // a second request goes out.
        this.fragment.setLoadingState(false);
        if (response != null && response instanceof GetCouponListResponse && response.isSuccess()) {
            String token = ((GetCouponListResponse) response).token;
            // The selected line's hash is looked up in the fragment's main response; with no main
            // response the number stays null and the request is still sent.
            String lineHash = PreferenceUtil.getSelectedLineHash(this.fragment.getActivity());
            String number = defaultNumber;
            if (this.fragment.getMainResponse() != null) {
                number = this.fragment.getMainResponse().getLineByHash(lineHash);
            }
            // Hyphens are stripped only from a non-empty number, so 12-34-56 becomes 123456; null
            // or empty values pass through unchanged.
            if (!TextUtils.isEmpty(number)) {
                number = number.replace("-", "");
            }
            ExecCouponChargeRequest request = new ExecCouponChargeRequest(token, number, this.couponId);
            JsoupHelper.getInstance().sendCpsRequest(this.fragment.getActivity(), request, new InfoCouponChargeListener(this));
        } else if (response instanceof CpsErrorResponse) {
            this.fragment.showCpsError((CpsErrorResponse) response, null, this.fragment, "getCouponListErrs");
        } else {
            this.fragment.showResultScreen(2, 2, null, this.fragment);
        }
    }
}

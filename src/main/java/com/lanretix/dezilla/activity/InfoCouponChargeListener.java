/*
 * Handles the reply to the execCouponCharge request that InfoCouponListListener sends, and reaches
 * the fragment, coupon data and push ids through that outer listener. A reply whose getCount() is
 * 302 opens a web view, and InfoCouponChargeWebListener finishes the charge from its outcome. An
 * ExecCouponChargeResponse shows the confirm screen at once and marks the coupon used. Error
 * replies and any other reply go to the fragment's error or result screens.
 */
package com.lanretix.dezilla.activity;

import com.lanretix.datacharge.kpp.KPPDao;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.http.base.JsoupHelper;
import com.lanretix.dezilla.http.cps.CpsErrorResponse;
import com.lanretix.dezilla.http.cps.CpsResponse;
import com.lanretix.dezilla.http.cps.ExecCouponChargeResponse;

// execCouponCharge レスポンス
class InfoCouponChargeListener implements JsoupHelper.Listener3 {
    /**
     * Supplies the fragment, dto, pushId and infoId for this charge; InfoCouponChargeWebListener
     * reads the same data through its own outer field.
     */
    final InfoCouponListListener outer;

    InfoCouponChargeListener(InfoCouponListListener outer) {
        this.outer = outer;
    }

    @Override
    public void onResult(CpsResponse response) {
        LogUtil.debug("InfoFragment", "onResponse: response=" + response);
        // Reset before the activity check, so the flag is cleared even when the reply arrives
        // while the activity is finishing.
        this.outer.fragment.requesting = false;
        // A reply that arrives after the activity is gone or finishing stops here, so no screen
        // change or database write happens.
        if (this.outer.fragment.getActivity() != null && !this.outer.fragment.getActivity().isFinishing()) {
            String link;
            // A null response gives a null link, which is still passed on to the confirm screen or
            // the web listener.
            if (response != null) {
                link = response.getLink();
            } else {
                link = null;
            }

            this.outer.fragment.setLoadingState(false);
            // The 302 check comes first, so a reply with that count goes to the web view even if
            // it is an ExecCouponChargeResponse; getSubject2() supplies the data loaded there.
            if (response != null  && response.getCount() == 302) {
                ((MainActivity) this.outer.fragment.getActivity()).openWebViewWithData(response.getSubject2(), new InfoCouponChargeWebListener(this, link));
            } else if (response instanceof ExecCouponChargeResponse) {
                CouponConfirmChargeFragment chargeFragment;
                // isMaOrReward picks which coupon object of the dto backs the confirm screen, and
                // the same flag is passed to the database mark below.
                if (this.outer.dto.isMaOrReward()) {
                    chargeFragment = CouponConfirmChargeFragment.newInstanceFromCouponInfo(this.outer.dto.getCouponInfo(), link);
                } else {
                    chargeFragment = CouponConfirmChargeFragment.newInstanceFromCouponInfo(this.outer.dto.getCouponGiftInfo(), link);
                }

                this.outer.fragment.pushFragmentAnimated(chargeFragment, true, false);
                // The coupon is marked used in storage first and then in the list adapter, so the
                // visible row matches without a reload; the adapter step is skipped when the list
                // view is unbound.
                KPPDao dao = KPPDao.getInstance(this.outer.fragment.getActivity().getApplicationContext());
                InfoCouponListListener request = this.outer;
                dao.markCouponUsedByPush(request.pushId, request.infoId, request.dto.isMaOrReward());
                if (this.outer.fragment.mListView != null) {
                    ((InfoFragment.KPPDtoAdapter) this.outer.fragment.mListView.getAdapter()).markUsedFlag(request.pushId, request.infoId);
                }
            } else if (response instanceof CpsErrorResponse) {
                // Error replies are shown with the execCouponChargeErrs tag.
                this.outer.fragment.showCpsError((CpsErrorResponse) response, null, this.outer.fragment, "execCouponChargeErrs");
            } else {
                // Any other reply, null included, falls through to the generic result screen.
                this.outer.fragment.showResultScreen(2, 2, null, this.outer.fragment);
            }

        }
    }
}

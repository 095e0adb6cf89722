/*
 * Receives the outcome of the web-view coupon charge that InfoCouponChargeListener opens, and
 * reaches the fragment and dto through two levels of outer listeners. On success it returns to the
 * main screen and then follows the same steps as a direct charge. On failure it shows an option
 * screen and logs an analytics event.
 */
package com.lanretix.dezilla.activity;

import com.lanretix.datacharge.R;
import com.lanretix.datacharge.kpp.KPPDao;
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil;

class InfoCouponChargeWebListener implements WebViewFragment.WebViewCouponChargeListener {
    final InfoCouponChargeListener outer;
    /**
     * Link taken from the charge reply; it may be null and is handed unchanged to the confirm
     * screen.
     */
    final  String link;

    InfoCouponChargeWebListener(InfoCouponChargeListener outer, String link) {
        this.outer = outer;
        this.link = link;
    }

    @Override
    public void onCouponChargeSucceeded() {
        ((MainActivity) this.outer.outer.fragment.getActivity()).popToMain();
        CouponConfirmChargeFragment chargeFragment;
        // isMaOrReward selects the coupon info or the gift info, the same choice the direct path
        // makes.
        if (this.outer.outer.dto.isMaOrReward()) {
            chargeFragment = CouponConfirmChargeFragment.newInstanceFromCouponInfo(this.outer.outer.dto.getCouponInfo(), this.link);
        } else {
            chargeFragment = CouponConfirmChargeFragment.newInstanceFromCouponInfo(this.outer.outer.dto.getCouponGiftInfo(), this.link);
        }

        this.outer.outer.fragment.pushFragmentAnimated(chargeFragment, true, false);
        // Same marking as the direct path: storage first, then the adapter row if the list view is
        // still bound.
        KPPDao dao = KPPDao.getInstance(this.outer.outer.fragment.getActivity().getApplicationContext());
        InfoCouponListListener request = this.outer.outer;
        dao.markCouponUsedByPush(request.pushId, request.infoId, request.dto.isMaOrReward());
        if (this.outer.outer.fragment.mListView != null) {
            ((InfoFragment.KPPDtoAdapter) this.outer.outer.fragment.mListView.getAdapter()).markUsedFlag(request.pushId, request.infoId);
        }

    }

    @Override
    public void onCouponChargeFailed() {
        InfoFragment fragment = this.outer.outer.fragment;
        // Shows the coupon-charge error title through the fragment's option screen, then records a
        // non-interactive analytics event on the application context.
        fragment.showOptionScreen(5, 3, null, fragment, fragment.getString(R.string.error_title_coupon_charge), null, true);
        FirebaseAnalyticsUtil.logEventNonInteractive("dataPresentChargeError", this.outer.outer.fragment.getActivity().getApplicationContext());
    }
}

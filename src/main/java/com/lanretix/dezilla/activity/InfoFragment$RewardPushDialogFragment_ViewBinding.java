/*
 * Looks up three views of InfoFragment.RewardPushDialogFragment by id, stores them in its fields,
 * and clears them again in unbind; no listeners are attached.
 */
package com.lanretix.dezilla.activity;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class InfoFragment$RewardPushDialogFragment_ViewBinding implements Unbinder {
    private InfoFragment.RewardPushDialogFragment target;

    @UiThread
    public InfoFragment$RewardPushDialogFragment_ViewBinding(InfoFragment.RewardPushDialogFragment target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent from source, and the message names the field.
        target.mDialogContent = Utils.findRequiredView(source, R.id.dialog_content, "field 'mDialogContent'");
        target.mScrollBody = Utils.findRequiredView(source, R.id.scroll_body, "field 'mScrollBody'");
        target.mCouponLayout = Utils.findRequiredView(source, R.id.info_coupon_layout, "field 'mCouponLayout'");
    }

    @Override
    public void unbind() {
        InfoFragment.RewardPushDialogFragment target = this.target;
        // Guards against a second unbind, since the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields stops the fragment from holding views after its layout is gone.
        target.mDialogContent = null;
        target.mScrollBody = null;
        target.mCouponLayout = null;
    }
}

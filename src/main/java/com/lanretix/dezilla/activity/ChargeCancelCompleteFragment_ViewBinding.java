/*
 * Looks up the four TextViews of ChargeCancelCompleteFragment by resource id, stores them in its
 * fields, and clears those fields again on unbind. ButterKnife.bind in that fragment creates this
 * class and returns it as the Unbinder.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class ChargeCancelCompleteFragment_ViewBinding implements Unbinder {
    private ChargeCancelCompleteFragment target;

    @UiThread
    public ChargeCancelCompleteFragment_ViewBinding(ChargeCancelCompleteFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException naming the quoted field when the id
        // is absent from the layout or the view is not a TextView.
        target.mCapacityText = Utils.findRequiredViewAsType(source, R.id.charge_cancel_complete_capacity_text, "field 'mCapacityText'", TextView.class);
        target.mPriceText = Utils.findRequiredViewAsType(source, R.id.charge_cancel_complete_price_text, "field 'mPriceText'", TextView.class);
        target.mCountText = Utils.findRequiredViewAsType(source, R.id.charge_cancel_complete_count_text, "field 'mCountText'", TextView.class);
        target.mToTopText = Utils.findRequiredViewAsType(source, R.id.charge_cancel_complete_to_top_text, "field 'mToTopText'", TextView.class);
    }

    @Override
    public void unbind() {
        ChargeCancelCompleteFragment target = this.target;
        // A second unbind throws, because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCapacityText = null;
        target.mPriceText = null;
        target.mCountText = null;
        target.mToTopText = null;
    }
}

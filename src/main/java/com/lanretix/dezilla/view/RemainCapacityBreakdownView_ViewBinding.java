/*
 * Connects RemainCapacityBreakdownView's annotated fields and click handler to its child views,
 * and undoes that in unbind. ButterKnife.bind(target) finds this class by its _ViewBinding name
 * suffix, so each bindData call creates one. The constructor looks up each id with ButterKnife's
 * required lookups, which fail with the quoted field or method name if a view is missing or has
 * the wrong type. The month button's click goes through a DebouncingOnClickListener, which drops
 * repeated clicks that arrive too quickly, before reaching onMonthCapacityButton.
 */
package com.lanretix.dezilla.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class RemainCapacityBreakdownView_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; its nullness is how a second unbind is detected.
     */
    private RemainCapacityBreakdownView target;

    /**
     * Kept only so unbind can detach the click listener.
     */
    private View monthCapacityButton;

    @UiThread
    public RemainCapacityBreakdownView_ViewBinding(final RemainCapacityBreakdownView target, View source) {
        this.target = target;

        // Lookups with a class argument also check the view's type; mTotalMessageSub and
        // mAddDataResurrectLayout are plain Views and skip that check.
        target.mMonthCapacityLayout = Utils.findRequiredViewAsType(source, R.id.button_month_capacity_layout, "field 'mMonthCapacityLayout'", FrameLayout.class);
        target.mLayoutRemainCapacity = Utils.findRequiredViewAsType(source, R.id.layout_remain_capacity, "field 'mLayoutRemainCapacity'", LinearLayout.class);
        target.mLayoutStepInfo = Utils.findRequiredViewAsType(source, R.id.layout_step_description, "field 'mLayoutStepInfo'", LinearLayout.class);
        target.mStepDescriptionText = Utils.findRequiredViewAsType(source, R.id.text_step_description, "field 'mStepDescriptionText'", TextView.class);
        target.mStepTableImage = Utils.findRequiredViewAsType(source, R.id.image_step_table, "field 'mStepTableImage'", ImageView.class);
        target.mMessage = Utils.findRequiredViewAsType(source, R.id.message_text, "field 'mMessage'", TextView.class);
        target.mCarryForwardMessage = Utils.findRequiredViewAsType(source, R.id.carry_forward_message_text, "field 'mCarryForwardMessage'", TextView.class);
        target.mTotalMessage = Utils.findRequiredViewAsType(source, R.id.total_message_text, "field 'mTotalMessage'", TextView.class);
        target.mTotalMessageSub = Utils.findRequiredView(source, R.id.total_message_sub_text, "field 'mTotalMessageSub'");
        target.mAddDataResurrectLayout = Utils.findRequiredView(source, R.id.add_data_resurrect_message_layout, "field 'mAddDataResurrectLayout'");
        target.mAddDataResurrectText = Utils.findRequiredViewAsType(source, R.id.add_data_resurrect_message_text, "field 'mAddDataResurrectText'", TextView.class);
        target.mRemainCapacityData = Utils.findRequiredViewAsType(source, R.id.remain_capacity_data, "field 'mRemainCapacityData'", TextView.class);
        target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.text_remain_capacity_title, "field 'mTitleTextView'", TextView.class);

        View view = Utils.findRequiredView(source, R.id.button_month_capacity, "method 'onMonthCapacityButton'");
        monthCapacityButton = view;
        // The anonymous listener holds target, so the view keeps calling into it until unbind
        // clears the listener.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onMonthCapacityButton();
            }
        });
    }

    @Override
    public void unbind() {
        RemainCapacityBreakdownView target = this.target;
        // unbind may run only once; a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mMonthCapacityLayout = null;
        target.mLayoutRemainCapacity = null;
        target.mLayoutStepInfo = null;
        target.mStepDescriptionText = null;
        target.mStepTableImage = null;
        target.mMessage = null;

        target.mCarryForwardMessage = null;
        target.mTotalMessage = null;
        target.mTotalMessageSub = null;
        target.mAddDataResurrectLayout = null;
        target.mAddDataResurrectText = null;
        target.mRemainCapacityData = null;
        target.mTitleTextView = null;

        // Removing the listener stops clicks from reaching the released target.
        monthCapacityButton.setOnClickListener(null);
        monthCapacityButton = null;
    }
}

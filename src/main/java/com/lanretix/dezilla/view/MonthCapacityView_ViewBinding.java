/*
 * Binds a MonthCapacityView to its title, unlimited block, total capacity, breakdown list,
 * breakdown title and attention view by id, each one required, and nulls those six fields on
 * unbind. bindResponse calls ButterKnife.bind, which reaches this constructor.
 */
package com.lanretix.dezilla.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class MonthCapacityView_ViewBinding implements Unbinder {
  private MonthCapacityView target;

  @UiThread
  public MonthCapacityView_ViewBinding(MonthCapacityView target, View source) {
    this.target = target;

    target.mTitleText = Utils.findRequiredViewAsType(source, R.id.text_view_month_capacity_title, "field 'mTitleText'", TextView.class);
    target.mUnlimitedInfo = Utils.findRequiredViewAsType(source, R.id.layout_unlimited_info, "field 'mUnlimitedInfo'", LinearLayout.class);
    // The total_capacity id must point to a FontFitCapacityView in the layout, or the typed lookup
    // throws.
    target.mTotalCapacity = Utils.findRequiredViewAsType(source, R.id.total_capacity, "field 'mTotalCapacity'", FontFitCapacityView.class);
    target.mMonthCapacityInfoList = Utils.findRequiredViewAsType(source, R.id.month_capacity_info_list, "field 'mMonthCapacityInfoList'", LinearLayout.class);
    target.mBreakDownTitle = Utils.findRequiredViewAsType(source, R.id.text_title_break_down, "field 'mBreakDownTitle'", TextView.class);
    // Fetched as a plain View, so the attention element can be any view type.
    target.mTextView = Utils.findRequiredView(source, R.id.text_attention, "field 'mTextView'");
  }

  @Override
  public void unbind() {
    MonthCapacityView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw rather than run again.
    this.target = null;

    target.mTitleText = null;
    target.mUnlimitedInfo = null;
    target.mTotalCapacity = null;
    target.mMonthCapacityInfoList = null;
    target.mBreakDownTitle = null;
    target.mTextView = null;
  }
}

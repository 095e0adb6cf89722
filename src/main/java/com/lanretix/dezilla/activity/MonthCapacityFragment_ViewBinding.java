/*
 * Stores the views of a MonthCapacityFragment, found under a root view, in the fragment's fields,
 * and sends clicks on the back button to its onClickBack. The constructor fills the fields, and
 * unbind clears them and removes the click listener. Unbind can succeed only once per binding.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class MonthCapacityFragment_ViewBinding implements Unbinder {
  private MonthCapacityFragment target;

  /**
   * Kept in this binding rather than read back from the fragment, so unbind can still reach the
   * button after the fragment's fields are nulled.
   */
  private View viewButtonBack;

  @UiThread
  public MonthCapacityFragment_ViewBinding(final MonthCapacityFragment target, View source) {
    this.target = target;

    View view;
    target.mContentLayout = Utils.findRequiredViewAsType(source, R.id.layout_unlimited_info_content, "field 'mContentLayout'", LinearLayout.class);
    target.mTitleText = Utils.findRequiredViewAsType(source, R.id.text_month_capacity_title, "field 'mTitleText'", TextView.class);
    target.mArrowIcon = Utils.findRequiredViewAsType(source, R.id.arrow, "field 'mArrowIcon'", ImageView.class);
    // One view fills mArrowButton and also takes the click listener. If it is missing, the lookup
    // throws with a message naming both uses.
    view = Utils.findRequiredView(source, R.id.button_back, "field 'mArrowButton' and method 'onClickBack'");
    target.mArrowButton = view;
    viewButtonBack = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap calls onClickBack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBack();
      }
    });
  }

  @Override
  public void unbind() {
    MonthCapacityFragment target = this.target;
    // A null target means unbind already ran. A second call fails here instead of touching views
    // that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContentLayout = null;
    target.mTitleText = null;
    target.mArrowIcon = null;
    target.mArrowButton = null;

    viewButtonBack.setOnClickListener(null);
    viewButtonBack = null;
  }
}

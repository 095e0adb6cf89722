/*
 * Connects DcCardCompleteFragment to its inflated layout. The constructor looks up the detail list
 * and two text views by id, assigns them to the fragment's fields and routes clicks on the home
 * button to the fragment's onClick. unbind reverses this by nulling the fields and removing the
 * listener; it clears target first, so a second call throws IllegalStateException.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class DcCardCompleteFragment_ViewBinding implements Unbinder {
  private DcCardCompleteFragment target;

  private View viewButtonHome;

  @UiThread
  public DcCardCompleteFragment_ViewBinding(final DcCardCompleteFragment target, View source) {
    this.target = target;

    View view;
    target.mDetailList = Utils.findRequiredViewAsType(source, R.id.detail_list, "field 'mDetailList'", LinearLayout.class);
    target.mTextUpdateOnlyPeriod = Utils.findRequiredViewAsType(source, R.id.text_update_only_period, "field 'mTextUpdateOnlyPeriod'", TextView.class);
    target.mAddDataResurrectionText = Utils.findRequiredViewAsType(source, R.id.add_data_resurrection_text, "field 'mAddDataResurrectionText'", TextView.class);
    // findRequiredView throws when the id is absent, so the layout must contain a home button.
    view = Utils.findRequiredView(source, R.id.button_home, "method 'onClick'");
    viewButtonHome = view;
    // The debouncing listener drops a second click that arrives in quick succession, so one fast
    // double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    DcCardCompleteFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDetailList = null;
    target.mTextUpdateOnlyPeriod = null;
    target.mAddDataResurrectionText = null;

    viewButtonHome.setOnClickListener(null);
    viewButtonHome = null;
  }
}

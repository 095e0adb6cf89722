/*
 * Binds CouponListFragment's views: the constructor assigns two list views, the left and right
 * buttons and the no-data view onto the fragment, and wires three buttons' clicks to its handlers.
 * The left and right buttons are both fields and click targets, so each is found once, cast to
 * TextView for the field and kept for its listener; the history button is kept only for its
 * listener. unbind runs once, nulls every field and detaches all three listeners, and a second
 * call throws IllegalStateException.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class CouponListFragment_ViewBinding implements Unbinder {
  private CouponListFragment target;

  private View buttonLeft;

  private View buttonRight;

  private View buttonHistory;

  @UiThread
  public CouponListFragment_ViewBinding(final CouponListFragment target, View source) {
    this.target = target;

    target.mCouponListView = Utils.findRequiredViewAsType(source, R.id.coupon_list, "field 'mCouponListView'", ListView.class);
    target.mPresentListView = Utils.findRequiredViewAsType(source, R.id.coupon_present_list, "field 'mPresentListView'", ListView.class);
    // Found once as a plain View so the same reference serves both the typed field and the click
    // listener.
    View view = Utils.findRequiredView( source, R.id.button_left, "field 'mButtonLeft' and method 'onClickLeftButton'");
    // castView throws with a message naming the field if the view is not a TextView.
    target.mButtonLeft = Utils.castView(view, R.id.button_left, "field 'mButtonLeft'", TextView.class);
    buttonLeft = view;
    buttonLeft.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLeftButton();
      }
    });
    // The view variable is reused for the right button, following the same find, cast and listen
    // steps.
    view = Utils.findRequiredView( source, R.id.button_right, "field 'mButtonRight' and method 'onClickRightButton'");
    target.mButtonRight = Utils.castView(view, R.id.button_right, "field 'mButtonRight'", TextView.class);
    buttonRight = view;
    buttonRight.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRightButton();
      }
    });
    target.mNoDataLayout = Utils.findRequiredViewAsType(source, R.id.coupon_no_data_layout, "field 'mNoDataLayout'", TextView.class);
    // The history button has no field on the fragment; only its listener needs the reference.
    buttonHistory =Utils.findRequiredView( source, R.id.button_history, "method 'onClickHistoryButton'");
    buttonHistory.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickHistoryButton();
      }
    });
  }

  @Override
  public void unbind() {
    CouponListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind throw at the check above.
    this.target = null;

    target.mCouponListView = null;
    target.mPresentListView = null;
    target.mButtonLeft = null;
    target.mButtonRight = null;
    target.mNoDataLayout = null;

    // Each listener is removed so the buttons stop holding a reference to the fragment.
    buttonLeft.setOnClickListener(null);
    buttonLeft = null;
    buttonRight.setOnClickListener(null);
    buttonRight = null;
    buttonHistory.setOnClickListener(null);
    buttonHistory = null;
  }
}

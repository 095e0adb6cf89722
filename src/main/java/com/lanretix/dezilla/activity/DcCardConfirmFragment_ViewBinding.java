/*
 * Connects DcCardConfirmFragment to its inflated layout. The constructor looks up the detail list
 * and the linked description view by id and assigns them to the fragment's fields. It routes the
 * confirm button to onClick and the back button to onClickBack through debouncing listeners.
 * unbind nulls the fields and removes both listeners; it clears target first, so a second call
 * throws IllegalStateException. The layout must contain all four ids, since each lookup is a
 * required one that throws when the view is absent.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.view.LinkedTextView;

public class DcCardConfirmFragment_ViewBinding implements Unbinder {
  private DcCardConfirmFragment target;

  private View viewButtonConfirm;

  private View viewButtonBack;

  @UiThread
  public DcCardConfirmFragment_ViewBinding(final DcCardConfirmFragment target, View source) {
    this.target = target;

    View view;
    target.mDetailList = Utils.findRequiredViewAsType(source, R.id.detail_list, "field 'mDetailList'", LinearLayout.class);
    target.mDescTextView = Utils.findRequiredViewAsType(source, R.id.text_view_discription, "field 'mDescTextView'", LinkedTextView.class);
    view = Utils.findRequiredView(source, R.id.button_confirm, "method 'onClick'");
    viewButtonConfirm = view;
    // Debouncing drops a rapid second tap, so one quick double tap starts executeCharge only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_back, "method 'onClickBack'");
    viewButtonBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBack();
      }
    });
  }

  @Override
  public void unbind() {
    DcCardConfirmFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDetailList = null;
    target.mDescTextView = null;

    viewButtonConfirm.setOnClickListener(null);
    viewButtonConfirm = null;
    viewButtonBack.setOnClickListener(null);
    viewButtonBack = null;
  }
}

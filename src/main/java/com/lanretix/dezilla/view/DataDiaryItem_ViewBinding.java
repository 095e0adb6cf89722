/*
 * Connects a DataDiaryItem to the views inside its inflated layout. The constructor looks up four
 * text views and the detail layout by id and stores them in the item's fields. Clicks on the
 * item's root id go to onClickItem. unbind reverses this by clearing those fields and the click
 * listener, and it may run only once.
 */
package com.lanretix.dezilla.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class DataDiaryItem_ViewBinding implements Unbinder {
  private DataDiaryItem target;

  private View dataDiaryItemView;

  @UiThread
  public DataDiaryItem_ViewBinding(final DataDiaryItem target, View source) {
    this.target = target;

    View view;
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.type = Utils.findRequiredViewAsType(source, R.id.type, "field 'type'", TextView.class);
    target.giftSenderReceiver = Utils.findRequiredViewAsType(source, R.id.gift_sender_receiver, "field 'giftSenderReceiver'", TextView.class);
    target.capacity = Utils.findRequiredViewAsType(source, R.id.capacity, "field 'capacity'", TextView.class);
    target.linearLayout = Utils.findRequiredViewAsType(source, R.id.detail_information, "field 'linearLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.data_diary_item, "method 'onClickItem'");
    dataDiaryItemView = view;
    // The debouncing listener drops a repeat click that arrives before the previous one has been
    // handled, so one fast double tap does not run onClickItem twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickItem();
      }
    });
  }

  @Override
  public void unbind() {
    DataDiaryItem target = this.target;
    // Clearing target first makes a second unbind fail fast instead of nulling fields on an item
    // that is already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.date = null;
    target.type = null;
    target.giftSenderReceiver = null;
    target.capacity = null;
    target.linearLayout = null;

    dataDiaryItemView.setOnClickListener(null);
    dataDiaryItemView = null;
  }
}

/*
 * Binds a MonthCapacityView.MonthCapacityItem to its title, capacity and detail list views by id,
 * and sends clicks on the item's root id to onClickItem. unbind clears those fields and the
 * listener.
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

public class MonthCapacityView$MonthCapacityItem_ViewBinding implements Unbinder {
  private MonthCapacityView.MonthCapacityItem target;

  private View monthCapacityItemView;

  @UiThread
  public MonthCapacityView$MonthCapacityItem_ViewBinding(final MonthCapacityView.MonthCapacityItem target,
      View source) {
    this.target = target;

    View view;
    target.titleView = Utils.findRequiredViewAsType(source, R.id.info_title, "field 'titleView'", TextView.class);
    // The typed lookup requires a FontFitCapacityView at the capacity id, or binding throws.
    target.capacityView = Utils.findRequiredViewAsType(source, R.id.capacity, "field 'capacityView'", FontFitCapacityView.class);
    target.mDetailInfoList = Utils.findRequiredViewAsType(source, R.id.detail_information, "field 'mDetailInfoList'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.month_capacity_item, "method 'onClickItem'");
    monthCapacityItemView = view;
    // Debounced so one fast double tap cannot open and close the details in a single gesture.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickItem();
      }
    });
  }

  @Override
  public void unbind() {
    MonthCapacityView.MonthCapacityItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a repeated unbind throw.
    this.target = null;

    target.titleView = null;
    target.capacityView = null;
    target.mDetailInfoList = null;

    monthCapacityItemView.setOnClickListener(null);
    monthCapacityItemView = null;
  }
}

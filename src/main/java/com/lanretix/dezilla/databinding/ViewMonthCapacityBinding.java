/*
 * Holds typed, non-null references to six views of the view_month_capacity layout, whose root is a
 * MonthCapacityView. The six are two linear layouts, three text views and a FontFitCapacityView.
 * inflate builds the layout and delegates to bind, which resolves the six children in field order
 * and returns a binding only when all are present. Once built, the binding holds only final
 * references and adds no behaviour of its own.
 */
package com.lanretix.dezilla.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.view.FontFitCapacityView;
import com.lanretix.dezilla.view.MonthCapacityView;

public final class ViewMonthCapacityBinding implements ViewBinding {
  @NonNull
  private final MonthCapacityView rootView;

  @NonNull
  public final LinearLayout layoutUnlimitedInfo;

  @NonNull
  public final LinearLayout monthCapacityInfoList;

  @NonNull
  public final TextView textAttention;

  @NonNull
  public final TextView textTitleBreakDown;

  @NonNull
  public final TextView textViewMonthCapacityTitle;

  @NonNull
  public final FontFitCapacityView totalCapacity;

  /**
   * Private, so a binding is only ever created by bind once every child was found.
   */
  private ViewMonthCapacityBinding(@NonNull MonthCapacityView rootView,
      @NonNull LinearLayout layoutUnlimitedInfo, @NonNull LinearLayout monthCapacityInfoList,
      @NonNull TextView textAttention, @NonNull TextView textTitleBreakDown,
      @NonNull TextView textViewMonthCapacityTitle, @NonNull FontFitCapacityView totalCapacity) {
    this.rootView = rootView;
    this.layoutUnlimitedInfo = layoutUnlimitedInfo;
    this.monthCapacityInfoList = monthCapacityInfoList;
    this.textAttention = textAttention;
    this.textTitleBreakDown = textTitleBreakDown;
    this.textViewMonthCapacityTitle = textViewMonthCapacityTitle;
    this.totalCapacity = totalCapacity;
  }

  @Override
  @NonNull
  public MonthCapacityView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMonthCapacityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {

    // Passing parent with attach false gets layout params from the parent while still returning
    // the MonthCapacityView root that bind needs.
    View view = inflater.inflate(R.layout.view_month_capacity, parent, false);
    // Attaching afterwards with addView requires a non-null parent whenever attachToParent is
    // true.
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static ViewMonthCapacityBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so a break leaves id pointing at the failed one; if
    // layout_unlimited_info and month_capacity_info_list are found but text_attention is not, the
    // message names text_attention.
    missingId:
    {
      id = R.id.layout_unlimited_info;
      LinearLayout layoutUnlimitedInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutUnlimitedInfo == null) {
        break missingId;
      }

      id = R.id.month_capacity_info_list;
      LinearLayout monthCapacityInfoList = ViewBindings.findChildViewById(rootView, id);
      if (monthCapacityInfoList == null) {
        break missingId;
      }

      id = R.id.text_attention;
      TextView textAttention = ViewBindings.findChildViewById(rootView, id);
      if (textAttention == null) {
        break missingId;
      }

      id = R.id.text_title_break_down;
      TextView textTitleBreakDown = ViewBindings.findChildViewById(rootView, id);
      if (textTitleBreakDown == null) {
        break missingId;
      }

      id = R.id.text_view_month_capacity_title;
      TextView textViewMonthCapacityTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewMonthCapacityTitle == null) {
        break missingId;
      }

      id = R.id.total_capacity;
      // The assignment casts the found view to FontFitCapacityView, so a view with this id of
      // another class raises ClassCastException rather than the missing-view error.
      FontFitCapacityView totalCapacity = ViewBindings.findChildViewById(rootView, id);
      if (totalCapacity == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed; the cast requires the root to be a
      // MonthCapacityView.
      return new ViewMonthCapacityBinding((MonthCapacityView) rootView, layoutUnlimitedInfo,
          monthCapacityInfoList, textAttention, textTitleBreakDown, textViewMonthCapacityTitle,
          totalCapacity);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed, non-null references to seventeen child views of the view_remain_capacity_breakdown
 * layout, whose root is a RemainCapacityBreakdownView. The children are linear and frame layouts,
 * text views, an image view and two plain views. inflate builds the layout and hands its root to
 * bind. bind resolves every child in field order and returns the binding only when all seventeen
 * exist; otherwise it throws, naming the first one missing. The instance keeps only these final
 * references, so each view is looked up once and then reused through its field.
 */
package com.lanretix.dezilla.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.view.RemainCapacityBreakdownView;

public final class ViewRemainCapacityBreakdownBinding implements ViewBinding {
  @NonNull
  private final RemainCapacityBreakdownView rootView;

  @NonNull
  public final LinearLayout addDataResurrectMessageLayout;

  @NonNull
  public final TextView addDataResurrectMessageText;

  /**
   * Typed as plain View, so any kind of view with the bg_line id satisfies the lookup.
   */
  @NonNull
  public final View bgLine;

  @NonNull
  public final View bgLineAddData;

  @NonNull
  public final TextView buttonMonthCapacity;

  @NonNull
  public final FrameLayout buttonMonthCapacityLayout;

  @NonNull
  public final TextView carryForwardMessageText;

  @NonNull
  public final ImageView imageStepTable;

  @NonNull
  public final LinearLayout layoutRemainCapacity;

  @NonNull
  public final LinearLayout layoutStepDescription;

  @NonNull
  public final LinearLayout message;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView remainCapacityData;

  @NonNull
  public final TextView textRemainCapacityTitle;

  @NonNull
  public final TextView textStepDescription;

  @NonNull
  public final TextView totalMessageSubText;

  @NonNull
  public final TextView totalMessageText;

  /**
   * Private and called only from bind, after every argument has been checked for null.
   */
  private ViewRemainCapacityBreakdownBinding(@NonNull RemainCapacityBreakdownView rootView,
      @NonNull LinearLayout addDataResurrectMessageLayout,
      @NonNull TextView addDataResurrectMessageText, @NonNull View bgLine,
      @NonNull View bgLineAddData, @NonNull TextView buttonMonthCapacity,
      @NonNull FrameLayout buttonMonthCapacityLayout, @NonNull TextView carryForwardMessageText,
      @NonNull ImageView imageStepTable, @NonNull LinearLayout layoutRemainCapacity,
      @NonNull LinearLayout layoutStepDescription, @NonNull LinearLayout message,
      @NonNull TextView messageText, @NonNull TextView remainCapacityData,
      @NonNull TextView textRemainCapacityTitle, @NonNull TextView textStepDescription,
      @NonNull TextView totalMessageSubText, @NonNull TextView totalMessageText) {
    this.rootView = rootView;
    this.addDataResurrectMessageLayout = addDataResurrectMessageLayout;
    this.addDataResurrectMessageText = addDataResurrectMessageText;
    this.bgLine = bgLine;
    this.bgLineAddData = bgLineAddData;
    this.buttonMonthCapacity = buttonMonthCapacity;
    this.buttonMonthCapacityLayout = buttonMonthCapacityLayout;
    this.carryForwardMessageText = carryForwardMessageText;
    this.imageStepTable = imageStepTable;
    this.layoutRemainCapacity = layoutRemainCapacity;
    this.layoutStepDescription = layoutStepDescription;
    this.message = message;
    this.messageText = messageText;
    this.remainCapacityData = remainCapacityData;
    this.textRemainCapacityTitle = textRemainCapacityTitle;
    this.textStepDescription = textStepDescription;
    this.totalMessageSubText = totalMessageSubText;
    this.totalMessageText = totalMessageText;
  }

  /**
   * Returns the RemainCapacityBreakdownView that bind cast from the given root; every field is a
   * view found under it.
   */
  @Override
  @NonNull
  public RemainCapacityBreakdownView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewRemainCapacityBreakdownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {

    // Inflating with attach false makes inflate return the layout root, not the parent, which is
    // what bind expects; parent still provides layout params.
    View view = inflater.inflate(R.layout.view_remain_capacity_breakdown, parent, false);
    // Attaching is a separate addView, so attachToParent true with a null parent fails here before
    // bind runs.
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static ViewRemainCapacityBreakdownBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block, skipping the return and reaching the throw with id
    // still set to the failing lookup. The seventeen checks run from
    // add_data_resurrect_message_layout to total_message_text, so when several views are absent
    // only the earliest is reported.
    missingId:
    {
      id = R.id.add_data_resurrect_message_layout;
      LinearLayout addDataResurrectMessageLayout = ViewBindings.findChildViewById(rootView, id);
      if (addDataResurrectMessageLayout == null) {
        break missingId;
      }

      id = R.id.add_data_resurrect_message_text;
      TextView addDataResurrectMessageText = ViewBindings.findChildViewById(rootView, id);
      if (addDataResurrectMessageText == null) {
        break missingId;
      }

      id = R.id.bg_line;
      // No cast narrower than View happens here, so this lookup fails only when no view with the
      // bg_line id exists under the root.
      View bgLine = ViewBindings.findChildViewById(rootView, id);
      if (bgLine == null) {
        break missingId;
      }

      id = R.id.bg_line_add_data;
      View bgLineAddData = ViewBindings.findChildViewById(rootView, id);
      if (bgLineAddData == null) {
        break missingId;
      }

      id = R.id.button_month_capacity;
      TextView buttonMonthCapacity = ViewBindings.findChildViewById(rootView, id);
      if (buttonMonthCapacity == null) {
        break missingId;
      }

      id = R.id.button_month_capacity_layout;
      // The assignment casts to FrameLayout; a view with this id of another class raises
      // ClassCastException instead of the missing-view error.
      FrameLayout buttonMonthCapacityLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonMonthCapacityLayout == null) {
        break missingId;
      }

      id = R.id.carry_forward_message_text;
      TextView carryForwardMessageText = ViewBindings.findChildViewById(rootView, id);
      if (carryForwardMessageText == null) {
        break missingId;
      }

      id = R.id.image_step_table;
      ImageView imageStepTable = ViewBindings.findChildViewById(rootView, id);
      if (imageStepTable == null) {
        break missingId;
      }

      id = R.id.layout_remain_capacity;
      LinearLayout layoutRemainCapacity = ViewBindings.findChildViewById(rootView, id);
      if (layoutRemainCapacity == null) {
        break missingId;
      }

      id = R.id.layout_step_description;
      LinearLayout layoutStepDescription = ViewBindings.findChildViewById(rootView, id);
      if (layoutStepDescription == null) {
        break missingId;
      }

      id = R.id.message;
      // The id named message is looked up like the others and must belong to a LinearLayout.
      LinearLayout message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.message_text;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.remain_capacity_data;
      TextView remainCapacityData = ViewBindings.findChildViewById(rootView, id);
      if (remainCapacityData == null) {
        break missingId;
      }

      id = R.id.text_remain_capacity_title;
      TextView textRemainCapacityTitle = ViewBindings.findChildViewById(rootView, id);
      if (textRemainCapacityTitle == null) {
        break missingId;
      }

      id = R.id.text_step_description;
      TextView textStepDescription = ViewBindings.findChildViewById(rootView, id);
      if (textStepDescription == null) {
        break missingId;
      }

      id = R.id.total_message_sub_text;
      TextView totalMessageSubText = ViewBindings.findChildViewById(rootView, id);
      if (totalMessageSubText == null) {
        break missingId;
      }

      id = R.id.total_message_text;
      TextView totalMessageText = ViewBindings.findChildViewById(rootView, id);
      if (totalMessageText == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups returned non-null; the cast requires the root
      // itself to be a RemainCapacityBreakdownView.
      return new ViewRemainCapacityBreakdownBinding((RemainCapacityBreakdownView) rootView,
          addDataResurrectMessageLayout, addDataResurrectMessageText, bgLine, bgLineAddData,
          buttonMonthCapacity, buttonMonthCapacityLayout, carryForwardMessageText, imageStepTable,
          layoutRemainCapacity, layoutStepDescription, message, messageText, remainCapacityData,
          textRemainCapacityTitle, textStepDescription, totalMessageSubText, totalMessageText);
    }
    // getResourceName converts the numeric id into its full package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown rather than returning null, so callers never receive a
    // binding with an empty reference.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

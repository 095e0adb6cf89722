/*
 * Holds typed, non-null references to the thirteen child views of the fragment_setting_push layout
 * and to its ScrollView root. The children are text views, image views, linear layouts and two
 * toggle buttons. inflate builds the layout and forwards its root to bind, and bind can also be
 * called on an already inflated tree. bind looks the children up one by one in a fixed order and
 * builds the binding only when all are found, so the public fields are never null after
 * construction.
 */
package com.lanretix.dezilla.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.datacharge.R;

public final class FragmentSettingPushBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView buttonCancel;

  @NonNull
  public final TextView buttonChangeSetting;

  @NonNull
  public final ImageView imageCheckSettingAnytime;

  @NonNull
  public final ImageView imageCheckSettingNotAll;

  @NonNull
  public final ImageView imageCheckSettingSeparete;

  @NonNull
  public final ImageView imageSeparateOpenClose;

  @NonNull
  public final LinearLayout layoutSeparateOpenClose;

  @NonNull
  public final LinearLayout layoutSetting;

  @NonNull
  public final LinearLayout settingAnytime;

  @NonNull
  public final LinearLayout settingNotAll;

  @NonNull
  public final LinearLayout settingSeparete;

  @NonNull
  public final ToggleButton toggleCapacityPercent1;

  @NonNull
  public final ToggleButton toggleCapacityPercent5;

  /**
   * Private and reached only from bind, after all thirteen lookups have succeeded; it only stores
   * the references.
   */
  private FragmentSettingPushBinding(@NonNull ScrollView rootView, @NonNull TextView buttonCancel,
      @NonNull TextView buttonChangeSetting, @NonNull ImageView imageCheckSettingAnytime,
      @NonNull ImageView imageCheckSettingNotAll, @NonNull ImageView imageCheckSettingSeparete,
      @NonNull ImageView imageSeparateOpenClose, @NonNull LinearLayout layoutSeparateOpenClose,
      @NonNull LinearLayout layoutSetting, @NonNull LinearLayout settingAnytime,
      @NonNull LinearLayout settingNotAll, @NonNull LinearLayout settingSeparete,
      @NonNull ToggleButton toggleCapacityPercent1, @NonNull ToggleButton toggleCapacityPercent5) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonChangeSetting = buttonChangeSetting;
    this.imageCheckSettingAnytime = imageCheckSettingAnytime;
    this.imageCheckSettingNotAll = imageCheckSettingNotAll;
    this.imageCheckSettingSeparete = imageCheckSettingSeparete;
    this.imageSeparateOpenClose = imageSeparateOpenClose;
    this.layoutSeparateOpenClose = layoutSeparateOpenClose;
    this.layoutSetting = layoutSetting;
    this.settingAnytime = settingAnytime;
    this.settingNotAll = settingNotAll;
    this.settingSeparete = settingSeparete;
    this.toggleCapacityPercent1 = toggleCapacityPercent1;
    this.toggleCapacityPercent5 = toggleCapacityPercent5;
  }

  /**
   * Returns the ScrollView stored by bind; every field is a view found under it.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingPushBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {

    // Passing parent with attach false lets the inflater build layout params from the parent yet
    // still return the inflated root, which bind needs; inflating with attach true would return
    // the parent instead.
    View view = inflater.inflate(R.layout.fragment_setting_push, parent, false);
    // Attaching is done by hand after inflating, so a true attachToParent with a null parent fails
    // here with a NullPointerException.
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static FragmentSettingPushBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets each failed lookup jump straight to the throw after it, with id left
    // holding the identifier last tried, so the error names exactly the view that could not be
    // found.
    missingId:
    {
      // Lookups run in the order of the fields; when several views are absent, only the first in
      // this order, starting with button_cancel, is reported.
      id = R.id.button_cancel;
      TextView buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.button_change_setting;
      TextView buttonChangeSetting = ViewBindings.findChildViewById(rootView, id);
      if (buttonChangeSetting == null) {
        break missingId;
      }

      id = R.id.image_check_setting_anytime;
      // The generic result is cast to the declared type at this assignment, so a view with this id
      // that is not an ImageView raises a ClassCastException instead of breaking out of the block.
      ImageView imageCheckSettingAnytime = ViewBindings.findChildViewById(rootView, id);
      if (imageCheckSettingAnytime == null) {
        break missingId;
      }

      id = R.id.image_check_setting_not_all;
      ImageView imageCheckSettingNotAll = ViewBindings.findChildViewById(rootView, id);
      if (imageCheckSettingNotAll == null) {
        break missingId;
      }

      id = R.id.image_check_setting_separete;
      ImageView imageCheckSettingSeparete = ViewBindings.findChildViewById(rootView, id);
      if (imageCheckSettingSeparete == null) {
        break missingId;
      }

      id = R.id.image_separate_open_close;
      ImageView imageSeparateOpenClose = ViewBindings.findChildViewById(rootView, id);
      if (imageSeparateOpenClose == null) {
        break missingId;
      }

      id = R.id.layout_separate_open_close;
      LinearLayout layoutSeparateOpenClose = ViewBindings.findChildViewById(rootView, id);
      if (layoutSeparateOpenClose == null) {
        break missingId;
      }

      id = R.id.layout_setting;
      LinearLayout layoutSetting = ViewBindings.findChildViewById(rootView, id);
      if (layoutSetting == null) {
        break missingId;
      }

      id = R.id.setting_anytime;
      LinearLayout settingAnytime = ViewBindings.findChildViewById(rootView, id);
      if (settingAnytime == null) {
        break missingId;
      }

      id = R.id.setting_not_all;
      LinearLayout settingNotAll = ViewBindings.findChildViewById(rootView, id);
      if (settingNotAll == null) {
        break missingId;
      }

      id = R.id.setting_separete;
      LinearLayout settingSeparete = ViewBindings.findChildViewById(rootView, id);
      if (settingSeparete == null) {
        break missingId;
      }

      id = R.id.toggle_capacity_percent_1;
      // The same holds for the toggle buttons: the found view must be a ToggleButton, or the
      // assignment fails with a ClassCastException.
      ToggleButton toggleCapacityPercent1 = ViewBindings.findChildViewById(rootView, id);
      if (toggleCapacityPercent1 == null) {
        break missingId;
      }

      id = R.id.toggle_capacity_percent_5;
      ToggleButton toggleCapacityPercent5 = ViewBindings.findChildViewById(rootView, id);
      if (toggleCapacityPercent5 == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups returned non-null; the cast requires the layout
      // root itself to be a ScrollView.
      return new FragmentSettingPushBinding((ScrollView) rootView, buttonCancel,
          buttonChangeSetting, imageCheckSettingAnytime, imageCheckSettingNotAll,
          imageCheckSettingSeparete, imageSeparateOpenClose, layoutSeparateOpenClose, layoutSetting,
          settingAnytime, settingNotAll, settingSeparete, toggleCapacityPercent1,
          toggleCapacityPercent5);
    }
    // getResourceName turns the numeric id into its full package:id/name resource name, so the
    // message shows a readable name rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

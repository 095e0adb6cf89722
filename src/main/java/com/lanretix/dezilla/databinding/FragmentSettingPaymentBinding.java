/*
 * Binds the payment-setting layout to typed fields: a ScrollView root with two TextView buttons, a
 * ToggleButton, three NumberPickers and their container, an EditText and a warning text. inflate
 * builds the tree and passes it to bind. bind looks up the nine children in field order and builds
 * the binding through the private constructor only when every one is found; otherwise it throws
 * with the first missing id. After construction, the object only holds references and does no
 * further lookups.
 */
package com.lanretix.dezilla.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.datacharge.R;

public final class FragmentSettingPaymentBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView buttonCancel;

  @NonNull
  public final TextView buttonChangeSetting;

  @NonNull
  public final ToggleButton datachargeToggleButton;

  /**
   * Bound to the id nopick1, not to an id matching this field name.
   */
  @NonNull
  public final NumberPicker datachargeTogglePicker;

  @NonNull
  public final NumberPicker numberPickerTwo;

  @NonNull
  public final NumberPicker numberPickerThree;

  @NonNull
  public final LinearLayout numberPickerContainer;

  @NonNull
  public final EditText paymentSetInput;

  @NonNull
  public final TextView warningText;

  /**
   * Private, so instances come only from bind, which passes the nine children in the same order
   * they were looked up.
   */
  private FragmentSettingPaymentBinding(@NonNull ScrollView rootView,
      @NonNull TextView buttonCancel, @NonNull TextView buttonChangeSetting,
      @NonNull ToggleButton datachargeToggleButton, @NonNull NumberPicker datachargeTogglePicker,
      @NonNull NumberPicker numberPickerTwo, @NonNull NumberPicker numberPickerThree,
      @NonNull LinearLayout numberPickerContainer, @NonNull EditText paymentSetInput,
      @NonNull TextView warningText) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonChangeSetting = buttonChangeSetting;
    this.datachargeToggleButton = datachargeToggleButton;
    this.datachargeTogglePicker = datachargeTogglePicker;
    this.numberPickerTwo = numberPickerTwo;
    this.numberPickerThree = numberPickerThree;
    this.numberPickerContainer = numberPickerContainer;
    this.paymentSetInput = paymentSetInput;
    this.warningText = warningText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach set to false, the inflater uses the parent only for layout params; a true
    // attachToParent also needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.fragment_setting_payment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingPaymentBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // The lookup order follows the field order. For example, if nopick2 is absent, the first four
    // checks pass, the break leaves id at R.id.nopick2, and numpicker, paymentset and warning_text
    // are never looked up.
    missingId: {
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

      id = R.id.datacharge_toggle_button;
      ToggleButton datachargeToggleButton = ViewBindings.findChildViewById(rootView, id);
      if (datachargeToggleButton == null) {
        break missingId;
      }

      // Several ids differ from their field names: nopick1, nopick2 and nopick3 feed
      // datachargeTogglePicker, numberPickerTwo and numberPickerThree, numpicker feeds
      // numberPickerContainer, and paymentset feeds paymentSetInput.
      id = R.id.nopick1;
      NumberPicker datachargeTogglePicker = ViewBindings.findChildViewById(rootView, id);
      if (datachargeTogglePicker == null) {
        break missingId;
      }

      id = R.id.nopick2;
      NumberPicker numberPickerTwo = ViewBindings.findChildViewById(rootView, id);
      if (numberPickerTwo == null) {
        break missingId;
      }

      id = R.id.nopick3;
      NumberPicker numberPickerThree = ViewBindings.findChildViewById(rootView, id);
      if (numberPickerThree == null) {
        break missingId;
      }

      id = R.id.numpicker;
      LinearLayout numberPickerContainer = ViewBindings.findChildViewById(rootView, id);
      if (numberPickerContainer == null) {
        break missingId;
      }

      id = R.id.paymentset;
      // The generic lookup casts to the declared EditText type, so a view with this id of another
      // class throws a ClassCastException here rather than failing the null check.
      EditText paymentSetInput = ViewBindings.findChildViewById(rootView, id);
      if (paymentSetInput == null) {
        break missingId;
      }

      id = R.id.warning_text;
      TextView warningText = ViewBindings.findChildViewById(rootView, id);
      if (warningText == null) {
        break missingId;
      }

      // The root must be a ScrollView; the cast runs only after all nine children have been found.
      return new FragmentSettingPaymentBinding((ScrollView) rootView, buttonCancel,
          buttonChangeSetting, datachargeToggleButton, datachargeTogglePicker, numberPickerTwo,
          numberPickerThree, numberPickerContainer, paymentSetInput, warningText);
    }
    // getResourceName gives the "package:id/entry" form of whichever id the break left behind.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

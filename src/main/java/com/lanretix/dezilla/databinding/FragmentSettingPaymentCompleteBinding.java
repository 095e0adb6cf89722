/*
 * Holds typed, non-null references to the three text views of the
 * fragment_setting_payment_complete layout and to its ScrollView root. An instance comes from one
 * of two places. inflate builds the layout and passes its root to bind. bind can also be called
 * directly on a tree that is already inflated. bind resolves each child once and either returns a
 * complete binding or throws, so callers never hold a partly filled one.
 */
package com.lanretix.dezilla.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.datacharge.R;

public final class FragmentSettingPaymentCompleteBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView buttonHome;

  @NonNull
  public final TextView datachargePaymentText;

  @NonNull
  public final TextView datachargeToggleButton;

  /**
   * Private so that every instance goes through bind, which has already checked each reference for
   * null.
   */
  private FragmentSettingPaymentCompleteBinding(@NonNull ScrollView rootView,
      @NonNull TextView buttonHome, @NonNull TextView datachargePaymentText,
      @NonNull TextView datachargeToggleButton) {
    this.rootView = rootView;
    this.buttonHome = buttonHome;
    this.datachargePaymentText = datachargePaymentText;
    this.datachargeToggleButton = datachargeToggleButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingPaymentCompleteBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToParent) {

    // Inflating with attach set to false makes inflate return the layout root rather than the
    // parent, while parent still supplies layout params; a true attachToParent then needs a
    // non-null parent for the addView below.
    View view = inflater.inflate(
      com.lanretix.datacharge.R.layout.fragment_setting_payment_complete, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static FragmentSettingPaymentCompleteBinding bind(@NonNull View rootView) {
    int id;
    // Any break skips the return and reaches the throw with id still naming the lookup that
    // failed: if button_home is found but datacharge_payment_text is not, the message names
    // datacharge_payment_text.
    missingId:
    {
      id = R.id.button_home;
      TextView buttonHome = ViewBindings.findChildViewById(rootView, id);
      if (buttonHome == null) {
        break missingId;
      }

      id = R.id.datacharge_payment_text;
      TextView datachargePaymentText = ViewBindings.findChildViewById(rootView, id);
      if (datachargePaymentText == null) {
        break missingId;
      }

      id = R.id.datacharge_toggle_button;
      TextView datachargeToggleButton = ViewBindings.findChildViewById(rootView, id);
      if (datachargeToggleButton == null) {
        break missingId;
      }

      return new FragmentSettingPaymentCompleteBinding((ScrollView) rootView, buttonHome,
          datachargePaymentText, datachargeToggleButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed, non-null references to the three text views of the fragment_setting_push_complete
 * layout, which sit under a ScrollView root. inflate creates the layout and delegates to bind.
 * bind either returns a binding with all three views or throws naming the first one missing.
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

public final class FragmentSettingPushCompleteBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView buttonHome;

  @NonNull
  public final TextView textCapacityPercent1;

  @NonNull
  public final TextView textCapacityPercent5;

  private FragmentSettingPushCompleteBinding(@NonNull ScrollView rootView,
      @NonNull TextView buttonHome, @NonNull TextView textCapacityPercent1,
      @NonNull TextView textCapacityPercent5) {
    this.rootView = rootView;
    this.buttonHome = buttonHome;
    this.textCapacityPercent1 = textCapacityPercent1;
    this.textCapacityPercent5 = textCapacityPercent5;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingPushCompleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {

    // attach is false so inflate returns the layout root that bind expects; parent only provides
    // layout params unless attachToParent asks for the addView below.
    View view = inflater.inflate(R.layout.fragment_setting_push_complete, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static FragmentSettingPushCompleteBinding bind(@NonNull View rootView) {
    int id;
    // On a failed lookup control breaks to the throw; with text_capacity_percent_1 absent, for
    // example, id still equals R.id.text_capacity_percent_1 and the message names it.
    missingId:
    {
      id = R.id.button_home;
      TextView buttonHome = ViewBindings.findChildViewById(rootView, id);
      if (buttonHome == null) {
        break missingId;
      }

      id = R.id.text_capacity_percent_1;
      TextView textCapacityPercent1 = ViewBindings.findChildViewById(rootView, id);
      if (textCapacityPercent1 == null) {
        break missingId;
      }

      id = R.id.text_capacity_percent_5;
      TextView textCapacityPercent5 = ViewBindings.findChildViewById(rootView, id);
      if (textCapacityPercent5 == null) {
        break missingId;
      }

      // The cast needs the root of the inflated layout to be a ScrollView, otherwise a
      // ClassCastException is raised even though every child was found.
      return new FragmentSettingPushCompleteBinding((ScrollView) rootView, buttonHome,
          textCapacityPercent1, textCapacityPercent5);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

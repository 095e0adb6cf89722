/*
 * Binds the settings layout, a ScrollView root with a main LinearLayout and three LinearLayout
 * rows, to typed fields. inflate builds the tree and passes it to bind. bind checks the four
 * children in field order and either builds the binding or throws with the resource name of the
 * first missing id.
 */
package com.lanretix.dezilla.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.datacharge.R;

public final class FragmentSettingAuIdBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * The same id, layout_main, is used in the about-app binding; each bind searches only under its
   * own root, so the two do not interfere.
   */
  @NonNull
  public final LinearLayout layoutMain;

  @NonNull
  public final LinearLayout settingAuIdChange;

  @NonNull
  public final LinearLayout settingAuIdLogout;

  @NonNull
  public final LinearLayout settingAuIdTerminate;

  /**
   * Private, so every instance comes from bind, which supplies only verified views.
   */
  private FragmentSettingAuIdBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout layoutMain, @NonNull LinearLayout settingAuIdChange,
      @NonNull LinearLayout settingAuIdLogout, @NonNull LinearLayout settingAuIdTerminate) {
    this.rootView = rootView;
    this.layoutMain = layoutMain;
    this.settingAuIdChange = settingAuIdChange;
    this.settingAuIdLogout = settingAuIdLogout;
    this.settingAuIdTerminate = settingAuIdTerminate;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingAuIdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout params, with attaching handled below only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_setting_au_id, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingAuIdBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Checks run layout_main, setting_au_id_change, setting_au_id_logout, setting_au_id_terminate.
    // If setting_au_id_logout is missing, the break leaves id at R.id.setting_au_id_logout and the
    // terminate check never runs.
    missingId: {
      id = R.id.layout_main;
      LinearLayout layoutMain = ViewBindings.findChildViewById(rootView, id);
      if (layoutMain == null) {
        break missingId;
      }

      id = R.id.setting_au_id_change;
      LinearLayout settingAuIdChange = ViewBindings.findChildViewById(rootView, id);
      if (settingAuIdChange == null) {
        break missingId;
      }

      id = R.id.setting_au_id_logout;
      LinearLayout settingAuIdLogout = ViewBindings.findChildViewById(rootView, id);
      if (settingAuIdLogout == null) {
        break missingId;
      }

      id = R.id.setting_au_id_terminate;
      LinearLayout settingAuIdTerminate = ViewBindings.findChildViewById(rootView, id);
      if (settingAuIdTerminate == null) {
        break missingId;
      }

      // The ScrollView cast is reached only once all four lookups have passed.
      return new FragmentSettingAuIdBinding((ScrollView) rootView, layoutMain, settingAuIdChange,
          settingAuIdLogout, settingAuIdTerminate);
    }
    // The id is turned into its resource name so the exception identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

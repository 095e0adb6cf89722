/*
 * Holds typed references to the ImageButton and the LinearLayout of the view_contract_info layout,
 * whose root is a ContractInfoView. inflate builds the layout and delegates to bind. bind finds
 * both children under the root and builds the binding only if both exist; otherwise it throws,
 * naming the first one missing.
 */
package com.lanretix.dezilla.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.view.ContractInfoView;

public final class ViewContractInfoBinding implements ViewBinding {
  @NonNull
  private final ContractInfoView rootView;

  @NonNull
  public final ImageButton buttonChangeSetting;

  @NonNull
  public final LinearLayout layoutLineInfo;

  private ViewContractInfoBinding(@NonNull ContractInfoView rootView,
      @NonNull ImageButton buttonChangeSetting, @NonNull LinearLayout layoutLineInfo) {
    this.rootView = rootView;
    this.buttonChangeSetting = buttonChangeSetting;
    this.layoutLineInfo = layoutLineInfo;
  }

  @Override
  @NonNull
  public ContractInfoView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewContractInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {

    // attach false keeps the returned view the ContractInfoView root that bind casts; the parent,
    // if any, only supplies layout params here.
    View view = inflater.inflate(R.layout.view_contract_info, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static ViewContractInfoBinding bind(@NonNull View rootView) {
    int id;
    // button_change_setting is checked before layout_line_info, so if both are absent the error
    // names button_change_setting.
    missingId:
    {
      id = R.id.button_change_setting;
      ImageButton buttonChangeSetting = ViewBindings.findChildViewById(rootView, id);
      if (buttonChangeSetting == null) {
        break missingId;
      }

      id = R.id.layout_line_info;
      LinearLayout layoutLineInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutLineInfo == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a ContractInfoView; a tree with another root
      // type raises ClassCastException even when both children exist.
      return new ViewContractInfoBinding((ContractInfoView) rootView, buttonChangeSetting,
          layoutLineInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

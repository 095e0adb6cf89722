/*
 * Binds the data-diary layout, a RelativeLayout root holding three TextViews and one ListView, to
 * typed fields. inflate builds the tree from the layout and passes it to bind. bind finds the four
 * children by id, stops at the first one that is missing, and otherwise builds the binding through
 * the private constructor.
 */
package com.lanretix.dezilla.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.datacharge.R;

public final class FragmentDataDiaryBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView buttonCenter;

  @NonNull
  public final TextView buttonLeft;

  @NonNull
  public final TextView buttonRight;

  @NonNull
  public final ListView dataDiaryList;

  /**
   * Private; bind is the only caller, and it supplies only views it has already checked for null.
   */
  private FragmentDataDiaryBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView buttonCenter, @NonNull TextView buttonLeft, @NonNull TextView buttonRight,
      @NonNull ListView dataDiaryList) {
    this.rootView = rootView;
    this.buttonCenter = buttonCenter;
    this.buttonLeft = buttonLeft;
    this.buttonRight = buttonRight;
    this.dataDiaryList = dataDiaryList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDataDiaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach set to false the parent only supplies layout params; when attachToParent is
    // true, the next step needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_data_diary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDataDiaryBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Checks run in the order button_center, button_left, button_right, data_diary_list. If only
    // data_diary_list is absent, the first three checks pass and the break leaves id set to
    // R.id.data_diary_list.
    missingId: {
      id = R.id.button_center;
      TextView buttonCenter = ViewBindings.findChildViewById(rootView, id);
      if (buttonCenter == null) {
        break missingId;
      }

      id = R.id.button_left;
      TextView buttonLeft = ViewBindings.findChildViewById(rootView, id);
      if (buttonLeft == null) {
        break missingId;
      }

      id = R.id.button_right;
      TextView buttonRight = ViewBindings.findChildViewById(rootView, id);
      if (buttonRight == null) {
        break missingId;
      }

      id = R.id.data_diary_list;
      ListView dataDiaryList = ViewBindings.findChildViewById(rootView, id);
      if (dataDiaryList == null) {
        break missingId;
      }

      // The root must really be a RelativeLayout; this cast runs only after every child has been
      // found.
      return new FragmentDataDiaryBinding((RelativeLayout) rootView, buttonCenter, buttonLeft,
          buttonRight, dataDiaryList);
    }
    // The id still in scope is turned into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

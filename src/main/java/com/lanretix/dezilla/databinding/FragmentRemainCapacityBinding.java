/*
 * Binds a layout with a FrameLayout root and one LinearLayout child,
 * layout_remain_capacity_content, to typed fields. inflate builds the tree and delegates to bind.
 * bind finds that single child or throws a NullPointerException naming its id.
 */
package com.lanretix.dezilla.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.datacharge.R;

public final class FragmentRemainCapacityBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout layoutRemainCapacityContent;

  /**
   * Private; instances come only from bind, after the child lookup has succeeded.
   */
  private FragmentRemainCapacityBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout layoutRemainCapacityContent) {
    this.rootView = rootView;
    this.layoutRemainCapacityContent = layoutRemainCapacityContent;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRemainCapacityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; if attachToParent is true it must be non-null for
    // addView.
    View root = inflater.inflate(R.layout.fragment_remain_capacity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRemainCapacityBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // With a single lookup, a break can only report R.id.layout_remain_capacity_content.
    missingId: {
      id = R.id.layout_remain_capacity_content;
      LinearLayout layoutRemainCapacityContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutRemainCapacityContent == null) {
        break missingId;
      }

      // The root must be a FrameLayout; any other root type fails this cast.
      return new FragmentRemainCapacityBinding((FrameLayout) rootView,
          layoutRemainCapacityContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

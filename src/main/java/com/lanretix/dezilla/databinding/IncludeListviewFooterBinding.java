/*
 * Holds a typed reference to the single text view of the include_listview_footer layout and to its
 * LinearLayout root. inflate builds the layout and delegates to bind, which checks the one child
 * before building the binding.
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

public final class IncludeListviewFooterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView footerText;

  private IncludeListviewFooterBinding(@NonNull LinearLayout rootView,
      @NonNull TextView footerText) {
    this.rootView = rootView;
    this.footerText = footerText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeListviewFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {

    // Inflated without attaching so the returned view is the footer root itself; attaching, when
    // asked for, happens through addView and needs a non-null parent.
    View view = inflater.inflate(R.layout.include_listview_footer, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static IncludeListviewFooterBinding bind(@NonNull View rootView) {
    int id;
    // With only footer_text to look up, the throw below is reached only when that view is absent,
    // and its message names footer_text.
    missingId:
    {
      id = R.id.footer_text;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      return new IncludeListviewFooterBinding((LinearLayout) rootView, footerText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

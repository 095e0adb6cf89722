/*
 * Binds a layout whose FrameLayout root holds a single JsLinkWebView child with id web_view.
 * inflate builds the tree and passes it to bind. bind finds that one child and throws a
 * NullPointerException naming the id if it is absent.
 */
package com.lanretix.dezilla.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.view.JsLinkWebView;

public final class FragmentJslinkwebBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final JsLinkWebView webView;

  private FragmentJslinkwebBinding(@NonNull FrameLayout rootView,
      @NonNull JsLinkWebView webView) {
    this.rootView = rootView;
    this.webView = webView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentJslinkwebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens below, and only if
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_jslinkweb, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentJslinkwebBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // With just one lookup, any break always reports R.id.web_view.
    missingId: {
      id = R.id.web_view;
      JsLinkWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The root is cast to FrameLayout; a layout with a different root type fails here.
      return new FragmentJslinkwebBinding((FrameLayout) rootView, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

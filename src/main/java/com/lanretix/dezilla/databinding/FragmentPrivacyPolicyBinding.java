/*
 * Binds the privacy-policy layout to typed fields: a FrameLayout root, two TextView buttons and
 * their LinearLayout container, a title, a message, a divider image and a ScrollWebView. inflate
 * builds the tree and passes it to bind. bind verifies the seven children in a fixed order and
 * builds the binding through the private constructor only when all of them are found. After that,
 * the object only holds references and does no further lookups.
 */
package com.lanretix.dezilla.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.view.ScrollWebView;

public final class FragmentPrivacyPolicyBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView buttonNo;

  @NonNull
  public final TextView buttonYes;

  @NonNull
  public final ImageView imageMessageLine;

  /**
   * Despite its name, this field is typed TextView and bound to the id image_title.
   */
  @NonNull
  public final TextView imageTitle;

  @NonNull
  public final LinearLayout layoutButtons;

  @NonNull
  public final TextView message;

  @NonNull
  public final ScrollWebView webView;

  private FragmentPrivacyPolicyBinding(@NonNull FrameLayout rootView, @NonNull TextView buttonNo,
      @NonNull TextView buttonYes, @NonNull ImageView imageMessageLine,
      @NonNull TextView imageTitle, @NonNull LinearLayout layoutButtons, @NonNull TextView message,
      @NonNull ScrollWebView webView) {
    this.rootView = rootView;
    this.buttonNo = buttonNo;
    this.buttonYes = buttonYes;
    this.imageMessageLine = imageMessageLine;
    this.imageTitle = imageTitle;
    this.layoutButtons = layoutButtons;
    this.message = message;
    this.webView = webView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false lets the inflater derive layout params without
    // adding the view; attachment, if requested, follows as a separate step.
    View root = inflater.inflate(R.layout.fragment_privacy_policy, parent, false);
    if (attachToParent) {
      // This line needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPrivacyPolicyBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in the order button_no, button_yes, image_message_line, image_title,
      // layout_buttons, message, webview. The first one that returns null decides the reported id,
      // even if later ones are also absent.
      id = R.id.button_no;
      TextView buttonNo = ViewBindings.findChildViewById(rootView, id);
      if (buttonNo == null) {
        break missingId;
      }

      id = R.id.button_yes;
      TextView buttonYes = ViewBindings.findChildViewById(rootView, id);
      if (buttonYes == null) {
        break missingId;
      }

      id = R.id.image_message_line;
      ImageView imageMessageLine = ViewBindings.findChildViewById(rootView, id);
      if (imageMessageLine == null) {
        break missingId;
      }

      id = R.id.image_title;
      TextView imageTitle = ViewBindings.findChildViewById(rootView, id);
      if (imageTitle == null) {
        break missingId;
      }

      id = R.id.layout_buttons;
      LinearLayout layoutButtons = ViewBindings.findChildViewById(rootView, id);
      if (layoutButtons == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // The id here is webview, not web_view as in the JsLinkWebView binding, and the generic
      // lookup casts the result to ScrollWebView.
      id = R.id.webview;
      ScrollWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The FrameLayout cast runs only after all seven children are present.
      return new FragmentPrivacyPolicyBinding((FrameLayout) rootView, buttonNo, buttonYes,
          imageMessageLine, imageTitle, layoutButtons, message, webView);
    }
    // For example, if layout_buttons and webview are both missing, only layout_buttons is
    // reported, because the break happens at the first failure.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

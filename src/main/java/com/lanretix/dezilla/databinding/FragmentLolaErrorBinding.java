/*
 * Binds the error-screen layout, a RelativeLayout root with two TextView buttons, an ImageView and
 * two text fields, to typed fields. inflate builds the tree and delegates to bind. bind checks the
 * five children in a fixed order and builds the binding only when all of them are present.
 */
package com.lanretix.dezilla.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.datacharge.R;

public final class FragmentLolaErrorBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView buttonOne;

  @NonNull
  public final TextView buttonTwo;

  @NonNull
  public final ImageView errorImage;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView titleText;

  /**
   * Private, so every instance comes from bind after each view has been verified.
   */
  private FragmentLolaErrorBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView buttonOne, @NonNull TextView buttonTwo, @NonNull ImageView errorImage,
      @NonNull TextView messageText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.buttonOne = buttonOne;
    this.buttonTwo = buttonTwo;
    this.errorImage = errorImage;
    this.messageText = messageText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLolaErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only; when attachToParent is true it must also be
    // non-null for the addView below.
    View root = inflater.inflate(R.layout.fragment_lola_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLolaErrorBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Field names differ from the layout ids: buttonOne comes from button1, buttonTwo from
      // button2, errorImage from image_error_dejira, messageText from text_message and titleText
      // from text_title.
      id = R.id.button1;
      TextView buttonOne = ViewBindings.findChildViewById(rootView, id);
      if (buttonOne == null) {
        break missingId;
      }

      id = R.id.button2;
      TextView buttonTwo = ViewBindings.findChildViewById(rootView, id);
      if (buttonTwo == null) {
        break missingId;
      }

      // The generic lookup casts to the declared type, so a view with this id that is not an
      // ImageView would fail with a ClassCastException instead of returning null.
      id = R.id.image_error_dejira;
      ImageView errorImage = ViewBindings.findChildViewById(rootView, id);
      if (errorImage == null) {
        break missingId;
      }

      id = R.id.text_message;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The RelativeLayout cast is reached only after all five lookups succeed.
      return new FragmentLolaErrorBinding((RelativeLayout) rootView, buttonOne, buttonTwo,
          errorImage, messageText, titleText);
    }
    // For example, if text_message is missing, the break leaves id at R.id.text_message and that
    // resource name is what the message shows.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

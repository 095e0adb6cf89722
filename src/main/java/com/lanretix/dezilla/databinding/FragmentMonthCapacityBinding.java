/*
 * Binds the month-capacity layout, a LinearLayout root with an arrow image, a back view, a content
 * container, a title text and a title area, to typed fields. inflate builds the tree and passes it
 * to bind. bind looks up the five children in field order and builds the binding through the
 * private constructor, or throws with the name of the first id it could not find.
 */
package com.lanretix.dezilla.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.datacharge.R;

public final class FragmentMonthCapacityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView arrowImage;

  /**
   * Typed as plain View, so any view class with the id button_back is accepted.
   */
  @NonNull
  public final View buttonBack;

  @NonNull
  public final LinearLayout unlimitedInfoContent;

  @NonNull
  public final TextView monthCapacityTitle;

  @NonNull
  public final RelativeLayout titleArea;

  /**
   * Private; bind is the only caller, and it passes only views it has already found.
   */
  private FragmentMonthCapacityBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView arrowImage, @NonNull View buttonBack,
      @NonNull LinearLayout unlimitedInfoContent, @NonNull TextView monthCapacityTitle,
      @NonNull RelativeLayout titleArea) {
    this.rootView = rootView;
    this.arrowImage = arrowImage;
    this.buttonBack = buttonBack;
    this.unlimitedInfoContent = unlimitedInfoContent;
    this.monthCapacityTitle = monthCapacityTitle;
    this.titleArea = titleArea;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMonthCapacityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation; a true attachToParent with a null
    // parent would throw at addView.
    View root = inflater.inflate(R.layout.fragment_month_capacity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMonthCapacityBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Field names do not always match ids: arrowImage comes from arrow, unlimitedInfoContent
      // from layout_unlimited_info_content, and monthCapacityTitle from text_month_capacity_title.
      id = R.id.arrow;
      ImageView arrowImage = ViewBindings.findChildViewById(rootView, id);
      if (arrowImage == null) {
        break missingId;
      }

      id = R.id.button_back;
      View buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.layout_unlimited_info_content;
      // The declared LinearLayout type drives the generic cast, so a view with this id of another
      // class throws a ClassCastException here instead of reaching the null check.
      LinearLayout unlimitedInfoContent = ViewBindings.findChildViewById(rootView, id);
      if (unlimitedInfoContent == null) {
        break missingId;
      }

      id = R.id.text_month_capacity_title;
      TextView monthCapacityTitle = ViewBindings.findChildViewById(rootView, id);
      if (monthCapacityTitle == null) {
        break missingId;
      }

      id = R.id.title_area;
      RelativeLayout titleArea = ViewBindings.findChildViewById(rootView, id);
      if (titleArea == null) {
        break missingId;
      }

      // The root must be a LinearLayout; the cast happens only after every child lookup has
      // passed.
      return new FragmentMonthCapacityBinding((LinearLayout) rootView, arrowImage, buttonBack,
          unlimitedInfoContent, monthCapacityTitle, titleArea);
    }
    // If only title_area is missing, the first four checks pass and this names R.id.title_area.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Connects DcopErrorFragment's annotated fields and click handlers to the views of an inflated
 * layout, and later undoes that connection. The constructor looks up each view by id, stores it in
 * the matching fragment field and attaches debounced click listeners that forward to onClickButton
 * and onOpenSideBarButton. unbind nulls those fields and detaches the listeners. Each instance can
 * be unbound only once, and a second unbind throws.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class DcopErrorFragment_ViewBinding implements Unbinder {
  private DcopErrorFragment target;

  /**
   * Kept only so unbind can detach the click listener from the same view it was attached to.
   */
  private View buttonView;

  private View openSideBarView;

  @UiThread
  public DcopErrorFragment_ViewBinding(final DcopErrorFragment target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing from source, and the typed lookups also
    // throw if the view is not of the given class. The description string names the field in that
    // error.
    target.mDejiraImage = Utils.findRequiredView(source, R.id.image_error_dejira, "field 'mDejiraImage'");
    target.mTextTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'mTextTitle'", TextView.class);
    target.mTextMessage = Utils.findRequiredViewAsType(source, R.id.text_message, "field 'mTextMessage'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.button, "field 'mButton' and method 'onClickButton'");
    target.mButton = Utils.castView(view, R.id.button, "field 'mButton'", TextView.class);
    buttonView = view;
    // DebouncingOnClickListener drops a click that arrives right after another one, so rapid taps
    // do not call onClickButton twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.open_side_bar, "field 'mOpenSideBar' and method 'onOpenSideBarButton'");
    target.mOpenSideBar = view;
    openSideBarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOpenSideBarButton();
      }
    });
    target.mSideBarBadgeOne = Utils.findRequiredView(source, R.id.badge_one, "field 'mSideBarBadgeOne'");
    target.mSideBarBadgeDouble = Utils.findRequiredView(source, R.id.badge_double, "field 'mSideBarBadgeDouble'");
    target.mImageBadgeOne = Utils.findRequiredViewAsType(source, R.id.image_badge_one, "field 'mImageBadgeOne'", ImageView.class);
    target.mImageBadgeDoubleLeft = Utils.findRequiredViewAsType(source, R.id.image_badge_double_left, "field 'mImageBadgeDoubleLeft'", ImageView.class);
    target.mImageBadgeDoubleRight = Utils.findRequiredViewAsType(source, R.id.image_badge_double_right, "field 'mImageBadgeDoubleRight'", ImageView.class);
    target.mImageOpenSideBar = Utils.findRequiredView(source, R.id.image_open_side_bar, "field 'mImageOpenSideBar'");
  }

  @Override
  public void unbind() {
    DcopErrorFragment target = this.target;
    // target serves as the bound flag and is cleared first, so a repeat call fails here instead of
    // touching fields that were already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDejiraImage = null;
    target.mTextTitle = null;
    target.mTextMessage = null;
    target.mButton = null;
    target.mOpenSideBar = null;
    target.mSideBarBadgeOne = null;
    target.mSideBarBadgeDouble = null;
    target.mImageBadgeOne = null;
    target.mImageBadgeDoubleLeft = null;
    target.mImageBadgeDoubleRight = null;
    target.mImageOpenSideBar = null;

    buttonView.setOnClickListener(null);
    buttonView = null;
    openSideBarView.setOnClickListener(null);
    openSideBarView = null;
  }
}

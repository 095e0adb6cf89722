/*
 * Binds the terms fragment's layout to its fields and click handlers, and undoes that binding
 * later. The constructor looks up each required view by id, assigns it to the fragment, and
 * attaches debouncing click listeners that call onClickYes, onClickNo and onOpenSideBarButton. It
 * keeps the clicked views so that unbind can detach their listeners after it nulls every field.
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
import com.lanretix.dezilla.view.ScrollWebView;

public class DcopTermsFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind and used to detect a second unbind.
   */
  private DcopTermsFragment target;

  /**
   * Kept only so that unbind can remove the click listeners later.
   */
  private View yesButtonSource;
  private View noButtonSource;
  private View sideBarButtonSource;

  @UiThread
  public DcopTermsFragment_ViewBinding(final DcopTermsFragment target, View source) {
    this.target = target;

    target.mRootView = Utils.findRequiredView(source, R.id.root_view, "field 'mRootView'");
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", ScrollWebView.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TextView.class);
    // A single lookup provides both the field and the click source, and the description names both
    // for the error message.
    View view = Utils.findRequiredView(source, R.id.button_yes, "field 'mYesButtonView' and method 'onClickYes'");
    target.mYesButtonView = Utils.castView(view, R.id.button_yes, "field 'mYesButtonView'", TextView.class);
    yesButtonSource = view;
    // The debouncing listener suppresses rapid repeated taps, so Yes cannot push the join screen
    // twice from one burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickYes();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_no, "field 'mNoButtonView' and method 'onClickNo'");
    target.mNoButtonView = Utils.castView(view, R.id.button_no, "field 'mNoButtonView'", TextView.class);
    noButtonSource = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNo();
      }
    });
    target.mDiscriptionView = Utils.findRequiredViewAsType(source, R.id.discription, "field 'mDiscriptionView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.open_side_bar, "field 'mOpenSideBar' and method 'onOpenSideBarButton'");
    // The side-bar button stays a plain View, so it is not cast.
    target.mOpenSideBar = view;
    sideBarButtonSource = view;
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
    DcopTermsFragment target = this.target;
    // Clearing target first means that any later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mWebView = null;
    target.mTitleView = null;
    target.mYesButtonView = null;
    target.mNoButtonView = null;
    target.mDiscriptionView = null;
    target.mOpenSideBar = null;
    target.mSideBarBadgeOne = null;
    target.mSideBarBadgeDouble = null;
    target.mImageBadgeOne = null;
    target.mImageBadgeDoubleLeft = null;
    target.mImageBadgeDoubleRight = null;
    target.mImageOpenSideBar = null;

    // Removing the listeners stops the views from keeping the fragment reachable after unbinding.
    yesButtonSource.setOnClickListener(null);
    yesButtonSource = null;
    noButtonSource.setOnClickListener(null);
    noButtonSource = null;
    sideBarButtonSource.setOnClickListener(null);
    sideBarButtonSource = null;
  }
}

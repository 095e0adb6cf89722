/*
 * Binds MainFragment's main and guidance layouts, its JsLinkWebView, the guidance texts and
 * images, and the side bar badge views. Each lookup is required, so a missing or wrongly typed
 * view throws with the field name. Two views get debounced click handlers: the guide-charge text
 * and the open-side-bar button, which passes the clicked view to its handler. unbind runs once,
 * nulling all fifteen fields and removing both listeners.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.view.JsLinkWebView;

public class MainFragment_ViewBinding implements Unbinder {
  private MainFragment target;

  /**
   * Kept separately so unbind can detach the listeners after the fragment's fields are cleared.
   */
  private View viewGuideChargeButton;
  private View viewOpenSideBar;

  @UiThread
  public MainFragment_ViewBinding(final MainFragment target, View source) {
    this.target = target;

    View view;
    // Both layouts are checked only for presence, because their fields are plain Views.
    target.mLayoutMain = Utils.findRequiredView(source, R.id.layout_main, "field 'mLayoutMain'");
    target.mLayoutGuidance = Utils.findRequiredView(source, R.id.layout_guidance, "field 'mLayoutGuidance'");
    // The type check makes sure the web_view id holds the project's JsLinkWebView, not a plain
    // WebView.
    target.mJsLinkWebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'mJsLinkWebView'", JsLinkWebView.class);
    // The fields named mGuidanceTitleImage and mGuidanceMessageImage are bound and type-checked as
    // TextViews.
    target.mGuidanceTitleImage = Utils.findRequiredViewAsType(source, R.id.image_guidance_title, "field 'mGuidanceTitleImage'", TextView.class);
    target.mGuidanceMessageImage = Utils.findRequiredViewAsType(source, R.id.image_guidance_message, "field 'mGuidanceMessageImage'", TextView.class);
    // One lookup provides both the field, after castView checks the TextView type, and the view
    // that receives the guide-charge click.
    view = Utils.findRequiredView(source, R.id.button_guide_charge_text, "field 'mGuidanceChargeButtonText' and method 'onGuideChargeButton'");
    target.mGuidanceChargeButtonText = Utils.castView(view, R.id.button_guide_charge_text, "field 'mGuidanceChargeButtonText'", TextView.class);
    viewGuideChargeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGuideChargeButton();
      }
    });
    target.mGuidanceDejiraImage = Utils.findRequiredViewAsType(source, R.id.image_guidance_dejira, "field 'mGuidanceDejiraImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.open_side_bar, "field 'mOpenSideBar' and method 'onClickOpenSidebar'");
    target.mOpenSideBar = view;
    viewOpenSideBar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Unlike the other handlers in these bindings, this one receives the clicked view as an
        // argument.
        target.onClickOpenSidebar(v);
      }
    });
    target.mSideBarBadgeOne = Utils.findRequiredView(source, R.id.badge_one, "field 'mSideBarBadgeOne'");
    target.mSideBarBadgeDouble = Utils.findRequiredView(source, R.id.badge_double, "field 'mSideBarBadgeDouble'");
    target.mImageBadgeOne = Utils.findRequiredViewAsType(source, R.id.image_badge_one, "field 'mImageBadgeOne'", ImageView.class);
    target.mImageBadgeDoubleLeft = Utils.findRequiredViewAsType(source, R.id.image_badge_double_left, "field 'mImageBadgeDoubleLeft'", ImageView.class);
    target.mImageBadgeDoubleRight = Utils.findRequiredViewAsType(source, R.id.image_badge_double_right, "field 'mImageBadgeDoubleRight'", ImageView.class);
    target.mImageOpenSideBar = Utils.findRequiredView(source, R.id.image_open_side_bar, "field 'mImageOpenSideBar'");
    // The dcop_side_bar view is required, so a layout without it fails at bind time.
    target.mDcopSideBar = Utils.findRequiredView(source, R.id.dcop_side_bar, "field 'mDcopSideBar'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MainFragment target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutMain = null;
    target.mLayoutGuidance = null;
    target.mJsLinkWebView = null;
    target.mGuidanceTitleImage = null;
    target.mGuidanceMessageImage = null;
    target.mGuidanceChargeButtonText = null;
    target.mGuidanceDejiraImage = null;
    target.mOpenSideBar = null;
    target.mSideBarBadgeOne = null;
    target.mSideBarBadgeDouble = null;
    target.mImageBadgeOne = null;
    target.mImageBadgeDoubleLeft = null;
    target.mImageBadgeDoubleRight = null;
    target.mImageOpenSideBar = null;
    target.mDcopSideBar = null;

    // The listeners are removed so the views no longer hold a reference to the fragment after
    // unbinding.
    viewGuideChargeButton.setOnClickListener(null);
    viewGuideChargeButton = null;
    viewOpenSideBar.setOnClickListener(null);
    viewOpenSideBar = null;
  }
}

/*
 * Connects DcopJoinResultFragment's annotated fields and click handlers to the views of an
 * inflated layout, and later undoes that connection. The constructor looks up each view by id,
 * stores it in the fragment, and attaches debounced listeners that forward taps to onClick and
 * onOpenSideBarButton. unbind nulls every bound field and detaches both listeners. The fragment's
 * null checks on mRootView and mButtonView depend on this nulling. Each instance can be unbound
 * only once.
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

public class DcopJoinResultFragment_ViewBinding implements Unbinder {
  private DcopJoinResultFragment target;

  /**
   * Kept only so unbind can detach the listener from the same view it was attached to.
   */
  private View buttonView;

  private View openSideBarView;

  @UiThread
  public DcopJoinResultFragment_ViewBinding(final DcopJoinResultFragment target, View source) {
    this.target = target;

    // Every required lookup throws if its id is missing from source. Typed lookups also throw when
    // the view has the wrong class, and the error message names the field.
    target.mRootView = Utils.findRequiredView(source, R.id.root_view, "field 'mRootView'");
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'mTitleView'", TextView.class);
    target.mMessageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'mMessageView'", TextView.class);
    View view;
    // One lookup of the R.id.button view serves both jobs: the view is stored in mButtonView as a
    // TextView and also wired to onClick.
    view = Utils.findRequiredView(source, R.id.button, "field 'mButtonView' and method 'onClick'");
    target.mButtonView = Utils.castView(view, R.id.button, "field 'mButtonView'", TextView.class);
    buttonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.mDejiraImage = Utils.findRequiredViewAsType(source, R.id.image_dejira, "field 'mDejiraImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.open_side_bar, "field 'mOpenSideBar' and method 'onOpenSideBarButton'");
    target.mOpenSideBar = view;
    openSideBarView = view;
    // Debouncing drops a second tap that arrives just after the first, so refreshMenu is not
    // triggered twice in a row.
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
    DcopJoinResultFragment target = this.target;
    // Clearing target first makes this method single-use, so a repeat call throws here before any
    // field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mTitleView = null;
    target.mMessageView = null;
    target.mButtonView = null;
    target.mDejiraImage = null;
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

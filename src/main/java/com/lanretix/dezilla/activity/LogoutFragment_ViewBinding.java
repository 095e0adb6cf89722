/*
 * Binds LogoutFragment's views and its two click handlers from the inflated layout. The
 * constructor uses only required lookups, so a missing or wrongly typed view fails right away with
 * the field name in the message. unbind runs once: it nulls all twelve fragment fields and
 * detaches the login and open-side-bar listeners.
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

public class LogoutFragment_ViewBinding implements Unbinder {
  private LogoutFragment target;

  /**
   * The two clickable views are kept apart from the fragment's fields so unbind can still remove
   * their listeners after those fields are nulled.
   */
  private View viewButtonLogin;
  private View viewOpenSideBar;

  @UiThread
  public LogoutFragment_ViewBinding(final LogoutFragment target, View source) {
    this.target = target;

    View view;
    // The balloon view is checked only for presence, not type, because its field is a plain View.
    target.mLoginBalloonImage = Utils.findRequiredView(source, R.id.image_login_balloon, "field 'mLoginBalloonImage'");
    target.mTextMessage = Utils.findRequiredViewAsType(source, R.id.text_message, "field 'mTextMessage'", TextView.class);
    target.mTextSubMessage = Utils.findRequiredViewAsType(source, R.id.text_sub_message, "field 'mTextSubMessage'", TextView.class);
    // A single lookup serves both the field and the click handler; castView then checks that the
    // view is a TextView.
    view = Utils.findRequiredView(source, R.id.button_login, "field 'mLoginButton' and method 'onLoginButton'");
    target.mLoginButton = Utils.castView(view, R.id.button_login, "field 'mLoginButton'", TextView.class);
    viewButtonLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLoginButton();
      }
    });
    target.mLoginDejiraImage = Utils.findRequiredViewAsType(source, R.id.image_login_dejira, "field 'mLoginDejiraImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.open_side_bar, "field 'mOpenSideBar' and method 'onOpenSideBarButton'");
    // The field and the listener holder are the same View object, and no type cast is needed.
    target.mOpenSideBar = view;
    viewOpenSideBar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOpenSideBarButton();
      }
    });
    // The badge layouts are stored as plain Views, while the badge images must be ImageViews.
    target.mSideBarBadgeOne = Utils.findRequiredView(source, R.id.badge_one, "field 'mSideBarBadgeOne'");
    target.mSideBarBadgeDouble = Utils.findRequiredView(source, R.id.badge_double, "field 'mSideBarBadgeDouble'");
    target.mImageBadgeOne = Utils.findRequiredViewAsType(source, R.id.image_badge_one, "field 'mImageBadgeOne'", ImageView.class);
    target.mImageBadgeDoubleLeft = Utils.findRequiredViewAsType(source, R.id.image_badge_double_left, "field 'mImageBadgeDoubleLeft'", ImageView.class);
    target.mImageBadgeDoubleRight = Utils.findRequiredViewAsType(source, R.id.image_badge_double_right, "field 'mImageBadgeDoubleRight'", ImageView.class);
    target.mImageOpenSideBar = Utils.findRequiredView(source, R.id.image_open_side_bar, "field 'mImageOpenSideBar'");
  }

  @Override
  @CallSuper
  public void unbind() {
    LogoutFragment target = this.target;
    // A second unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLoginBalloonImage = null;
    target.mTextMessage = null;
    target.mTextSubMessage = null;
    target.mLoginButton = null;
    target.mLoginDejiraImage = null;
    target.mOpenSideBar = null;
    target.mSideBarBadgeOne = null;
    target.mSideBarBadgeDouble = null;
    target.mImageBadgeOne = null;
    target.mImageBadgeDoubleLeft = null;
    target.mImageBadgeDoubleRight = null;
    target.mImageOpenSideBar = null;

    // Without these two calls the buttons would keep the fragment alive through their listeners.
    viewButtonLogin.setOnClickListener(null);
    viewButtonLogin = null;
    viewOpenSideBar.setOnClickListener(null);
    viewOpenSideBar = null;
  }
}

/*
 * Connects NewsDetailDialogFragment to the views of its dialog in the form ButterKnife.bind uses.
 * The constructor looks up each required view in source, assigns it to the matching field and
 * wires the close button to onClose. unbind reverses this by clearing every field and the close
 * button's listener. It can succeed only once per binding.
 */
package com.lanretix.dezilla.dialog;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class NewsDetailDialogFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, which uses the null to detect a second call.
   */
  private NewsDetailDialogFragment target;

  /**
   * Kept so that unbind can remove the listener set on the close button.
   */
  private View closeButton;

  @UiThread
  public NewsDetailDialogFragment_ViewBinding(final NewsDetailDialogFragment target,
      View source) {
    this.target = target;

    // findRequiredView fails when the id is absent, and the string names the field in that error.
    target.mDialogContent = Utils.findRequiredView(source, R.id.dialog_content, "field 'mDialogContent'");
    target.mTextTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'mTextTitle'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.button_close, "field 'mButtonClose' and method 'onClose'");
    target.mButtonClose = view;
    closeButton = view;
    // The debouncing listener ignores a click that comes right after another, so a double tap does
    // not run onClose twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClose();
      }
    });
    target.mTextDay = Utils.findRequiredViewAsType(source, R.id.text_day, "field 'mTextDay'", TextView.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview_content, "field 'mWebView'", WebView.class);
    target.mViewBottomButtonBase = Utils.findRequiredView(source, R.id.view_bottom_button_base, "field 'mViewBottomButtonBase'");
    target.mButtonRecommend = Utils.findRequiredViewAsType(source, R.id.button_recommend, "field 'mButtonRecommend'", Button.class);
    target.mProgressView = Utils.findRequiredView(source, R.id.dialog_progress, "field 'mProgressView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    NewsDetailDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later call throws at the check above.
    this.target = null;

    target.mDialogContent = null;
    target.mTextTitle = null;
    target.mButtonClose = null;
    target.mTextDay = null;
    target.mWebView = null;
    target.mViewBottomButtonBase = null;
    target.mButtonRecommend = null;
    target.mProgressView = null;

    closeButton.setOnClickListener(null);
    closeButton = null;
  }
}

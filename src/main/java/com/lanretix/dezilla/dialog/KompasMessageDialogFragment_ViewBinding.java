/*
 * Connects KompasMessageDialogFragment's annotated fields to views under a given root and wires
 * the close button to onClose; unbind reverses both steps. Every lookup is required, so a missing
 * id fails at bind time with the field name in the message. The close click goes through
 * DebouncingOnClickListener, which drops repeated clicks that arrive too quickly.
 */
package com.lanretix.dezilla.dialog;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class KompasMessageDialogFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the binding as already released.
   */
  private KompasMessageDialogFragment target;

  /**
   * Kept so unbind can detach the click listener after the target's own field has been nulled.
   */
  private View viewButtonClose;

  @UiThread
  public KompasMessageDialogFragment_ViewBinding(final KompasMessageDialogFragment target,
      View source) {
    this.target = target;

    target.mDialogContent = Utils.findRequiredView(source, R.id.dialog_content, "field 'mDialogContent'");
    target.mTextTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'mTextTitle'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.button_close, "field 'mButtonClose' and method 'onClose'");
    target.mButtonClose = view;
    this.viewButtonClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClose();
      }
    });
    target.mTextDay = Utils.findRequiredViewAsType(source, R.id.text_day, "field 'mTextDay'", TextView.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview_content, "field 'mWebView'", WebView.class);
    target.mViewBottomButtonBase = Utils.findRequiredView(source, R.id.view_bottom_button_base, "field 'mViewBottomButtonBase'");
    target.mButtonRecommend = Utils.findRequiredViewAsType(source, R.id.button_recommend, "field 'mButtonRecommend'", Button.class);
  }

  @Override
  public void unbind() {
    KompasMessageDialogFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mDialogContent = null;
    target.mTextTitle = null;
    target.mButtonClose = null;
    target.mTextDay = null;
    target.mWebView = null;
    target.mViewBottomButtonBase = null;
    target.mButtonRecommend = null;

    // Clearing the listener releases the anonymous listener's reference back to the fragment.
    this.viewButtonClose.setOnClickListener(null);
    this.viewButtonClose = null;
  }
}

/*
 * Connects the plan notification dialog's views to the fragment's fields and wires the close
 * button to onClose, then undoes all of it in unbind. The constructor runs once per bind, with the
 * dialog as the source. After the single allowed unbind, the fragment's view fields are null.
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

public class PlanNotificationDialogFragment_ViewBinding implements Unbinder {
  private PlanNotificationDialogFragment target;

  /**
   * Kept only so that unbind can clear the click listener set on it.
   */
  private View buttonCloseView;

  @UiThread
  public PlanNotificationDialogFragment_ViewBinding(final PlanNotificationDialogFragment target,
      View source) {
    this.target = target;

    // Each lookup throws with a message naming the field if the id is missing from the layout. The
    // AsType variants also check the view's class.
    target.mDialogContent = Utils.findRequiredView(source, R.id.dialog_content, "field 'mDialogContent'");
    target.mTextTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'mTextTitle'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.button_close, "field 'mButtonClose' and method 'onClose'");
    target.mButtonClose = view;
    this.buttonCloseView = view;
    // Debouncing drops a click that arrives before the next frame, so a double tap calls onClose
    // only once.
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
  }

  @Override
  public void unbind() {
    PlanNotificationDialogFragment target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    target.mDialogContent = null;
    target.mTextTitle = null;
    target.mButtonClose = null;
    target.mTextDay = null;
    target.mWebView = null;
    target.mViewBottomButtonBase = null;
    target.mButtonRecommend = null;

    this.buttonCloseView.setOnClickListener(null);
    this.buttonCloseView = null;
  }
}

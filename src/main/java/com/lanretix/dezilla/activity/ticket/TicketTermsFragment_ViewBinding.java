/*
 * Connects TicketTermsFragment's view fields to the views of its inflated layout and sends clicks
 * on the yes and no buttons to onYesButton and onNoButton through debouncing listeners. unbind
 * undoes all of this.
 */
package com.lanretix.dezilla.activity.ticket;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.view.ScrollWebView;

public class TicketTermsFragment_ViewBinding implements Unbinder {

  private TicketTermsFragment target;

  /**
   * Kept so that unbind can detach the click listeners after the target's fields have been
   * cleared.
   */
  private View yesButtonView;
  private View noButtonView;

  @UiThread
  public TicketTermsFragment_ViewBinding(final TicketTermsFragment target, View source) {
    this.target = target;

    View view;
    target.mTicketTerms = Utils.findRequiredViewAsType(source, R.id.ticket_terms, "field 'mTicketTerms'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.button_yes, "field 'mYesButton' and method 'onYesButton'");
    target.mYesButton = Utils.castView(view, R.id.button_yes, "field 'mYesButton'", TextView.class);
    yesButtonView = view;
    // The debouncing listener drops a rapid repeat click, so onYesButton, which starts a request,
    // is not run twice at once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onYesButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_no, "field 'mNoButton' and method 'onNoButton'");
    target.mNoButton = Utils.castView(view, R.id.button_no, "field 'mNoButton'", TextView.class);
    noButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNoButton();
      }
    });
    target.mTopButton = Utils.findRequiredViewAsType(source, R.id.button_top, "field 'mTopButton'", TextView.class);
    target.mLayoutButtons = Utils.findRequiredView(source, R.id.layout_buttons, "field 'mLayoutButtons'");
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", ScrollWebView.class);
  }

  @Override
  public void unbind() {
    TicketTermsFragment target = this.target;
    // A second call throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTicketTerms = null;
    target.mYesButton = null;
    target.mNoButton = null;
    target.mTopButton = null;
    target.mLayoutButtons = null;
    target.mWebView = null;

    yesButtonView.setOnClickListener(null);
    yesButtonView = null;
    noButtonView.setOnClickListener(null);
    noButtonView = null;
  }
}

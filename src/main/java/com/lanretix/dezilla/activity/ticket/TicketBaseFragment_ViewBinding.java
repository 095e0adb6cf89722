/*
 * Copies the required views out of an inflated layout into the fragment's fields when constructed,
 * and clears those same fields on unbind. Each lookup throws at once if its id is missing or has
 * the wrong type.
 */
package com.lanretix.dezilla.activity.ticket;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.view.JsLinkWebView;

public class TicketBaseFragment_ViewBinding implements Unbinder {
  private TicketBaseFragment target;

  @UiThread
  public TicketBaseFragment_ViewBinding(TicketBaseFragment target, View source) {
    this.target = target;

    target.mJsLinkWebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'mJsLinkWebView'", JsLinkWebView.class);
    target.mFootor = Utils.findRequiredView(source, R.id.layout_footer, "field 'mFootor'");
    target.mProgress = Utils.findRequiredView(source, R.id.progress, "field 'mProgress'");
  }

  @Override
  public void unbind() {
    TicketBaseFragment target = this.target;
    // Because the target is nulled just below, any second call to unbind throws here instead of
    // clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mJsLinkWebView = null;
    target.mFootor = null;
    target.mProgress = null;
  }
}

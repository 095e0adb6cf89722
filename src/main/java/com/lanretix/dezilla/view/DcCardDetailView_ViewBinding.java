/*
 * Binds a DcCardDetailView to its inflated layout by looking up the label, value and margin views
 * by id, failing if any is missing, and clears them again on unbind.
 */
package com.lanretix.dezilla.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.loader.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DcCardDetailView_ViewBinding implements Unbinder {
  private DcCardDetailView target;

  @UiThread
  public DcCardDetailView_ViewBinding(DcCardDetailView target, View source) {
    this.target = target;

    // The text id comes from androidx.loader.R, the others from com.lanretix.datacharge.R.
    target.mText = Utils.findRequiredViewAsType(source, R.id.text, "field 'mText'", TextView.class);
    target.mValue = Utils.findRequiredViewAsType(source, com.lanretix.datacharge.R.id.value, "field 'mValue'", TextView.class);
    // No type check here, because the field is a plain View.
    target.mMarginBottom = Utils.findRequiredView(source, com.lanretix.datacharge.R.id.margin_bottom, "field 'mMarginBottom'");
  }

  @Override
  public void unbind() {
    DcCardDetailView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields makes the binding single use: a repeated unbind throws
    // IllegalStateException.
    this.target = null;

    target.mText = null;
    target.mValue = null;
    target.mMarginBottom = null;
  }
}

/*
 * Binds a FontFitCapacityView to its capacity and GB text views by id, failing if either is
 * missing or is not a TextView, and nulls both fields on unbind.
 */
package com.lanretix.dezilla.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class FontFitCapacityView_ViewBinding implements Unbinder {
  private FontFitCapacityView target;

  @UiThread
  public FontFitCapacityView_ViewBinding(FontFitCapacityView target, View source) {
    this.target = target;

    target.mCapacityView = Utils.findRequiredViewAsType(source, R.id.capacity_view, "field 'mCapacityView'", TextView.class);
    target.mGigaByteView = Utils.findRequiredViewAsType(source, R.id.gb_view, "field 'mGigaByteView'", TextView.class);
  }

  @Override
  public void unbind() {
    FontFitCapacityView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means unbind can run only once; a second call throws.
    this.target = null;

    target.mCapacityView = null;
    target.mGigaByteView = null;
  }
}

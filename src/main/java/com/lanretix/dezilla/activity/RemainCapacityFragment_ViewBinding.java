/*
 * Finds the content LinearLayout under a root view and stores it in the fragment's mContentLayout;
 * unbind nulls the field again.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class RemainCapacityFragment_ViewBinding implements Unbinder {
  private RemainCapacityFragment target;

  @UiThread
  public RemainCapacityFragment_ViewBinding(RemainCapacityFragment target, View source) {
    this.target = target;

    // Throws if the id is absent or the view is not a LinearLayout, so a bound fragment never sees
    // null here.
    target.mContentLayout = Utils.findRequiredViewAsType(source, R.id.layout_remain_capacity_content, "field 'mContentLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    RemainCapacityFragment target = this.target;
    // Guards against a second unbind, since target is nulled below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContentLayout = null;
  }
}

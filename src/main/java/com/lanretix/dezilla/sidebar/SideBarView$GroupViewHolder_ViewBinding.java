/*
 * Sets SideBarView.GroupViewHolder.mTitleView to the platform text1 view of source, failing at
 * once if it is missing or not a TextView. unbind clears the field and throws if it is called a
 * second time.
 */
package com.lanretix.dezilla.sidebar;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SideBarView$GroupViewHolder_ViewBinding implements Unbinder {
  private SideBarView.GroupViewHolder target;

  @UiThread
  public SideBarView$GroupViewHolder_ViewBinding(SideBarView.GroupViewHolder target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'mTitleView'", TextView.class);
  }

  @Override
  public void unbind() {
    SideBarView.GroupViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
  }
}

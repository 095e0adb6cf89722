/*
 * Connects a SideBarView.ChildViewHolder to the icon, title and extra-text views under source,
 * looking each one up by id and checking its type. Any missing or wrongly typed view fails at once
 * rather than leaving a null field. unbind drops the holder reference and clears all three fields.
 */
package com.lanretix.dezilla.sidebar;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class SideBarView$ChildViewHolder_ViewBinding implements Unbinder {
  private SideBarView.ChildViewHolder target;

  @UiThread
  public SideBarView$ChildViewHolder_ViewBinding(SideBarView.ChildViewHolder target, View source) {
    this.target = target;

    target.mIconView = Utils.findRequiredViewAsType(source, R.id.image_icon, "field 'mIconView'", ImageView.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'mTitleView'", TextView.class);
    target.mAdditionalView = Utils.findRequiredViewAsType(source, R.id.text_additional, "field 'mAdditionalView'", TextView.class);
  }

  @Override
  public void unbind() {
    SideBarView.ChildViewHolder target = this.target;
    // The reference is nulled before the fields are cleared, so a second unbind on this object
    // throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIconView = null;
    target.mTitleView = null;
    target.mAdditionalView = null;
  }
}

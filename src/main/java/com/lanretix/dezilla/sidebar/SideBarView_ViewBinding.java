/*
 * Sets SideBarView.mListView to the side_list view of source, which must exist and be an
 * ExpandableListView. unbind clears the field and throws if it is called a second time.
 */
package com.lanretix.dezilla.sidebar;

import android.view.View;
import android.widget.ExpandableListView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class SideBarView_ViewBinding implements Unbinder {
  private SideBarView target;

  @UiThread
  public SideBarView_ViewBinding(SideBarView target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.side_list, "field 'mListView'", ExpandableListView.class);
  }

  @Override
  public void unbind() {
    SideBarView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}

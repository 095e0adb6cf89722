/*
 * Binds MainActivity's side bar and badge views. Most lookups are optional, so layouts without
 * those ids still bind and leave the fields null. Only the close-side-bar button is required, and
 * it also gets a debounced click handler. unbind may run once and nulls every field it set.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.sidebar.SideBarView;

/**
 * Declared final, so unlike the other binding classes here it cannot be subclassed.
 */
public final class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    private View viewCloseSideBar;

    @UiThread
    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;

        View view;
        // Optional lookup: it returns null when the id is absent, but still throws if a view
        // exists with the wrong type.
        target.mDrawerLayout = Utils.findOptionalViewAsType(source, R.id.layout_drawer, "field 'mDrawerLayout'", DrawerLayout.class);
        target.mSideBar = Utils.findOptionalViewAsType(source, R.id.side_bar, "field 'mSideBar'", SideBarView.class);
        // The one required view; without it the constructor throws, because the activity's close
        // handler needs it.
        view = Utils.findRequiredView(source, R.id.close_side_bar, "method 'onCloseSideBarButton'");
        // The same view fills the field and the listener holder, so unbind can clear the listener
        // after the field is nulled.
        target.mCloseSideBar = view;
        viewCloseSideBar = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCloseSideBarButton();
            }
        });
        // Plain findViewById gives null when the id is absent and does no type check, unlike the
        // optional typed lookups.
        target.mSideBarBadgeOneClose = source.findViewById(R.id.badge_one_close);
        target.mSideBarBadgeDoubleClose = source.findViewById(R.id.badge_double_close);
        target.mImageBadgeOneClose = Utils.findOptionalViewAsType(source, R.id.image_badge_one_close, "field 'mImageBadgeOneClose'", ImageView.class);
        target.mImageBadgeDoubleLeftClose = Utils.findOptionalViewAsType(source, R.id.image_badge_double_left_close, "field 'mImageBadgeDoubleLeftClose'", ImageView.class);
        target.mImageBadgeDoubleRightClose = Utils.findOptionalViewAsType(source, R.id.image_badge_double_right_close, "field 'mImageBadgeDoubleRightClose'", ImageView.class);
        target.mImageCloseSideBar = source.findViewById(R.id.image_close_side_bar);
        // The progress view uses the same unchecked lookup, so code that uses mProgressView has to
        // handle null.
        target.mProgressView = source.findViewById(R.id.main_progress);
    }

    @Override
    @CallSuper
    public void unbind() {
        MainActivity target = this.target;
        // Guards against a second unbind, which throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDrawerLayout = null;
        target.mSideBar = null;
        target.mCloseSideBar = null;
        target.mSideBarBadgeOneClose = null;
        target.mSideBarBadgeDoubleClose = null;
        target.mImageBadgeOneClose = null;
        target.mImageBadgeDoubleLeftClose = null;
        target.mImageBadgeDoubleRightClose = null;
        target.mImageCloseSideBar = null;
        target.mProgressView = null;

        // Only one listener was attached, so it is the only one removed.
        viewCloseSideBar.setOnClickListener(null);
        viewCloseSideBar = null;
    }
}

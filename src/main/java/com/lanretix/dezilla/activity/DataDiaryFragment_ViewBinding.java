/*
 * Binds DataDiaryFragment's list and its three TextView buttons, and routes a click on each button
 * to the matching handler on the fragment. Each clickable view is also kept in a field here,
 * because unbind must remove the listeners as well as clear the fragment's fields.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class DataDiaryFragment_ViewBinding implements Unbinder {
    private DataDiaryFragment target;

    /**
     * Kept only so unbind can detach the listener set on each button.
     */
    private View viewButtonLeft;
    private View viewButtonCenter;
    private View viewButtonRight;

    @UiThread
    public DataDiaryFragment_ViewBinding(final DataDiaryFragment target, View source) {
        this.target = target;

        View view;
        target.mDataDiaryListView = Utils.findRequiredViewAsType(source, R.id.data_diary_list, "field 'mDataDiaryListView'", ListView.class);
        // The view is looked up once and used twice: castView checks that it is a TextView for the
        // field, and the same object receives the click listener.
        view = Utils.findRequiredView(source, R.id.button_left, "field 'mButtonLeft' and method 'onClickLeftButton'");
        target.mButtonLeft = Utils.castView(view, R.id.button_left, "field 'mButtonLeft'", TextView.class);
        viewButtonLeft = view;
        // DebouncingOnClickListener ignores further clicks until its posted re-enable has run on
        // the main thread, so a quick double tap calls onClickLeftButton once; the listener
        // captures the constructor's target, not this.target.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickLeftButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_center, "field 'mButtonCenter' and method 'onClickCenterButton'");
        target.mButtonCenter = Utils.castView(view, R.id.button_center, "field 'mButtonCenter'", TextView.class);
        viewButtonCenter = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickCenterButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_right, "field 'mButtonRight' and method 'onClickRightButton'");
        target.mButtonRight = Utils.castView(view, R.id.button_right, "field 'mButtonRight'", TextView.class);
        viewButtonRight = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickRightButton();
            }
        });
    }

    @Override
    public void unbind() {
        DataDiaryFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDataDiaryListView = null;
        target.mButtonLeft = null;
        target.mButtonCenter = null;
        target.mButtonRight = null;

        // Removing the listeners matters because each one holds the fragment through the captured
        // target, which clearing this.target does not release.
        viewButtonLeft.setOnClickListener(null);
        viewButtonLeft = null;
        viewButtonCenter.setOnClickListener(null);
        viewButtonCenter = null;
        viewButtonRight.setOnClickListener(null);
        viewButtonRight = null;
    }
}

/*
 * Binds the screen's four views into the fragment and routes clicks on the detail button to
 * onDetailButton. Both are cleared on unbind, and a second unbind throws IllegalStateException.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class GiveMeNgFragment_ViewBinding implements Unbinder {
    private GiveMeNgFragment target;

    private View detailButtonView;

    @UiThread
    public GiveMeNgFragment_ViewBinding(GiveMeNgFragment target, View source) {
        this.target = target;

        target.mTitleImage = Utils.findRequiredViewAsType(source, R.id.image_title, "field 'mTitleImage'", TextView.class);
        target.mTextImage = Utils.findRequiredViewAsType(source, R.id.image_text, "field 'mTextImage'", TextView.class);
        // The detail button is looked up once and used twice: it is cast to TextView for the
        // field, and kept as detailButtonView so unbind can remove its click listener.
        View view = Utils.findRequiredView(source, R.id.button_detail_text, "field 'mDetailButtonText' and method 'onDetailButton'");
        target.mDetailButtonText = Utils.castView(view, R.id.button_detail_text, "field 'mDetailButtonText'", TextView.class);
        detailButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDetailButton();
            }
        });
        target.mDejiraImage = Utils.findRequiredView(source, R.id.image_dejira, "field 'mDejiraImage'");
    }

    @Override
    public void unbind() {
        GiveMeNgFragment target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        // Nulling target first makes any repeated unbind fail at the check above.
        this.target = null;
        target.mTitleImage = null;
        target.mTextImage = null;
        target.mDetailButtonText = null;
        target.mDejiraImage = null;

        detailButtonView.setOnClickListener(null);
        detailButtonView = null;
    }
}

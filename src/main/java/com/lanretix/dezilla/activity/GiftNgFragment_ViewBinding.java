/*
 * Connects a GiftNgFragment to views in its inflated layout. The constructor looks up four text
 * views and one plain view by id and stores them in the fragment's fields. It also attaches a
 * click listener that calls onDetailButton. unbind reverses all of this and throws if it is called
 * a second time.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class GiftNgFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, so a second unbind call sees null and throws.
     */
    private GiftNgFragment target;

    private View detailButtonView;

    @UiThread
    public GiftNgFragment_ViewBinding(final GiftNgFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from source or the view is not a
        // TextView, so a layout change shows up at bind time.
        target.mTitleImage = Utils.findRequiredViewAsType(source, R.id.image_title, "field 'mTitleImage'", TextView.class);
        target.mText01Image = Utils.findRequiredViewAsType(source, R.id.image_text_01, "field 'mText01Image'", TextView.class);
        target.mText02Image = Utils.findRequiredViewAsType(source, R.id.image_text_02, "field 'mText02Image'", TextView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.button_detail, "field 'mDetailButton' and method 'onDetailButton'");
        target.mDetailButton = Utils.castView(view, R.id.button_detail, "field 'mDetailButton'", TextView.class);
        // Kept only so that unbind can remove the listener later.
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
        GiftNgFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleImage = null;
        target.mText01Image = null;
        target.mText02Image = null;
        target.mDetailButton = null;
        target.mDejiraImage = null;

        detailButtonView.setOnClickListener(null);
        detailButtonView = null;
    }
}

/*
 * Binds LolaErrorFragment's image, title and message views and its two TextView buttons. A click
 * on button1 goes to onButton1 and a click on button2 goes to onButton2. unbind clears all five
 * fields, then detaches both listeners through the views kept in viewButton1 and viewButton2.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class LolaErrorFragment_ViewBinding implements Unbinder {
    private LolaErrorFragment target;

    private View viewButton1;
    private View viewButton2;

    @UiThread
    public LolaErrorFragment_ViewBinding(final LolaErrorFragment target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws IllegalStateException if the id is absent or the view has
        // the wrong type, so the layout must provide image_error_dejira, text_title, text_message,
        // button1 and button2.
        target.mDejiraImage = Utils.findRequiredViewAsType(source, R.id.image_error_dejira, "field 'mDejiraImage'", ImageView.class);
        target.mTextTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'mTextTitle'", TextView.class);
        target.mTextMessage = Utils.findRequiredViewAsType(source, R.id.text_message, "field 'mTextMessage'", TextView.class);
        view = Utils.findRequiredView(source, R.id.button1, "field 'mButton1' and method 'onButton1'");
        target.mButton1 = Utils.castView(view, R.id.button1, "field 'mButton1'", TextView.class);
        viewButton1 = view;
        // Debounced, so a burst of taps before the posted re-enable runs triggers onButton1 a
        // single time.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onButton1();
            }
        });
        view = Utils.findRequiredView(source, R.id.button2, "field 'mButton2' and method 'onButton2'");
        target.mButton2 = Utils.castView(view, R.id.button2, "field 'mButton2'", TextView.class);
        viewButton2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onButton2();
            }
        });
    }

    @Override
    public void unbind() {
        LolaErrorFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDejiraImage = null;
        target.mTextTitle = null;
        target.mTextMessage = null;
        target.mButton1 = null;
        target.mButton2 = null;

        // Listener removal comes after the field clearing and relies on the stored views, since
        // the fragment's button fields are already null.
        viewButton1.setOnClickListener(null);
        viewButton1 = null;
        viewButton2.setOnClickListener(null);
        viewButton2 = null;
    }
}

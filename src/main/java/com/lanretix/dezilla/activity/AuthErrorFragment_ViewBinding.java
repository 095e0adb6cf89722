/*
 * Connects AuthErrorFragment's image, title, message and button views to its fields from the given
 * root view, and routes the two buttons' clicks to onButton1 and onButton2. A lookup throws if a
 * view is missing or has the wrong type. The two button views are kept so that unbind can detach
 * their listeners after clearing the fields. A second unbind throws.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class AuthErrorFragment_ViewBinding implements Unbinder {
    private AuthErrorFragment target;

    private View button1View;
    private View button2View;

    @UiThread
    public AuthErrorFragment_ViewBinding(final AuthErrorFragment target, View source) {
        this.target = target;

        target.mDejiraImage = Utils.findRequiredView(source, R.id.image_error_dejira, "field 'mDejiraImage'");
        target.mTextTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'mTextTitle'", TextView.class);
        target.mTextMessage1 = Utils.findRequiredViewAsType(source, R.id.text_message1, "field 'mTextMessage1'", TextView.class);
        target.mTextMessage2 = Utils.findRequiredViewAsType(source, R.id.text_message2, "field 'mTextMessage2'", TextView.class);
        View button1 = Utils.findRequiredView(source, R.id.button1, "field 'mButton1' and method 'onButton1'");
        target.mButton1 = Utils.castView(button1, R.id.button1, "field 'mButton1'", TextView.class);
        button1View = button1;
        // DebouncingOnClickListener drops a click that arrives right after another one, so a
        // double tap does not retry or cancel twice.
        button1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onButton1();
            }
        });
        View button2 = Utils.findRequiredView(source, R.id.button2, "field 'mButton2' and method 'onButton2'");
        target.mButton2 = Utils.castView(button2, R.id.button2, "field 'mButton2'", TextView.class);
        button2View = button2;
        button2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onButton2();
            }
        });
    }

    @Override
    public void unbind() {
        AuthErrorFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulled first so a repeated unbind hits the exception above.
        this.target = null;

        target.mDejiraImage = null;
        target.mTextTitle = null;
        target.mTextMessage1 = null;
        target.mTextMessage2 = null;
        target.mButton1 = null;
        target.mButton2 = null;

        // Removing the listeners stops the views from holding the fragment after unbinding.
        button1View.setOnClickListener(null);
        button1View = null;
        button2View.setOnClickListener(null);
        button2View = null;
    }
}

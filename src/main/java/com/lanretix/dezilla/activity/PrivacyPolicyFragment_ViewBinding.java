/*
 * Binds PrivacyPolicyFragment's title, message, web view, button container and yes/no buttons.
 * Clicks on the two buttons go to onYesButton and onNoButton. The two clickable views are stored
 * here so unbind can take their listeners off after it has cleared the six fields and the target.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.view.ScrollWebView;

public class PrivacyPolicyFragment_ViewBinding implements Unbinder {
    private PrivacyPolicyFragment target;

    private View viewButtonYes;
    private View viewButtonNo;

    @UiThread
    public PrivacyPolicyFragment_ViewBinding(final PrivacyPolicyFragment target, View source) {
        this.target = target;

        View view;
        // mTitleImage is bound as a TextView, so the view with id image_title must be a TextView
        // or the lookup throws.
        target.mTitleImage = Utils.findRequiredViewAsType(source, R.id.image_title, "field 'mTitleImage'", TextView.class);
        view = Utils.findRequiredView(source, R.id.button_yes, "field 'mYesButton' and method 'onYesButton'");
        target.mYesButton = Utils.castView(view, R.id.button_yes, "field 'mYesButton'", TextView.class);
        viewButtonYes = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onYesButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_no, "field 'mNoButton' and method 'onNoButton'");
        target.mNoButton = Utils.castView(view, R.id.button_no, "field 'mNoButton'", TextView.class);
        viewButtonNo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNoButton();
            }
        });
        // The view under webview must be a ScrollWebView; any other type fails the type check.
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", ScrollWebView.class);
        target.mMessageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'mMessageView'", TextView.class);
        // Plain findRequiredView does no type check, so mLayoutButtons receives whatever view
        // carries layout_buttons.
        target.mLayoutButtons = Utils.findRequiredView(source, R.id.layout_buttons, "field 'mLayoutButtons'");
    }

    @Override
    public void unbind() {
        PrivacyPolicyFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleImage = null;
        target.mYesButton = null;
        target.mNoButton = null;
        target.mWebView = null;
        target.mMessageView = null;
        target.mLayoutButtons = null;

        // Dropping the listeners stops further taps from reaching the fragment, since each
        // listener kept its own reference to it.
        viewButtonYes.setOnClickListener(null);
        viewButtonYes = null;
        viewButtonNo.setOnClickListener(null);
        viewButtonNo = null;
    }
}

/*
 * Binds the JsLinkWebView with id web_view into ChargeCapacityCompleteFragment.mJsLinkWebView. On
 * unbind it clears that field so the fragment drops the view reference.
 */
package com.lanretix.dezilla.activity;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.view.JsLinkWebView;

public class ChargeCapacityCompleteFragment_ViewBinding implements Unbinder {
    private ChargeCapacityCompleteFragment target;

    @UiThread
    public ChargeCapacityCompleteFragment_ViewBinding(ChargeCapacityCompleteFragment target, View source) {
        this.target = target;

        // Throws IllegalStateException if web_view is missing from the layout or is not a
        // JsLinkWebView.
        target.mJsLinkWebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'mJsLinkWebView'", JsLinkWebView.class);
    }

    @Override
    public void unbind() {
        ChargeCapacityCompleteFragment target = this.target;
        // Unbinding twice throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mJsLinkWebView = null;
    }
}

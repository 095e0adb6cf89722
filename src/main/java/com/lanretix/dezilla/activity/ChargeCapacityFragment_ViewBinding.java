/*
 * Looks up web_view as a JsLinkWebView and stores it in ChargeCapacityFragment.mJsLinkWebView.
 * unbind nulls that field and the target, so the binding can be released only once.
 */
package com.lanretix.dezilla.activity;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.view.JsLinkWebView;

public class ChargeCapacityFragment_ViewBinding implements Unbinder {
    private ChargeCapacityFragment target;

    @UiThread
    public ChargeCapacityFragment_ViewBinding(ChargeCapacityFragment target, View source) {
        this.target = target;

        target.mJsLinkWebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'mJsLinkWebView'", JsLinkWebView.class);
    }

    @Override
    public void unbind() {
        ChargeCapacityFragment target = this.target;
        // target is null only after an earlier unbind, so repeating the call throws
        // IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mJsLinkWebView = null;
    }
}

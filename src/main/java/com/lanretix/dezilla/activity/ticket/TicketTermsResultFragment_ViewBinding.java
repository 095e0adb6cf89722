/*
 * Connects the views in TicketTermsResultFragment's layout to its fields and routes the top
 * button's clicks to onTopButton. The constructor looks up each view by id and fails with the
 * quoted field description when a view is missing or of the wrong type. It also keeps the top
 * button so that unbind can remove its listener. unbind clears the fields and the listener, and
 * nulls the target first so that a second call throws.
 */
package com.lanretix.dezilla.activity.ticket;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.view.ScrollWebView;

public class TicketTermsResultFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a repeated unbind is detected.
     */
    private TicketTermsResultFragment target;

    /**
     * Kept only so unbind can detach the click listener.
     */
    private View topButtonView;

    @UiThread
    public TicketTermsResultFragment_ViewBinding(final TicketTermsResultFragment target, View source) {
        this.target = target;

        View view;
        target.mTicketTerms = Utils.findRequiredViewAsType(source, R.id.ticket_terms, "field 'mTicketTerms'", FrameLayout.class);
        target.mYesButton = Utils.findRequiredViewAsType(source, R.id.button_yes, "field 'mYesButton'", TextView.class);
        target.mNoButton = Utils.findRequiredViewAsType(source, R.id.button_no, "field 'mNoButton'", TextView.class);
        // The top button is looked up untyped and then cast, because the same view serves both a
        // field and a click method.
        view = Utils.findRequiredView(source, R.id.button_top, "field 'mTopButton' and method 'onTopButton'");
        target.mTopButton = Utils.castView(view, R.id.button_top, "field 'mTopButton'", TextView.class);
        topButtonView = view;
        // The debouncing listener drops rapid repeat clicks before they reach doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTopButton();
            }
        });
        target.mLayoutButtons = Utils.findRequiredView(source, R.id.layout_buttons, "field 'mLayoutButtons'");
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", ScrollWebView.class);
    }

    @Override
    public void unbind() {
        TicketTermsResultFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTicketTerms = null;
        target.mYesButton = null;
        target.mNoButton = null;
        target.mTopButton = null;
        target.mLayoutButtons = null;
        target.mWebView = null;

        // Removing the listener drops the view's reference to the fragment through this binding.
        topButtonView.setOnClickListener(null);
        topButtonView = null;
    }
}

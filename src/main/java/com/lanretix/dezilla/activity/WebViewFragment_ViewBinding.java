/*
 * Extends the ticket base fragment's binding with a WebViewFragment's back, forward and reload
 * buttons. Each button is assigned into the fragment, and its clicks are routed to onBackButton,
 * onForwardButton or onReloadButton. The base binding runs first in the constructor and last in
 * unbind. So these fields are set after the base fields and cleared before them, and a second
 * unbind throws.
 */
package com.lanretix.dezilla.activity;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.activity.ticket.TicketBaseFragment_ViewBinding;

public class WebViewFragment_ViewBinding extends TicketBaseFragment_ViewBinding {
    /**
     * These three references let unbind remove the click listeners after the fragment's fields
     * have been nulled.
     */
    private View backButtonView;
    private View forwardButtonView;
    private View reloadButtonView;
    private WebViewFragment target;

    @UiThread
    public WebViewFragment_ViewBinding(final WebViewFragment webViewFragment, View view) {
        // Binding the base views first means a failed base lookup surfaces before any button
        // lookup.
        super(webViewFragment, view);
        this.target = webViewFragment;
        View backView = Utils.findRequiredView(view, R.id.button_back, "field 'mBackButton' and method 'onBackButton'");
        webViewFragment.mBackButton = backView;
        this.backButtonView = backView;
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                webViewFragment.onBackButton();
            }
        });
        View forwardView = Utils.findRequiredView(view, R.id.button_forward, "field 'mForwardButton' and method 'onForwardButton'");
        webViewFragment.mForwardButton = forwardView;
        this.forwardButtonView = forwardView;
        forwardView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                webViewFragment.onForwardButton();
            }
        });
        View reloadView = Utils.findRequiredView(view, R.id.button_reload, "field 'mReloadButton' and method 'onReloadButton'");
        webViewFragment.mReloadButton = reloadView;
        this.reloadButtonView = reloadView;
        reloadView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                webViewFragment.onReloadButton();
            }
        });
    }

    @Override
    public void unbind() {
        WebViewFragment webViewFragment = this.target;
        if (webViewFragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling target before anything else makes a repeat unbind fail the check above.
        this.target = null;
        webViewFragment.mBackButton = null;
        webViewFragment.mForwardButton = null;
        webViewFragment.mReloadButton = null;
        this.backButtonView.setOnClickListener(null);
        this.backButtonView = null;
        this.forwardButtonView.setOnClickListener(null);
        this.forwardButtonView = null;
        this.reloadButtonView.setOnClickListener(null);
        this.reloadButtonView = null;
        // The base binding is released only after this class has cleared its own fields and
        // listeners.
        super.unbind();
    }
}

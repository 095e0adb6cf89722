/*
 * Binds the views of InfoFragment.RecommendDialogFragment to its fields and wires the close button
 * to onClose; unbind undoes all of it. The constructor runs on the UI thread with the dialog's
 * inflated root as source. unbind may be called only once.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class InfoFragment$RecommendDialogFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by the first unbind, which is how a second call is detected.
     */
    private InfoFragment.RecommendDialogFragment target;

    /**
     * Kept so unbind can remove the click listener from the close button after the target's own
     * field is cleared.
     */
    private View buttonCloseView;

    @UiThread
    public InfoFragment$RecommendDialogFragment_ViewBinding(InfoFragment.RecommendDialogFragment target, View source) {
        this.target = target;

        // Each findRequired call throws if the id is missing from source; the quoted text names
        // the field in that error message.
        target.mDialogContent = Utils.findRequiredView(source, R.id.dialog_content, "field 'mDialogContent'");
        target.mTextTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'mTextTitle'", TextView.class);
        buttonCloseView = Utils.findRequiredView(source, R.id.button_close, "field 'mButtonClose' and method 'onClose'");
        target.mButtonClose = buttonCloseView;
        // The debouncing listener ignores further clicks until the main thread has handled the
        // first one, so a quick double tap calls onClose only once.
        buttonCloseView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClose();
            }
        });
        target.mTextDay = Utils.findRequiredViewAsType(source, R.id.text_day, "field 'mTextDay'", TextView.class);
        // findRequiredViewAsType also throws if the found view is not a WebView.
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview_content, "field 'mWebView'", WebView.class);
        target.mViewBottomButtonBase = Utils.findRequiredView(source, R.id.view_bottom_button_base, "field 'mViewBottomButtonBase'");
        target.mButtonRecommend = Utils.findRequiredViewAsType(source, R.id.button_recommend, "field 'mButtonRecommend'", Button.class);
    }

    @Override
    public void unbind() {
        InfoFragment.RecommendDialogFragment target = this.target;
        // A second unbind fails fast here, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDialogContent = null;
        target.mTextTitle = null;
        target.mButtonClose = null;
        target.mTextDay = null;
        target.mWebView = null;
        target.mViewBottomButtonBase = null;
        target.mButtonRecommend = null;

        // Removing the listener drops the reference from the button back to the target, so the
        // view no longer keeps the dialog fragment reachable.
        buttonCloseView.setOnClickListener(null);
        buttonCloseView = null;
    }
}

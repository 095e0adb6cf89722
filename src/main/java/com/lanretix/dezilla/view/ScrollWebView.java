/*
 * A WebView that passes each scroll change to at most one callback, after the base class has
 * handled it.
 */
package com.lanretix.dezilla.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * スクロール変更を検知するWebViewのカスタマイズ
 */

public class ScrollWebView extends WebView {
    private ScrollWebView.OnScrollChangedCallback callback;

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (null != this.callback) {
            this.callback.onScrolled(l, t);
        }
    }

    /**
     * Replaces any earlier callback; null stops the reports.
     */
    public void setOnScrollChangedCallback(ScrollWebView.OnScrollChangedCallback OnScrollChangedCallback) {
        this.callback = OnScrollChangedCallback;
    }

    public interface OnScrollChangedCallback {

        /**
         * Receives the new horizontal and vertical scroll offsets; the old offsets are not passed
         * on.
         */
        void onScrolled(int l, int t);
    }
}

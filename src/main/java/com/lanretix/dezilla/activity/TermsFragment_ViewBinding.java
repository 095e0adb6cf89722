/*
 * Binds a TermsFragment's views from an inflated layout and wires its yes and no buttons to the
 * fragment's handlers. The constructor looks up each required view by id and assigns it into the
 * fragment's fields. It also keeps its own references to the two clickable views so their
 * listeners can be removed later. unbind undoes all of this and may run only once, because a
 * second call finds target already nulled and throws.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.view.CustomScrollView;

public class TermsFragment_ViewBinding implements Unbinder {
    private TermsFragment target;
    /**
     * Kept so unbind can detach the click listener after the fragment's own field has been nulled;
     * at that point this is the only remaining handle.
     */
    private View yesButtonView;
    private View noButtonView;

    @UiThread
    public TermsFragment_ViewBinding(final TermsFragment termsFragment, View view) {
        this.target = termsFragment;
        // findRequiredViewAsType fails if the id is absent or the view is not a TextView; the
        // quoted string names the field in that failure message.
        termsFragment.mEulaTitleImage = (TextView) Utils.findRequiredViewAsType(view, R.id.image_eula_title, "field 'mEulaTitleImage'", TextView.class);
        View yesView = Utils.findRequiredView(view, R.id.button_yes, "field 'mYesButton' and method 'onYesButton'");
        termsFragment.mYesButton = (TextView) Utils.castView(yesView, R.id.button_yes, "field 'mYesButton'", TextView.class);
        this.yesButtonView = yesView;
        // DebouncingOnClickListener suppresses clicks that arrive in quick succession, so a rapid
        // double tap calls onYesButton once.
        yesView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                termsFragment.onYesButton();
            }
        });
        View noView = Utils.findRequiredView(view, R.id.button_no, "field 'mNoButton' and method 'onNoButton'");
        termsFragment.mNoButton = (TextView) Utils.castView(noView, R.id.button_no, "field 'mNoButton'", TextView.class);
        this.noButtonView = noView;
        noView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                termsFragment.onNoButton();
            }
        });
        termsFragment.mContentView = (TextView) Utils.findRequiredViewAsType(view, R.id.text_content, "field 'mContentView'", TextView.class);
        termsFragment.mLayoutButtons = Utils.findRequiredView(view, R.id.layout_buttons, "field 'mLayoutButtons'");
        termsFragment.mMessageView = (TextView) Utils.findRequiredViewAsType(view, R.id.terms_message, "field 'mMessageView'", TextView.class);
        termsFragment.mScroll = (CustomScrollView) Utils.findRequiredViewAsType(view, R.id.scroll, "field 'mScroll'", CustomScrollView.class);
    }

    @Override
    public void unbind() {
        TermsFragment termsFragment = this.target;
        if (termsFragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields so that a repeat unbind hits the check above instead of
        // running against a released fragment.
        this.target = null;
        termsFragment.mEulaTitleImage = null;
        termsFragment.mYesButton = null;
        termsFragment.mNoButton = null;
        termsFragment.mContentView = null;
        termsFragment.mLayoutButtons = null;
        termsFragment.mMessageView = null;
        termsFragment.mScroll = null;
        // Removing the listeners drops the anonymous classes, which capture termsFragment, so the
        // views no longer reach the fragment.
        this.yesButtonView.setOnClickListener(null);
        this.yesButtonView = null;
        this.noButtonView.setOnClickListener(null);
        this.noButtonView = null;
    }
}

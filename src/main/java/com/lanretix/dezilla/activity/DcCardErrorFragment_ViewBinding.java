/*
 * Connects DcCardErrorFragment to its inflated layout and undoes that connection on unbind. The
 * constructor looks up each required view by id, stores it in the matching fragment field and
 * attaches click listeners that call the fragment's handlers. The three clickable views are also
 * kept in fields of this binder so their listeners can be removed later. The fragment calls unbind
 * from onDestroyView, once per binding.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class DcCardErrorFragment_ViewBinding implements Unbinder {

    /**
     * Becomes null on unbind, which also marks the bindings as cleared.
     */
    private DcCardErrorFragment target;

    private View buttonAreaView;

    private View homeButtonView;

    private View faqButtonView;

    @UiThread
    public DcCardErrorFragment_ViewBinding(final DcCardErrorFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is missing from the layout and puts the quoted
        // description in the message, so a renamed layout id fails at bind time instead of leaving
        // a null field.
        target.mDejiraImage = Utils.findRequiredView(source, R.id.image_error_dejira, "field 'mDejiraImage'");
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'mTitle'", TextView.class);
        target.mLineView = Utils.findRequiredView(source, R.id.message_title_line, "field 'mLineView'");
        target.mInputCodeArea = Utils.findRequiredView(source, R.id.input_code_area, "field 'mInputCodeArea'");
        target.mInputCodeText = Utils.findRequiredViewAsType(source, R.id.text_input_code, "field 'mInputCodeText'", TextView.class);
        target.mCodeText = Utils.findRequiredViewAsType(source, R.id.text_code, "field 'mCodeText'", TextView.class);
        // The button area serves as both the mBackButtonArea field and the click target for
        // onClick, so one lookup covers both.
        view = Utils.findRequiredView(source, R.id.button_area, "field 'mBackButtonArea' and method 'onClick'");
        target.mBackButtonArea = view;
        buttonAreaView = view;
        // DebouncingOnClickListener drops clicks that arrive right after one has been handled, so
        // a double tap runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick();
            }
        });
        target.mButton = Utils.findRequiredViewAsType(source, R.id.button, "field 'mButton'", TextView.class);
        view = Utils.findRequiredView(source, R.id.home_button, "field 'mHomeButton' and method 'onClickHome'");
        // castView checks that the found view is a TextView before assigning it and fails with the
        // description otherwise.
        target.mHomeButton = Utils.castView(view, R.id.home_button, "field 'mHomeButton'", TextView.class);
        homeButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickHome();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_faq, "field 'mFaqButton' and method 'onClickFaq'");
        target.mFaqButton = Utils.castView(view, R.id.button_faq, "field 'mFaqButton'", TextView.class);
        faqButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickFaq();
            }
        });
    }

    @Override
    public void unbind() {
        // Reads the target into a local variable and clears the field first, so a second unbind
        // hits the exception below instead of clearing the fields twice.
        DcCardErrorFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mDejiraImage = null;
        target.mTitle = null;
        target.mLineView = null;
        target.mInputCodeArea = null;
        target.mInputCodeText = null;
        target.mCodeText = null;
        target.mBackButtonArea = null;
        target.mButton = null;
        target.mHomeButton = null;
        target.mFaqButton = null;

        // Listeners are removed through the stored views, not the fragment fields, because those
        // fields were just set to null.
        buttonAreaView.setOnClickListener(null);
        buttonAreaView = null;
        homeButtonView.setOnClickListener(null);
        homeButtonView = null;
        faqButtonView.setOnClickListener(null);
        faqButtonView = null;
    }
}

/*
 * Binds DcCardInputFragment to its layout and undoes that binding on unbind. The constructor fills
 * the edit area and edit field and wires taps on the edit area, the confirm button and the back
 * button to the fragment's handlers. unbind clears those fields and listeners and may run only
 * once.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class DcCardInputFragment_ViewBinding implements Unbinder {

    private DcCardInputFragment target;

    /**
     * Kept, like the two button views, only so that unbind can remove its listener.
     */
    private View editAreaView;

    private View confirmButtonView;

    private View backButtonView;

    @UiThread
    public DcCardInputFragment_ViewBinding(final DcCardInputFragment target, View source) {
        this.target = target;

        View view;
        // The edit area is both a field and a click target, so a tap anywhere in its frame shows
        // the keyboard for the field.
        view = Utils.findRequiredView(source, R.id.edit_1_area, "field 'mEditTextArea1' and method 'onClickEdit1'");
        target.mEditTextArea1 = view;
        editAreaView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickEdit1();
            }
        });
        // findRequiredViewAsType also checks that the view is an EditText and fails at bind time
        // otherwise.
        target.mEditText1 = Utils.findRequiredViewAsType(source, R.id.edit_1, "field 'mEditText1'", EditText.class);
        view = Utils.findRequiredView(source, R.id.button_confirm, "method 'onClickButton'");
        confirmButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_back, "method 'onClickBack'");
        backButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickBack();
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind finds target null and throws instead of clearing again.
        DcCardInputFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Setting these fields to null is what the fragment's focus listener checks to skip work
        // once the views are gone.
        target.mEditTextArea1 = null;
        target.mEditText1 = null;

        editAreaView.setOnClickListener(null);
        editAreaView = null;
        confirmButtonView.setOnClickListener(null);
        confirmButtonView = null;
        backButtonView.setOnClickListener(null);
        backButtonView = null;
    }
}

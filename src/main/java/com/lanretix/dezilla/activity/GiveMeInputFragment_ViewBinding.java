/*
 * Connects the fragment's annotated fields and click handlers to views in the inflated layout, and
 * undoes all of it on unbind. The constructor looks up each required view by id, stores it in the
 * fragment field, and attaches debouncing click listeners that forward to the fragment's handler
 * methods. The four clickable views are also kept here so unbind can detach their listeners. A
 * second unbind throws IllegalStateException because target is already null.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.view.LinkedTextView;

public class GiveMeInputFragment_ViewBinding implements Unbinder {
    private GiveMeInputFragment target;

    private View closeKeyboardButton;

    private View sendButton;

    private View backButton;

    private View otherSelectButton;

    @UiThread
    public GiveMeInputFragment_ViewBinding(GiveMeInputFragment target, View source) {
        this.target = target;

        // Each lookup names the field in its failure message when the id is missing or the view
        // has the wrong type.
        target.mTextTargetName = Utils.findRequiredViewAsType(source, R.id.text_target_name, "field 'mTextTargetName'", TextView.class);
        target.mTextTargetPhone = Utils.findRequiredViewAsType(source, R.id.text_target_phone, "field 'mTextTargetPhone'", TextView.class);
        target.mEditMessage = Utils.findRequiredViewAsType(source, R.id.edit_message, "field 'mEditMessage'", EditText.class);
        target.mTextDescription = Utils.findRequiredViewAsType(source, R.id.text_description, "field 'mTextDescription'", TextView.class);
        target.mLayoutInputModeButtons = Utils.findRequiredView(source, R.id.layout_input_mode_buttons, "field 'mLayoutInputModeButtons'");
        target.mLayoutCompleteModeButtons = Utils.findRequiredView(source, R.id.layout_complete_mode_buttons, "field 'mLayoutCompleteModeButtons'");
        target.mTextAttention = Utils.findRequiredViewAsType(source, R.id.text_attention, "field 'mTextAttention'", LinkedTextView.class);
        target.mLayoutCloseKeyboard = Utils.findRequiredView(source, R.id.layout_close_keyboard, "field 'mLayoutCloseKeyboard'");
        View view;
        view = Utils.findRequiredView(source, R.id.button_close_keyboard, "method 'onCloseKeyboardButton'");
        closeKeyboardButton = view;
        // DebouncingOnClickListener suppresses rapid repeated clicks, so a quick double tap on
        // send does not start two requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCloseKeyboardButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_send, "method 'onSendButton'");
        sendButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSendButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_back, "method 'onBackButton'");
        backButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Back and other-select share onBackButton. The clicked view is cast to Button and
                // passed in so the handler can tell them apart by id.
                target.onBackButton(Utils.castParam(v, "doClick", 0, "onBackButton", 0, Button.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.button_other_select, "method 'onBackButton'");
        otherSelectButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackButton(Utils.castParam(v, "doClick", 0, "onBackButton", 0, Button.class));
            }
        });
    }

    @Override
    public void unbind() {
        GiveMeInputFragment target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        // target is nulled first so a repeated unbind hits the exception above instead of touching
        // the views again.
        this.target = null;
        target.mTextTargetName = null;
        target.mTextTargetPhone = null;
        target.mEditMessage = null;
        target.mTextDescription = null;
        target.mLayoutInputModeButtons = null;
        target.mLayoutCompleteModeButtons = null;
        target.mTextAttention = null;
        target.mLayoutCloseKeyboard = null;

        // Listeners are detached so the views stop referencing this binding and, through it, the
        // fragment.
        closeKeyboardButton.setOnClickListener(null);
        closeKeyboardButton = null;

        sendButton.setOnClickListener(null);
        sendButton = null;

        backButton.setOnClickListener(null);
        backButton = null;

        otherSelectButton.setOnClickListener(null);
        otherSelectButton = null;
    }
}

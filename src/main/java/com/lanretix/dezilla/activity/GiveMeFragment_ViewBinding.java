/*
 * Connects a GiveMeFragment to its layout. The constructor stores six container views in the
 * fragment's fields and wires five button ids to the fragment's launch handlers, each through a
 * DebouncingOnClickListener. Each button's view is kept in its own field so unbind can detach its
 * listener after clearing the fragment fields. The button ids are separate from the
 * layout_launch_* container ids that the fragment shows or hides.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class GiveMeFragment_ViewBinding implements Unbinder {

    /**
     * Null after unbind; unbind throws if it is already null, so it can run at most once per
     * binding.
     */
    private GiveMeFragment target;

    private View lineButtonView;
    private View auMailButtonView;
    private View mailButtonView;
    private View smsButtonView;
    private View auSmsButtonView;

    @UiThread
    public GiveMeFragment_ViewBinding(final GiveMeFragment target, View source) {
        this.target = target;

        // findRequiredView throws if an id is absent from source, so each of these ids must exist
        // in the inflated layout.
        target.mButtonLaunchAuMail = Utils.findRequiredView(source, R.id.layout_launch_aumail, "field 'mButtonLaunchAuMail'");
        target.mButtonLaunchMail = Utils.findRequiredView(source, R.id.layout_launch_mail, "field 'mButtonLaunchMail'");
        target.mButtonLaunchLine = Utils.findRequiredView(source, R.id.layout_launch_line, "field 'mButtonLaunchLine'");
        target.mButtonLaunchAuSms = Utils.findRequiredView(source, R.id.layout_launch_ausms, "field 'mButtonLaunchAuSms'");
        target.mButtonLaunchSms = Utils.findRequiredView(source, R.id.layout_launch_sms, "field 'mButtonLaunchSms'");
        target.mLayoutTargetListBase = Utils.findRequiredViewAsType(source, R.id.layout_target_list_base, "field 'mLayoutTargetListBase'", LinearLayout.class);

        View view;
        view = Utils.findRequiredView(source, R.id.button_launch_line, "method 'onLaunchLineButton'");
        lineButtonView = view;
        // DebouncingOnClickListener drops repeated clicks that arrive within the same main-thread
        // frame, so a double tap starts the intent once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLaunchLineButton();
            }
        });

        // The button_launch_aumail id goes to onLaunchMailButton and button_launch_mail goes to
        // onLaunchEMailButton; swapping them would start the wrong mail intent.
        view = Utils.findRequiredView(source, R.id.button_launch_aumail, "method 'onLaunchMailButton'");
        auMailButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLaunchMailButton();
            }
        });

        view = Utils.findRequiredView(source, R.id.button_launch_mail, "method 'onLaunchEMailButton'");
        mailButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLaunchEMailButton();
            }
        });

        view = Utils.findRequiredView(source, R.id.button_launch_sms, "method 'onLaunchSmsButton'");
        smsButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLaunchSmsButton();
            }
        });

        view = Utils.findRequiredView(source, R.id.button_launch_ausms, "method 'onLaunchAuSmsButton'");
        auSmsButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLaunchAuSmsButton();
            }
        });
    }

    @Override
    public void unbind() {
        GiveMeFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mButtonLaunchAuMail = null;
        target.mButtonLaunchMail = null;
        target.mButtonLaunchLine = null;
        target.mButtonLaunchAuSms = null;
        target.mButtonLaunchSms = null;
        target.mLayoutTargetListBase = null;

        // Each listener is removed so that the detached views no longer hold the fragment through
        // the anonymous listeners.
        lineButtonView.setOnClickListener(null);
        lineButtonView = null;
        auMailButtonView.setOnClickListener(null);
        auMailButtonView = null;
        mailButtonView.setOnClickListener(null);
        mailButtonView = null;
        smsButtonView.setOnClickListener(null);
        smsButtonView = null;
        auSmsButtonView.setOnClickListener(null);
        auSmsButtonView = null;
    }
}

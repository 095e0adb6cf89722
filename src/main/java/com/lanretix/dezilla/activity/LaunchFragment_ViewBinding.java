/*
 * Binds LaunchFragment's progress view by id and clears it in unbind, which throws if called a
 * second time.
 */
package com.lanretix.dezilla.activity;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class LaunchFragment_ViewBinding implements Unbinder {
    private LaunchFragment target;

    @UiThread
    public LaunchFragment_ViewBinding(LaunchFragment target, View source) {
        this.target = target;

        // Throws if the progress id is missing from source.
        target.mProgressView = Utils.findRequiredView(source, R.id.progress, "field 'mProgressView'");
    }

    @Override
    public void unbind() {
        LaunchFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the field releases the fragment's hold on the view after its layout is
        // destroyed.
        target.mProgressView = null;
    }
}

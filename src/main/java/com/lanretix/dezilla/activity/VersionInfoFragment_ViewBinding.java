/*
 * Assigns the version TextView into a VersionInfoFragment by id and clears it again in unbind,
 * which throws if called a second time.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class VersionInfoFragment_ViewBinding implements Unbinder {
    private VersionInfoFragment target;

    @UiThread
    public VersionInfoFragment_ViewBinding(VersionInfoFragment versionInfoFragment, View view) {
        this.target = versionInfoFragment;
        versionInfoFragment.mTextVersion = (TextView) Utils.findRequiredViewAsType(view, R.id.text_version, "field 'mTextVersion'", TextView.class);
    }

    @Override
    public void unbind() {
        VersionInfoFragment versionInfoFragment = this.target;
        if (versionInfoFragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling target first makes any repeat unbind fail the check above.
        this.target = null;
        versionInfoFragment.mTextVersion = null;
    }
}

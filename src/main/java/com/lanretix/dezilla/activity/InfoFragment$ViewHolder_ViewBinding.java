/*
 * Fills an InfoFragment.ViewHolder with the day text, the new-mark image and the subject text
 * found in a list row view, and nulls them in unbind.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class InfoFragment$ViewHolder_ViewBinding implements Unbinder {
    private InfoFragment.ViewHolder target;

    @UiThread
    public InfoFragment$ViewHolder_ViewBinding(InfoFragment.ViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from the row or the view is not of
        // the given class.
        target.mDayText = Utils.findRequiredViewAsType(source, R.id.text_day, "field 'mDayText'", TextView.class);
        target.mNewImage = Utils.findRequiredViewAsType(source, R.id.image_new, "field 'mNewImage'", ImageView.class);
        target.mSubjectText = Utils.findRequiredViewAsType(source, R.id.text_subject, "field 'mSubjectText'", TextView.class);
    }

    @Override
    public void unbind() {
        InfoFragment.ViewHolder target = this.target;
        // A second unbind throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDayText = null;
        target.mNewImage = null;
        target.mSubjectText = null;
    }
}

/*
 * An image view that always shows one fixed label drawable; the one- and two-argument constructors
 * chain into the three-argument one, so every creation path sets it.
 */
package com.example.testanimation.DegiraView.Label;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.lanretix.datacharge.R;

public class Body7GLabelView extends AppCompatImageView {


    public Body7GLabelView(Context context) {
        this(context, null);
    }

    public Body7GLabelView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public Body7GLabelView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        // Runs after super, so this drawable replaces any image given through the layout
        // attributes.
        setImageResource(R.drawable.body_7g_label);
    }

}

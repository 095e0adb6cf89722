/*
 * An image view that shows the body_unlimited_label drawable as soon as it is built, with no
 * source set by the layout or caller.
 */
package com.example.testanimation.DegiraView.Label;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.lanretix.datacharge.R;

public class BodyUnlimitedLabelView extends AppCompatImageView {

    /**
     * Both shorter constructors chain into the three-argument one, so the image is set in one
     * place.
     */
    public BodyUnlimitedLabelView(@NonNull  Context context) {
        this(context, null);
    }

    public BodyUnlimitedLabelView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public  BodyUnlimitedLabelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Runs after super, so it replaces any src given in XML.
        setImageResource(R.drawable.body_unlimited_label);
    }


}

package com.lanretix.dezilla.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose width can be fixed to the width that a sample string takes in its own font, so
 * that rows of values line up.
 */
public class AdaptWidthTextView extends TextView {

  public AdaptWidthTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Sets the width to that of the given string, padding included.
   */
  public void setWidthByStr(String str) {
    setWidth((int) Math.ceil(getPaint().measureText(str)) + getCompoundPaddingLeft() + getCompoundPaddingRight());
  }
}

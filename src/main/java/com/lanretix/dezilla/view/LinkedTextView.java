/*
 * A TextView that turns one range of its text into a tappable link and reports taps on it to a
 * listener passed in with the text.
 */
package com.lanretix.dezilla.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class LinkedTextView extends TextView {
  private Listener listener;

  public interface Listener {
    void onLinkClicked();
  }

  public LinkedTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * start and end are character offsets into text, with end exclusive; each call replaces both the
   * text and the stored listener.
   */
  public void setLinkedText(String text, int start, int end, Listener listener) {
    this.listener = listener;

    SpannableStringBuilder builder = new SpannableStringBuilder(text);
    builder.setSpan(new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        LinkedTextView.this.listener.onLinkClicked();
      }
    }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    // Without LinkMovementMethod, taps on the ClickableSpan would not be delivered.
    setMovementMethod(LinkMovementMethod.getInstance());
    setText(builder);
  }
}

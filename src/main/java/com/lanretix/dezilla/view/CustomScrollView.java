/*
 * A ScrollView that calls a listener whenever a scroll puts the viewport's bottom edge within
 * bottomThreshold pixels of its first child's bottom. bottomThreshold is private and is not
 * changed in this class, so it stays 0 and the listener fires only at the very bottom.
 */
package com.lanretix.dezilla.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
  private int bottomThreshold = 0;
  private ScrollToBottomListener scrollToBottomListener;

  public CustomScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    View view = getChildAt(0);

    if (scrollToBottomListener != null && view != null) {
      // Example: height 800, child height 2000 and threshold 0 fire once t reaches 1200. It fires
      // on every scroll change at or past that point, so the listener may be called several times.
      if (t + this.getHeight() >= view.getHeight() - bottomThreshold) {
        scrollToBottomListener.onScrollToBottom(this);
      }
    }
  }

  public void setOnScrollToBottomListener(ScrollToBottomListener listener) {
    this.scrollToBottomListener = listener;
  }

  public interface ScrollToBottomListener {
    void onScrollToBottom(CustomScrollView scrollView);
  }
}

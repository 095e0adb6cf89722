/*
 * Connects an ErrorFragment to its inflated layout. The constructor finds the image, the title,
 * the message and two button views in the source view and stores them in the fragment's fields. It
 * then attaches click listeners that call onProcessButton and onGiftButton. unbind reverses this,
 * and the button views are kept in their own fields so their listeners can still be removed after
 * the fragment fields are nulled.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class ErrorFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. A null value marks the bindings as already cleared.
   */
  private ErrorFragment target;

  private View buttonView;

  private View giftSelectButtonView;

  @UiThread
  public ErrorFragment_ViewBinding(final ErrorFragment target, View source) {
    this.target = target;

    target.mDejiraImage = Utils.findRequiredViewAsType(source, R.id.image_error_dejira, "field 'mDejiraImage'", ImageView.class);
    target.mTextTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'mTextTitle'", TextView.class);
    target.mTextMessage = Utils.findRequiredViewAsType(source, R.id.text_message, "field 'mTextMessage'", TextView.class);
    View view;
    // Throws if the id is missing from the layout, with the field and method names in the error
    // message.
    view = Utils.findRequiredView(source, R.id.button, "field 'mButton' and method 'onProcessButton'");
    target.mButton = Utils.castView(view, R.id.button, "field 'mButton'", TextView.class);
    buttonView = view;
    // DebouncingOnClickListener drops a second click that arrives in quick succession, so a double
    // tap reaches the fragment only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProcessButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_gift_select, "field 'mGiftSelectButton' and method 'onGiftButton'");
    target.mGiftSelectButton = Utils.castView(view, R.id.button_gift_select, "field 'mGiftSelectButton'", TextView.class);
    giftSelectButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGiftButton();
      }
    });
  }

  @Override
  public void unbind() {
    ErrorFragment target = this.target;
    // A second unbind throws here, because target was nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDejiraImage = null;
    target.mTextTitle = null;
    target.mTextMessage = null;
    target.mButton = null;
    target.mGiftSelectButton = null;

    buttonView.setOnClickListener(null);
    buttonView = null;
    giftSelectButtonView.setOnClickListener(null);
    giftSelectButtonView = null;
  }
}

/*
 * Binds a DcCardCampaignDetailView to its inflated layout. The constructor fetches the nine
 * required views by id, failing if any is missing or has another type. Clicks on the main area go
 * to the view's onClick toggle. unbind clears those fields and removes the click listener, so it
 * may be called only once per binding.
 */
package com.lanretix.dezilla.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.loader.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DcCardCampaignDetailView_ViewBinding implements Unbinder {
  private DcCardCampaignDetailView target;

  /**
   * Held so unbind can detach the click listener from the same view it was attached to.
   */
  private View mainView;

  @UiThread
  public DcCardCampaignDetailView_ViewBinding(final DcCardCampaignDetailView target, View source) {
    this.target = target;

    View view;
    // This id comes from androidx.loader.R, while every other id here comes from
    // com.lanretix.datacharge.R. Keep the two R classes apart when editing.
    target.mText = Utils.findRequiredViewAsType(source, R.id.text, "field 'mText'", TextView.class);
    target.mTextCapacity = Utils.findRequiredViewAsType(source, com.lanretix.datacharge.R.id.text_capacity, "field 'mTextCapacity'", TextView.class);
    // Looked up without a type check, since the field is a plain View.
    target.mMarginBottom = Utils.findRequiredView(source, com.lanretix.datacharge.R.id.margin_bottom, "field 'mMarginBottom'");
    target.mDetailButton = Utils.findRequiredViewAsType(source, com.lanretix.datacharge.R.id.detail_button, "field 'mDetailButton'", ImageView.class);
    target.mDetail = Utils.findRequiredViewAsType(source, com.lanretix.datacharge.R.id.detail, "field 'mDetail'", LinearLayout.class);
    target.mTextCardCapacity = Utils.findRequiredViewAsType(source, com.lanretix.datacharge.R.id.text_card_capacity, "field 'mTextCardCapacity'", TextView.class);
    target.mTextCampaignCapacity = Utils.findRequiredViewAsType(source, com.lanretix.datacharge.R.id.text_camapign_capacity, "field 'mTextCampaignCapacity'", TextView.class);
    target.mTextCampaignTitle = Utils.findRequiredViewAsType(source, com.lanretix.datacharge.R.id.text_campaign_title, "field 'mTextCampaignTitle'", TextView.class);
    target.mTextCampaignInfo = Utils.findRequiredViewAsType(source, com.lanretix.datacharge.R.id.text_campaign_info, "field 'mTextCampaignInfo'", LinkedTextView.class);
    view = Utils.findRequiredView(source, com.lanretix.datacharge.R.id.main, "method 'onClick'");
    mainView = view;
    // Debounced so a fast double tap does not expand and collapse the detail in one go.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    DcCardCampaignDetailView target = this.target;
    // target is cleared before the fields, so a second unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mText = null;
    target.mTextCapacity = null;
    target.mMarginBottom = null;
    target.mDetailButton = null;
    target.mDetail = null;
    target.mTextCardCapacity = null;
    target.mTextCampaignCapacity = null;
    target.mTextCampaignTitle = null;
    target.mTextCampaignInfo = null;

    // Removing the listener means later taps no longer reach onClick on the unbound view.
    mainView.setOnClickListener(null);
    mainView = null;
  }
}

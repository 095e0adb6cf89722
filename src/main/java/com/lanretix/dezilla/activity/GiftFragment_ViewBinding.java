/*
 * Finds 29 views of a GiftFragment's layout by id and assigns each one to a field on that
 * fragment, then clears all 29 fields again in unbind. No click listeners are attached, so
 * unbinding only drops field references. Every fragment field named here must exist with a type
 * compatible with the class given in its lookup.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class GiftFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment between construction and unbind, and also serves as the flag that shows
   * whether the bindings were already cleared.
   */
  private GiftFragment target;

  /**
   * Must run after the layout is inflated. Each lookup requires its id to be present and its view
   * to match the stated class, or the call throws and names the affected field.
   */
  @UiThread
  public GiftFragment_ViewBinding(GiftFragment target, View source) {
    this.target = target;

    // The root is a LinearLayout, while the two body views are FrameLayouts. Changing a view's
    // class in the layout requires matching changes here and in the fragment field.
    target.mGiftMain = Utils.findRequiredViewAsType(source, R.id.gift_main, "field 'mGiftMain'", LinearLayout.class);
    target.mLayoutBody = Utils.findRequiredViewAsType(source, R.id.body, "field 'mLayoutBody'", FrameLayout.class);
    target.mLayoutBody2 = Utils.findRequiredViewAsType(source, R.id.body_2, "field 'mLayoutBody2'", FrameLayout.class);
    target.mGiftSelectMemberMainLayout = Utils.findRequiredViewAsType(source, R.id.gift_select_member_layout, "field 'mGiftSelectMemberMainLayout'", LinearLayout.class);
    target.mGiftCapacityMyGb = Utils.findRequiredViewAsType(source, R.id.gift_top_capacity_my_gb, "field 'mGiftCapacityMyGb'", TextView.class);
    target.mGiftCapacityYouGb = Utils.findRequiredViewAsType(source, R.id.gift_top_capacity_you_gb, "field 'mGiftCapacityYouGb'", TextView.class);
    target.mGiftCapacityYouTitle = Utils.findRequiredViewAsType(source, R.id.gift_top_capacity_you_title, "field 'mGiftCapacityYouTitle'", TextView.class);
    target.mGiftTopNameYouText = Utils.findRequiredViewAsType(source, R.id.gift_top_name_you_text, "field 'mGiftTopNameYouText'", TextView.class);
    // The default layout, image and text are looked up separately from the capacity layouts below,
    // so each one can be changed independently.
    target.mGiftTopDefaultLayout = Utils.findRequiredViewAsType(source, R.id.gift_top_dejira_default_layout, "field 'mGiftTopDefaultLayout'", FrameLayout.class);
    target.mGiftTopDefaultImage = Utils.findRequiredViewAsType(source, R.id.gift_top_dejira_default_image, "field 'mGiftTopDefaultImage'", ImageView.class);
    target.mGiftTopCapacityYouDefaultText = Utils.findRequiredViewAsType(source, R.id.gift_top_capacity_you_default_text, "field 'mGiftTopCapacityYouDefaultText'", TextView.class);
    target.mGiftTopCapacityMyLayout = Utils.findRequiredViewAsType(source, R.id.gift_top_capacity_my_layout, "field 'mGiftTopCapacityMyLayout'", LinearLayout.class);
    target.mGiftTopCapacityYouLayout = Utils.findRequiredViewAsType(source, R.id.gift_top_capacity_you_layout, "field 'mGiftTopCapacityYouLayout'", LinearLayout.class);
    target.mGiftTopLine = Utils.findRequiredViewAsType(source, R.id.gift_top_capacity_center_line, "field 'mGiftTopLine'", ImageView.class);
    // Looks up the middle text, the capacity selection row with its minus and plus images, and the
    // confirm and return texts, in that order.
    target.mGiftMiddleText = Utils.findRequiredViewAsType(source, R.id.gift_middle_text, "field 'mGiftMiddleText'", TextView.class);
    target.mGiftCapacityLayout = Utils.findRequiredViewAsType(source, R.id.gift_select_capacity_layout, "field 'mGiftCapacityLayout'", LinearLayout.class);
    target.mGiftSelectCapacityText = Utils.findRequiredViewAsType(source, R.id.gift_select_capacity_text, "field 'mGiftSelectCapacityText'", TextView.class);
    target.mGiftSelectCapacityMinusImage = Utils.findRequiredViewAsType(source, R.id.gift_select_capacity_minus_image, "field 'mGiftSelectCapacityMinusImage'", ImageView.class);
    target.mGiftSelectCapacityPlusImage = Utils.findRequiredViewAsType(source, R.id.gift_select_capacity_plus_image, "field 'mGiftSelectCapacityPlusImage'", ImageView.class);
    target.mGiftSelectConfirmText = Utils.findRequiredViewAsType(source, R.id.gift_select_confirm_text, "field 'mGiftSelectConfirmText'", TextView.class);
    target.mGiftSelectReturnText = Utils.findRequiredViewAsType(source, R.id.gift_select_return_text, "field 'mGiftSelectReturnText'", TextView.class);
    target.mGiftConfirmLayout = Utils.findRequiredViewAsType(source, R.id.gift_select_confirm_layout, "field 'mGiftConfirmLayout'", LinearLayout.class);
    target.mGiftCompleteOtherText = Utils.findRequiredViewAsType(source, R.id.gift_complete_other_text, "field 'mGiftCompleteOtherText'", TextView.class);
    // Field names are used exactly as the fragment declares them; renaming one requires the same
    // change in both classes.
    target.mGiftTopDejiraBackgroundLayoutt = Utils.findRequiredViewAsType(source, R.id.gift_top_dejira_background_layout, "field 'mGiftTopDejiraBackgroundLayoutt'", LinearLayout.class);
    target.mGiftTopDejiraCenterImageDummy = Utils.findRequiredViewAsType(source, R.id.gift_top_dejira_center_image_dummy, "field 'mGiftTopDejiraCenterImageDummy'", ImageView.class);
    target.mGiftTopDejiraCenterImage = Utils.findRequiredViewAsType(source, R.id.gift_top_dejira_center_image, "field 'mGiftTopDejiraCenterImage'", ImageView.class);
    // These two lookups expect RelativeLayout, unlike the other containers here, which are
    // LinearLayout or FrameLayout.
    target.mGiftTopDejiraGigaLayout = Utils.findRequiredViewAsType(source, R.id.gift_top_dejira_giga_layout, "field 'mGiftTopDejiraGigaLayout'", RelativeLayout.class);
    target.mGiftTopDejiraGigaLayout2 = Utils.findRequiredViewAsType(source, R.id.gift_top_dejira_giga_layout_2, "field 'mGiftTopDejiraGigaLayout2'", RelativeLayout.class);
    target.mGiftSelectCautionText = Utils.findRequiredViewAsType(source, R.id.gift_select_caution_text, "field 'mGiftSelectCautionText'", TextView.class);
  }

  /**
   * Can be called only once per binding. The target is nulled before the fields are, so a repeated
   * call fails immediately instead of clearing the fields again.
   */
  @Override
  public void unbind() {
    GiftFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point, any fragment code that touches these views sees null, until a new binding
    // assigns them again.
    target.mGiftMain = null;
    target.mLayoutBody = null;
    target.mLayoutBody2 = null;
    target.mGiftSelectMemberMainLayout = null;
    target.mGiftCapacityMyGb = null;
    target.mGiftCapacityYouGb = null;
    target.mGiftCapacityYouTitle = null;
    target.mGiftTopNameYouText = null;
    target.mGiftTopDefaultLayout = null;
    target.mGiftTopDefaultImage = null;
    target.mGiftTopCapacityYouDefaultText = null;
    target.mGiftTopCapacityMyLayout = null;
    target.mGiftTopCapacityYouLayout = null;
    target.mGiftTopLine = null;
    target.mGiftMiddleText = null;
    target.mGiftCapacityLayout = null;
    target.mGiftSelectCapacityText = null;
    target.mGiftSelectCapacityMinusImage = null;
    target.mGiftSelectCapacityPlusImage = null;
    target.mGiftSelectConfirmText = null;
    target.mGiftSelectReturnText = null;
    target.mGiftConfirmLayout = null;
    target.mGiftCompleteOtherText = null;
    target.mGiftTopDejiraBackgroundLayoutt = null;
    target.mGiftTopDejiraCenterImageDummy = null;
    target.mGiftTopDejiraCenterImage = null;
    target.mGiftTopDejiraGigaLayout = null;
    target.mGiftTopDejiraGigaLayout2 = null;
    target.mGiftSelectCautionText = null;
  }
}

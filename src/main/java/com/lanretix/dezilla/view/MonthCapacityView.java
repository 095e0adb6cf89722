/*
 * Renders a monthly data capacity response as a summary: a total figure or an unlimited header,
 * then four breakdown rows for the monthly, carried-over, loyalty and campaign amounts.
 * bindResponse binds the views and builds inner MonthCapacityItem rows. Each row shows a capacity
 * through FontFitCapacityView and, when its entry has detail items, a list that expands on tap.
 * Rows are only ever added, never removed, by this code.
 */
package com.lanretix.dezilla.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.common.ContactsUtil;
import com.lanretix.dezilla.http.cps.GetMonthCapacityResponse;

import java.math.BigDecimal;
import java.util.List;

public class MonthCapacityView extends LinearLayout {
  @BindView(R.id.month_capacity_info_list)
  LinearLayout mMonthCapacityInfoList;
  @BindView(R.id.text_view_month_capacity_title)
  TextView mTitleText;
  @BindView(R.id.total_capacity)
  FontFitCapacityView mTotalCapacity;
  @BindView(R.id.layout_unlimited_info)
  LinearLayout mUnlimitedInfo;
  @BindView(R.id.text_title_break_down)
  TextView mBreakDownTitle;
  @BindView(R.id.text_attention)
  View mTextView;

  public MonthCapacityView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * When unlimited, the total figure is hidden and a separate two-row block is filled; otherwise
   * the total shows a number or the not-fixed message. The four breakdown rows follow in both
   * cases, appended after whatever the list already holds.
   */
  public void bindResponse(GetMonthCapacityResponse response, boolean isUnlimited) {
    // Binding here rather than in the constructor is needed because, when inflated from XML, the
    // children are added only after the constructor returns.
    ButterKnife.bind(this);
    if (isUnlimited) {
      ViewGroup.LayoutParams layoutParams = mTitleText.getLayoutParams();
      layoutParams.width = LayoutParams.MATCH_PARENT;
      mTitleText.setLayoutParams(layoutParams);
      mTitleText.setGravity(Gravity.CENTER);
      mTitleText.setText(R.string.month_capacity_this_month_capacity_unlimited);
      // The dimension comes back in pixels, hence COMPLEX_UNIT_PX; passing it as sp would scale it
      // a second time.
      int monthTitleTextSize = getResources().getDimensionPixelSize(R.dimen.month_info_title_font_size);
      mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, monthTitleTextSize);
      mTotalCapacity.setVisibility(View.GONE);
      mBreakDownTitle.setText(R.string.month_capacity_break_down_unlimited);
      mUnlimitedInfo.setVisibility(View.VISIBLE);
      MonthCapacityItem unlimitedTitle = new MonthCapacityItem(getContext());
      // With no capacity and unlimitedFlag true, this row shows the unlimited message in the
      // default color.
      unlimitedTitle.bindItem(R.string.month_capacity_unlimited_main, null, null, true, true);
      mUnlimitedInfo.addView(unlimitedTitle);
      MonthCapacityItem unlimitedShare = new MonthCapacityItem(getContext());
      // This row shows response.total in the default color, or the not-fixed message when total is
      // null.
      unlimitedShare.bindItem(R.string.month_capacity_unlimited_share, response.total, null, true, false);
      mUnlimitedInfo.addView(unlimitedShare);
    }
    else {

      if (response.total != null) {
        mTotalCapacity.setCapacity(response.total);
      }
      else {
        mTotalCapacity.showNotFixed();
      }
    }

    // setItem uses orange text and, for a null amount, the not-fixed message; carry-over passes no
    // detail items, so its row never expands.
    MonthCapacityItem month = new MonthCapacityItem(getContext());
    month.setItem(R.string.month_capacity_constant_capacity, response.month, response.monthItems);
    mMonthCapacityInfoList.addView(month);

    MonthCapacityItem carryOver = new MonthCapacityItem(getContext());
    carryOver.setItem(R.string.month_capacity_carry_over, response.carryover, null);
    mMonthCapacityInfoList.addView(carryOver);

    MonthCapacityItem loyalty = new MonthCapacityItem(getContext());
    loyalty.setItem(R.string.month_capacity_loyalty, response.loyalty, response.loyaltyItems);
    mMonthCapacityInfoList.addView(loyalty);

    MonthCapacityItem campaign = new MonthCapacityItem(getContext());
    campaign.setItem(R.string.month_capacity_campaign, response.campaign, response.campaignItems);
    mMonthCapacityInfoList.addView(campaign);

    if (mTextView != null) {
      mTextView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * One breakdown row: a title, a capacity and an optional detail list. As an inner class, it can
   * only be created through a MonthCapacityView instance.
   */
  class MonthCapacityItem extends LinearLayout {
    /**
     * Set to false by bindItem when there are no detail items; onClickItem then ignores taps.
     */
    boolean expandable = true;
    @BindView(R.id.info_title)
    TextView titleView;
    @BindView(R.id.capacity)
    FontFitCapacityView capacityView;
    @BindView(R.id.detail_information)
    LinearLayout mDetailInfoList;

    public MonthCapacityItem(Context context) {
      super(context);
      View.inflate(context, R.layout.include_month_capacity_item, this);
      ButterKnife.bind(this);
    }

    public void setItem(final int titleStringId, BigDecimal capacity, List<GetMonthCapacityResponse.Item> items) {
      bindItem(titleStringId, capacity, items, false, false);
    }

    /**
     * Fills the title and capacity and colors the capacity. It then either hides the expand
     * controls or builds one detail row per item.
     */
    public void bindItem(final int titleStringId, BigDecimal capacity, List<GetMonthCapacityResponse.Item> items, boolean shouldDefaultTextColor, boolean unlimitedFlag) {
      titleView.setText(titleStringId);
      if (capacity != null) {
        capacityView.setCapacity(capacity);
      }
      else {
        if (unlimitedFlag) {
          capacityView.showUnlimited();
        }
        else {
          capacityView.showNotFixed();
        }
      }

      if (shouldDefaultTextColor) {
        capacityView.setDefaultTextColor();
      }
      else {
        capacityView.setOrangeTextColor();
      }

      // With no items, both the detail area and its arrow are hidden and the row stops responding
      // to taps.
      if (items == null || items.isEmpty()) {
        findViewById(R.id.detail).setVisibility(View.GONE);
        findViewById(R.id.detail_button).setVisibility(View.GONE);
        expandable = false;
        return;
      }

      for (int i = 0; i < items.size(); ++i) {
        GetMonthCapacityResponse.Item item = items.get(i);
        // Inflating with no parent returns the row unattached, so its root layout attributes are
        // not applied and addView below gives it the list's defaults.
        View itemView = View.inflate(getContext(), R.layout.include_month_capacity_item_detail, null);
        if (!TextUtils.isEmpty(item.phone)) {
          ((TextView) itemView.findViewById(R.id.phone_num)).setText(ContactsUtil.formatPhoneNumber(item.phone));
        }

        // Without a name, its text view and the phone_num_dummy companion are removed from layout
        // rather than left blank.
        if (!TextUtils.isEmpty(item.name)) {
          ((TextView) itemView.findViewById(androidx.loader.R.id.text)).setText(item.name);
        }
        else {
          ((TextView) itemView.findViewById(androidx.loader.R.id.text)).setVisibility(GONE);
          ((TextView) itemView.findViewById(R.id.phone_num_dummy)).setVisibility(GONE);
        }
        AdaptWidthTextView capacityText = (AdaptWidthTextView) itemView.findViewById(R.id.capacity);
        if (item.capacity != null) {
          capacityText.setText(getResources().getString(R.string.data_charge_card_confirm_capacity_gb, item.capacity));
          capacityText.setWidthByStr("XXXXXXGB");
        }
        else {
          capacityText.setText(R.string.month_capacity_not_fix);
        }

        mDetailInfoList.addView(itemView);
        // A divider goes after every row but the last: three items give three rows and two
        // dividers.
        if (i < items.size() - 1) {
          View divider = new View(getContext());
          LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 2);
          layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.month_info_margin_bottom);
          divider.setLayoutParams(layoutParams);
          divider.setBackgroundResource(R.color.default_bg_line_color);
          mDetailInfoList.addView(divider);
        }
      }
      // Passing null still marks the list clickable, so taps inside the expanded details are
      // consumed there rather than passed on to views behind it.
      mDetailInfoList.setOnClickListener(null);
    }

    /**
     * Toggles the detail area from its current visibility, with the arrow drawable to match: down
     * when hidden, up when shown.
     */
    @OnClick(R.id.month_capacity_item)
    void onClickItem() {
      if (!expandable) {
        return;
      }
      View flipView = findViewById(R.id.detail);
      if (flipView.getVisibility() == View.VISIBLE) {
        flipView.setVisibility(View.GONE);
        findViewById(R.id.detail_button).setBackgroundResource(R.drawable.data_diary_detail_button_down_selector);
      }
      else {
        flipView.setVisibility(View.VISIBLE);
        findViewById(R.id.detail_button).setBackgroundResource(R.drawable.data_diary_detail_button_up_selector);
      }
    }
  }
}

/*
 * Shows one campaign entry of a data charge card as a collapsible row. The constructor inflates
 * the campaign layout into this view and binds its children, and setCampaignInfo fills in the
 * texts. Tapping the main area flips between a collapsed and an expanded detail section.
 */
package com.lanretix.dezilla.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanretix.datacharge.R;

public class DcCardCampaignDetailView extends RelativeLayout {
	@BindView(R.id.margin_bottom) View mMarginBottom;
	@BindView(R.id.detail_button) ImageView mDetailButton;
	@BindView(R.id.detail) LinearLayout mDetail;
	@BindView(R.id.text) TextView mText;
	@BindView(R.id.text_capacity) TextView mTextCapacity;
	@BindView(R.id.text_card_capacity) TextView mTextCardCapacity;
	@BindView(R.id.text_camapign_capacity) TextView mTextCampaignCapacity;
	@BindView(R.id.text_campaign_title) TextView mTextCampaignTitle;
	@BindView(R.id.text_campaign_info) public LinkedTextView mTextCampaignInfo;

	/**
	 * Tracks only what onClick last set; it starts false, so the first tap always expands,
	 * whatever detail visibility the layout starts with.
	 */
	boolean expanded = false;

	public DcCardCampaignDetailView(Context context) {
		super(context);
		initView();
	}

	/**
	 * resId is a string resource for the label, and the other values are shown as given; a false
	 * marginBottomVisible removes the spacer from layout entirely rather than leaving its space
	 * empty.
	 */
	public void setCampaignInfo(int resId, String capacity, String cardCapacity, String campaignCapacity, String title, final boolean marginBottomVisible) {
		mText.setText(resId);
		mTextCapacity.setText(capacity);
		mTextCardCapacity.setText(cardCapacity);
		mTextCampaignCapacity.setText(campaignCapacity);
		mTextCampaignTitle.setText(title);
		mMarginBottom.setVisibility(marginBottomVisible ? View.VISIBLE : View.GONE);
	}

	public void initView() {
		View.inflate(getContext(), R.layout.include_data_charge_card_detail_campaign, this);
		ButterKnife.bind(this);
	}

	/**
	 * The down arrow goes with a hidden detail and the up arrow with a shown one.
	 */
	@OnClick(R.id.main)
	void onClick() {
		if (expanded) {
			mDetailButton.setBackgroundResource(R.drawable.data_diary_detail_button_down_selector);
			mDetail.setVisibility(View.GONE);
			expanded = false;
		}
		else {
			mDetailButton.setBackgroundResource(R.drawable.data_diary_detail_button_up_selector);
			mDetail.setVisibility(View.VISIBLE);
			expanded = true;
		}
	}
}

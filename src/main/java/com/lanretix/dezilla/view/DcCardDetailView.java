/*
 * Shows one label and value row of a data charge card. The constructor picks a layout variant,
 * inflates it and binds its views, and setContent then fills them.
 */
package com.lanretix.dezilla.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanretix.datacharge.R;

public class DcCardDetailView extends RelativeLayout {
	@BindView(R.id.margin_bottom) View mMarginBottom;
	@BindView(R.id.text) TextView mText;
	@BindView(R.id.value) TextView mValue;

	public DcCardDetailView(Context context, final int layoutType) {
		super(context);
		initLayout(layoutType);
	}

	public void setContent(int resId, String value, final boolean marginBottomVisible) {
		mText.setText(resId);
		mValue.setText(value);
		mMarginBottom.setVisibility(marginBottomVisible ? View.VISIBLE : View.GONE);
	}

	public void initLayout(final int layoutType) {
		int resourceId;
		// Only layoutType 1 gives the plain detail layout; any other value, such as 0 or 2, falls
		// through to the centered variant.
		if (layoutType == 1) {
			resourceId = R.layout.include_data_charge_card_detail;
		}
		else {
			resourceId = R.layout.include_data_charge_card_detail_center;
		}

		View.inflate(getContext(), resourceId, this);
		ButterKnife.bind(this);
	}
}

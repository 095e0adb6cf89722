/*
 * Displays a data capacity as a number followed by a GB label, or as a not-fixed or unlimited
 * message with the label hidden. Callers pick one of the three display methods and may recolor
 * both texts with the two color methods. The last call of each kind wins.
 */
package com.lanretix.dezilla.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanretix.datacharge.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class FontFitCapacityView extends LinearLayout {
	@BindView(R.id.capacity_view)
	TextView mCapacityView;
	@BindView(R.id.gb_view)
	TextView mGigaByteView;

	public FontFitCapacityView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.include_font_fit_capacity_view, this);
		ButterKnife.bind(this);
	}

	public void showNotFixed() {
		Context context = getContext();
		if (context == null) {
			return;
		}
		String notFixed = context.getString(R.string.month_capacity_not_fix);
		mCapacityView.setText(notFixed);
		// The GB label is hidden here, and setCapacity makes it visible again.
		mGigaByteView.setVisibility(View.GONE);
	}

	/**
	 * Both texts get the same color; the call is skipped when there is no context or theme to
	 * resolve the color from.
	 */
	public void setDefaultTextColor() {
		if (getContext() == null || getContext().getTheme() == null) {
			return;
		}
		int defaultTextColor = ContextCompat.getColor(getContext(), R.color.default_text_color);
		mCapacityView.setTextColor(defaultTextColor);
		mGigaByteView.setTextColor(defaultTextColor);
	}

	public void setOrangeTextColor() {
		if (getContext() == null || getContext().getTheme() == null) {
			return;
		}
		int orangeColor = ContextCompat.getColor(getContext(), R.color.default_font_orange_color);
		mCapacityView.setTextColor(orangeColor);
		mGigaByteView.setTextColor(orangeColor);
	}

	public void showUnlimited() {
		Context context = getContext();
		if (context == null) {
			return;
		}
		String unlimited = context.getString(R.string.month_capacity_unlimited);
		mCapacityView.setText(unlimited);
		mGigaByteView.setVisibility(View.GONE);
	}

	/**
	 * A null capacity leaves the previous text and the label visibility unchanged.
	 */
	public void setCapacity(BigDecimal capacity) {
		if (capacity == null) {
			return;
		}
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		decimalFormat.setMinimumFractionDigits(2);
		decimalFormat.setMaximumFractionDigits(2);
		// The output always has exactly two decimals, rounded in DecimalFormat's default half-even
		// mode: 1.5 becomes 1.50 and 0 becomes 0.00. The decimal separator follows the default
		// locale.
		String formattedCapacity = decimalFormat.format(capacity);
		mCapacityView.setText(formattedCapacity);
		mGigaByteView.setVisibility(View.VISIBLE);
	}
}

/*
 * Shows one of a set of bottom-line images, chosen from a character type, an index and a stored
 * level, or shows none. Callers set the type and level first. setImageType then clears the image
 * above level 30, forces the base image above 18, and otherwise shows a numbered image, looking up
 * the drawable resource in a nested switch.
 */
package com.example.testanimation.DegiraView;

import android.content.Context;
import android.widget.ImageView;

import com.lanretix.datacharge.R;

public class BodyBottomLineView extends ImageView {
	/**
	 * Picks the drawable set in setImageType; the value 11 and any value outside 1 to 12 match no
	 * case.
	 */
	private int charactorType = 0;
	/**
	 * Starts at 100, so until setLevel is called every setImageType call clears the image.
	 */
	private float level = 100;

	public BodyBottomLineView(Context context) {
		super(context);
	}

	/**
	 * Only stores the type; the image changes at the next setImageType call.
	 */
	public void setCharactorType(int type) {
		charactorType = type;
	}

	public void setImageType(int index) {
		// Level 30 itself falls through: the image is cleared only for values strictly above 30.
		if (level > 30) { this.setImageDrawable(null); return; }
		// Above 18 and up to 30 the base image (index 0) always shows. At 18 or below, index 0 is
		// raised to 1 so that one of the numbered images 1 to 6 shows. For example, level 25 with
		// index 4 gives 0, level 10 with index 0 gives 1, and level 10 with index 4 stays 4.
		if (level > 18) { index = 0; } 
		else { if (index == 0) index = 1; }
		// Stays zero when the type has no case or the index is outside 0 to 6, for example
		// negative or 7.
		int resid = 0;
		// Each type has seven drawables, a base image and six numbered ones. The suffix in the
		// drawable names does not follow the type number: type 4 uses the 5g set, type 5 the 20g
		// set and type 12 the 7g set, so a new type needs its own case mapped by hand.
		switch (charactorType) {
			case 1:
				switch (index) {
					case 0: resid = R.drawable.body_btm_dot_1g; break;
					case 1: resid = R.drawable.body_btm_dot_1_1g; break;
					case 2: resid = R.drawable.body_btm_dot_2_1g; break;
					case 3: resid = R.drawable.body_btm_dot_3_1g; break;
					case 4: resid = R.drawable.body_btm_dot_4_1g; break;
					case 5: resid = R.drawable.body_btm_dot_5_1g; break;
					case 6: resid = R.drawable.body_btm_dot_6_1g; break;
				}
				break;
			case 2:
				switch (index) {
					case 0: resid = R.drawable.body_btm_dot_2g; break;
					case 1: resid = R.drawable.body_btm_dot_1_2g; break;
					case 2: resid = R.drawable.body_btm_dot_2_2g; break;
					case 3: resid = R.drawable.body_btm_dot_3_2g; break;
					case 4: resid = R.drawable.body_btm_dot_4_2g; break;
					case 5: resid = R.drawable.body_btm_dot_5_2g; break;
					case 6: resid = R.drawable.body_btm_dot_6_2g; break;
				}
				break;
			case 3:
				switch (index) {
					case 0: resid = R.drawable.body_btm_dot_3g; break;
					case 1: resid = R.drawable.body_btm_dot_1_3g; break;
					case 2: resid = R.drawable.body_btm_dot_2_3g; break;
					case 3: resid = R.drawable.body_btm_dot_3_3g; break;
					case 4: resid = R.drawable.body_btm_dot_4_3g; break;
					case 5: resid = R.drawable.body_btm_dot_5_3g; break;
					case 6: resid = R.drawable.body_btm_dot_6_3g; break;
				}
				break;
			case 4:
				switch (index) {
					case 0: resid = R.drawable.body_btm_dot_5g; break;
					case 1: resid = R.drawable.body_btm_dot_1_5g; break;
					case 2: resid = R.drawable.body_btm_dot_2_5g; break;
					case 3: resid = R.drawable.body_btm_dot_3_5g; break;
					case 4: resid = R.drawable.body_btm_dot_4_5g; break;
					case 5: resid = R.drawable.body_btm_dot_5_5g; break;
					case 6: resid = R.drawable.body_btm_dot_6_5g; break;
				}
				break;
			case 5:
				switch (index) {
					case 0: resid = R.drawable.body_btm_dot_20g; break;
					case 1: resid = R.drawable.body_btm_dot_1_20g; break;
					case 2: resid = R.drawable.body_btm_dot_2_20g; break;
					case 3: resid = R.drawable.body_btm_dot_3_20g; break;
					case 4: resid = R.drawable.body_btm_dot_4_20g; break;
					case 5: resid = R.drawable.body_btm_dot_5_20g; break;
					case 6: resid = R.drawable.body_btm_dot_6_20g; break;
				}
				break;
			case 6:
				switch (index) {
					case 0: resid = R.drawable.body_btm_dot_30g; break;
					case 1: resid = R.drawable.body_btm_dot_1_30g; break;
					case 2: resid = R.drawable.body_btm_dot_2_30g; break;
					case 3: resid = R.drawable.body_btm_dot_3_30g; break;
					case 4: resid = R.drawable.body_btm_dot_4_30g; break;
					case 5: resid = R.drawable.body_btm_dot_5_30g; break;
					case 6: resid = R.drawable.body_btm_dot_6_30g; break;
				}
				break;
			case 7:
				switch (index) {
					case 0: resid = R.drawable.body_btm_dot_8g; break;
					case 1: resid = R.drawable.body_btm_dot_1_8g; break;
					case 2: resid = R.drawable.body_btm_dot_2_8g; break;
					case 3: resid = R.drawable.body_btm_dot_3_8g; break;
					case 4: resid = R.drawable.body_btm_dot_4_8g; break;
					case 5: resid = R.drawable.body_btm_dot_5_8g; break;
					case 6: resid = R.drawable.body_btm_dot_6_8g; break;
				}
				break;
			case 8:
				switch (index) {
					case 0: resid = R.drawable.body_btm_dot_10g; break;
					case 1: resid = R.drawable.body_btm_dot_1_10g; break;
					case 2: resid = R.drawable.body_btm_dot_2_10g; break;
					case 3: resid = R.drawable.body_btm_dot_3_10g; break;
					case 4: resid = R.drawable.body_btm_dot_4_10g; break;
					case 5: resid = R.drawable.body_btm_dot_5_10g; break;
					case 6: resid = R.drawable.body_btm_dot_6_10g; break;
				}
				break;
			case 9:
				switch (index) {
					case 0: resid = R.drawable.body_btm_dot_13g; break;
					case 1: resid = R.drawable.body_btm_dot_1_13g; break;
					case 2: resid = R.drawable.body_btm_dot_2_13g; break;
					case 3: resid = R.drawable.body_btm_dot_3_13g; break;
					case 4: resid = R.drawable.body_btm_dot_4_13g; break;
					case 5: resid = R.drawable.body_btm_dot_5_13g; break;
					case 6: resid = R.drawable.body_btm_dot_6_13g; break;
				}
				break;
			case 10:
				switch (index) {
					case 0: resid = R.drawable.body_btm_dot_25g; break;
					case 1: resid = R.drawable.body_btm_dot_1_25g; break;
					case 2: resid = R.drawable.body_btm_dot_2_25g; break;
					case 3: resid = R.drawable.body_btm_dot_3_25g; break;
					case 4: resid = R.drawable.body_btm_dot_4_25g; break;
					case 5: resid = R.drawable.body_btm_dot_5_25g; break;
					case 6: resid = R.drawable.body_btm_dot_6_25g; break;
				}
				break;
			// The switch has no case 11, so type 11 leaves resid at zero and the current image
			// stays.
			case 12:
				switch (index) {
					case 0: resid = R.drawable.body_btm_dot_7g; break;
					case 1: resid = R.drawable.body_btm_dot_1_7g; break;
					case 2: resid = R.drawable.body_btm_dot_2_7g; break;
					case 3: resid = R.drawable.body_btm_dot_3_7g; break;
					case 4: resid = R.drawable.body_btm_dot_4_7g; break;
					case 5: resid = R.drawable.body_btm_dot_5_7g; break;
					case 6: resid = R.drawable.body_btm_dot_6_7g; break;
				}
				break;
		}
		// With no match the current drawable is left as it is. Above level 30 the image was
		// cleared and this point is not reached.
		if (resid != 0) {
			this.setImageResource(resid);
		}
	}

	/**
	 * Only stores the value; thresholds apply at the next setImageType call, and until then the
	 * shown image does not change.
	 */
	public void setLevel(float level) {
		this.level = level;
	}
}

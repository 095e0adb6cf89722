/*
 * Loops an AngrySmokeView along a short diagonal every 600 ms. Nothing plays until resume(),
 * because FxBaseView's startAnimatorSet ignores calls while its running flag is false.
 */
package com.example.testanimation.FxView;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.view.animation.LinearInterpolator;

public class FxAngrySmokeView extends FxBaseView {
	private AngrySmokeView smokeView;
	AnimatorSet animatorSet;

	public FxAngrySmokeView(Context context, float scale) {
		super(context, scale);

		smokeView = new AngrySmokeView(context, scale);
		smokeView.setLayoutParams(createLayoutParams(0,0,0,0, 76, 87.5f));
		addView(smokeView);

		animatorSet = new AnimatorSet();
		// With scale 1.5, x runs from 315 to 345 pixels and y from 225 to 195.
		animatorSet.playTogether(
				createTranslationAnimator(smokeView, 210, 230, 150, 130)
		);
		animatorSet.setInterpolator(new LinearInterpolator());
		animatorSet.setDuration(600L);
		animatorSet.addListener(new AnimatorListenerClass() {
			@Override
			public void onAnimationEnd(Animator animator) {
				repeatAnimatorSet(animatorSet);
			}
		});
		startAnimatorSet(animatorSet);
	}
	@Override
	public void resume() {
		super.resume();
		if (animatorSet != null) {
			startAnimatorSet(animatorSet);
		}
	}
	@Override
	public void pause() {
		// The running flag is cleared first because cancel() also fires onAnimationEnd, and the
		// restart that listener posts then finds running false and does nothing.
		super.pause();
		if (animatorSet != null) {
			animatorSet.cancel();
		}
	}

}

/*
 * Raises and grows a NegotoView over a 2000 ms linear loop that restarts from its end listener. It
 * plays only after resume() sets FxBaseView's running flag.
 */
package com.example.testanimation.FxView;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.view.animation.LinearInterpolator;

public class FxNegotoView extends FxBaseView {
	private NegotoView negotoView;
	AnimatorSet animatorSet;

	public FxNegotoView(Context context, float scale) {
		super(context, scale);

		negotoView = new NegotoView(context, scale);
		negotoView.setLayoutParams(createLayoutParams(0,0,0,0, 100, 50));
		addView(negotoView);

		animatorSet = new AnimatorSet();
		animatorSet.playTogether(
				createScaleAnimator(negotoView, .3f, 1.f),
				createRotationAnimator(negotoView, -90,-90),
				createTranslationAnimator(negotoView, 120, 120, 246, 206)
		);
		animatorSet.setInterpolator(new LinearInterpolator());
		animatorSet.setDuration(2000L);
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
		super.pause();
		if (animatorSet != null) {
			animatorSet.cancel();
		}
	}

}

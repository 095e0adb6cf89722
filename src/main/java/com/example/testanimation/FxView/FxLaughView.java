/*
 * Moves two small views apart and upward, each in its own 600 ms linear loop. Each set restarts
 * independently from its own end listener, and resume() and pause() start and cancel both.
 * Playback waits for resume() to set FxBaseView's running flag.
 */
package com.example.testanimation.FxView;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.view.animation.LinearInterpolator;

public class FxLaughView extends FxBaseView {
	private LaughLeftView leftView;
	private LaughRightView rightView;
	AnimatorSet leftAnimatorSet;
	AnimatorSet rightAnimatorSet;

	public FxLaughView(Context context, float scale) {
		super(context, scale);

		leftView = new LaughLeftView(context, scale);
		leftView.setLayoutParams(createLayoutParams(0,0,0,0, 50, 50));
		addView(leftView);

		rightView = new LaughRightView(context, scale);
		rightView.setLayoutParams(createLayoutParams(0,0,0,0, 50, 50));
		addView(rightView);

		leftAnimatorSet = new AnimatorSet();
		leftAnimatorSet.playTogether(
				createTranslationAnimator(leftView, 80, 60, 194, 174)
		);
		leftAnimatorSet.setInterpolator(new LinearInterpolator());
		leftAnimatorSet.setDuration(600L);
		leftAnimatorSet.addListener(new AnimatorListenerClass() {
			@Override
			public void onAnimationEnd(Animator animator) {
				repeatAnimatorSet(leftAnimatorSet);
			}
		});

		rightAnimatorSet = new AnimatorSet();
		rightAnimatorSet.playTogether(
				createTranslationAnimator(rightView, 200, 220, 194, 174)
		);
		rightAnimatorSet.setInterpolator(new LinearInterpolator());
		rightAnimatorSet.setDuration(600L);
		rightAnimatorSet.addListener(new AnimatorListenerClass() {
			@Override
			public void onAnimationEnd(Animator animator) {
				repeatAnimatorSet(rightAnimatorSet);
			}
		});

		startAnimatorSet(leftAnimatorSet);
		startAnimatorSet(rightAnimatorSet);
	}
	@Override
	public void resume() {
		super.resume();
		if (leftAnimatorSet != null) {
			startAnimatorSet(leftAnimatorSet);
		}
		if (rightAnimatorSet != null) {
			startAnimatorSet(rightAnimatorSet);
		}
	}
	@Override
	public void pause() {
		super.pause();
		// Each cancel() fires that set's onAnimationEnd, and the restart it posts is dropped
		// because super.pause() has already cleared running.
		if (leftAnimatorSet != null) {
			leftAnimatorSet.cancel();
		}
		if (rightAnimatorSet != null) {
			rightAnimatorSet.cancel();
		}
	}

}

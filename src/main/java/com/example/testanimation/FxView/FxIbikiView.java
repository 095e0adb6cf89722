/*
 * Moves and grows an IbikiView along a rising zig-zag in a 600 ms linear loop that restarts from
 * its end listener. Starting only takes effect once resume() has set FxBaseView's running flag.
 */
package com.example.testanimation.FxView;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.view.animation.LinearInterpolator;

import com.example.testanimation.Animator.AnimatorPath;

public class FxIbikiView extends FxBaseView {
	private IbikiView ibikiView;
	AnimatorSet animatorSet;

	public FxIbikiView(Context context, float scale) {
		super(context, scale);

		ibikiView = new IbikiView(context, scale);
		ibikiView.setLayoutParams(createLayoutParams(0,0,0,0, 100, 100));
		addView(ibikiView);

		// The points go through the pathAnim property to PathEvaluator. x swings between 105 and
		// 121 while y climbs from 219 to 200, each multiplied by scale.
		AnimatorPath path = new AnimatorPath();
		path.addLineTo(112 * scale, 219 * scale);
		path.addMoveTo(106 * scale, 215 * scale);
		path.addMoveTo(120 * scale, 213 * scale);
		path.addMoveTo(105 * scale, 208 * scale);
		path.addMoveTo(121 * scale, 203 * scale);
		path.addMoveTo(108 * scale, 200 * scale);

		animatorSet = new AnimatorSet();
		// The path and the growth from 0.9 to 1.5 times share the set's 600 ms, so they finish
		// together.
		animatorSet.playTogether(
				createPathAnimator(ibikiView, "pathAnim", path),
				createScaleAnimator(ibikiView, .9f, 1.5f)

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
		super.pause();
		if (animatorSet != null) {
			animatorSet.cancel();
		}
	}

}

/*
 * Sends three note views one after another along the same curved path. The main set moves the lead
 * note and counts from 0 to 2000 over 2000 ms, so the count tracks elapsed milliseconds. That
 * counter's listener uses phase to start the first follower at 600 and the second at 1200, showing
 * each one as it starts. Every set loops itself from its end listener.
 */
package com.example.testanimation.FxView;

import android.animation.AnimatorSet;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.example.testanimation.Animator.AnimatorPath;

public class FxOnpuView extends FxBaseView {
	private final Onpu2View onpuView;
	private final Onpu1View onpu1View;
	private final Onpu2View onpu2View;
	AnimatorSet mainAnimatorSet;
	AnimatorSet onpu1AnimatorSet;
	AnimatorSet onpu2AnimatorSet;
	/**
	 * Phase 0 means no follower has started, 1 the first has, 2 both have, and 3 means paused.
	 * Repeats of the main set do not reset it, so the followers are launched once per resume.
	 */
	int phase = 0;

	public FxOnpuView(Context context, float scale) {
		super(context, scale);

		onpuView = new Onpu2View(context, scale);
		onpuView.setLayoutParams(createLayoutParams(0,0,0,0, 100, 200));
		addView(onpuView);

		onpu1View = new Onpu1View(context, scale);
		onpu1View.setLayoutParams(createLayoutParams(0,0,0,0, 100, 200));
		addView(onpu1View);

		onpu2View = new Onpu2View(context, scale);
		onpu2View.setLayoutParams(createLayoutParams(0,0,0,0, 100, 200));
		addView(onpu2View);

		AnimatorPath path = new AnimatorPath();
		// The path starts at 200,202 and bends through two curves up to 275,70, each coordinate
		// multiplied by scale.
		path.addLineTo(200 * scale, 202 * scale);
		path.addCurve(200 * scale,202 * scale,267.5f * scale, 190.5f * scale, 243.5f * scale, 135.5f * scale);
		path.addCurve(220 * scale, 81 * scale,249.5f * scale, 87.5f * scale,275 * scale, 70 * scale);

		mainAnimatorSet = new AnimatorSet();
		mainAnimatorSet.playTogether(
			createPathAnimator(onpuView, "pathAnim", path),
			createScaleAnimator(onpuView, .6f, 1.0f),
			createIntAnimator(0,2000,new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					int frame = (int)valueAnimator.getAnimatedValue();
					// phase 1 is checked first, so a jump from below 600 to 1300 in one update
					// starts only the first follower; the second starts on the next update.
					if (phase == 1 && frame >= 1200) {
						startAnimatorSet(onpu2AnimatorSet);
						onpu2View.setVisibility(VISIBLE);
						phase = 2;
					} else if (phase == 0 && frame >= 600) {
						startAnimatorSet(onpu1AnimatorSet);
						onpu1View.setVisibility(VISIBLE);
						phase = 1;
					}
				}
			})
		);
		mainAnimatorSet.setInterpolator(new LinearInterpolator());
		mainAnimatorSet.setDuration(2000L);
		mainAnimatorSet.addListener(new AnimatorListenerClass() {
			@Override
			public void onAnimationEnd(Animator animator) {
				repeatAnimatorSet(mainAnimatorSet);
			}
		});

		onpu1AnimatorSet = new AnimatorSet();
		onpu1AnimatorSet.playTogether(
				createPathAnimator(onpu1View, "pathAnim", path),
				createScaleAnimator(onpu1View, .6f, 1.0f)
		);
		// Only the first follower accelerates, so it begins slower and ends faster than the other
		// two on the same path.
		onpu1AnimatorSet.setInterpolator(new AccelerateInterpolator());
		onpu1AnimatorSet.setDuration(2000L);
		onpu1AnimatorSet.addListener(new AnimatorListenerClass() {
			@Override
			public void onAnimationEnd(Animator animator) {
				repeatAnimatorSet(onpu1AnimatorSet);
			}
		});

		onpu2AnimatorSet = new AnimatorSet();
		onpu2AnimatorSet.playTogether(
				createPathAnimator(onpu2View, "pathAnim", path),
				createScaleAnimator(onpu2View, .6f, 1.0f)
		);
		onpu2AnimatorSet.setInterpolator(new LinearInterpolator());
		onpu2AnimatorSet.setDuration(2000L);
		onpu2AnimatorSet.addListener(new AnimatorListenerClass() {
			@Override
			public void onAnimationEnd(Animator animator) {
				repeatAnimatorSet(onpu2AnimatorSet);
			}
		});

		startAnimatorSet(mainAnimatorSet);
		onpu1View.setVisibility(INVISIBLE);
		onpu2View.setVisibility(INVISIBLE);
	}
	@Override
	public void resume() {
		super.resume();
		phase = 0;
		onpu1View.setVisibility(INVISIBLE);
		onpu2View.setVisibility(INVISIBLE);

		if (mainAnimatorSet != null) {
			startAnimatorSet(mainAnimatorSet);
		}
	}
	@Override
	public void pause() {
		super.pause();
		// Phase 3 matches neither branch, so the counter cannot start a follower after pausing.
		phase = 3;
		if (mainAnimatorSet != null) {
			mainAnimatorSet.cancel();
		}
		if (onpu1AnimatorSet != null) {
			onpu1AnimatorSet.cancel();
			onpu1View.setVisibility(INVISIBLE);
		}
		if (onpu2AnimatorSet != null) {
			onpu2AnimatorSet.cancel();
			onpu2View.setVisibility(INVISIBLE);
		}
	}

}

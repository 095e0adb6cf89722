/*
 * Does the same looping rise as FxIbikiView, but larger and slower: the IbikiView follows a
 * zig-zag path, grows from 0.9 to 2.5 times and takes 1000 ms per cycle. It plays only after
 * resume() sets FxBaseView's running flag.
 */
package com.example.testanimation.FxView;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.view.animation.LinearInterpolator;

import com.example.testanimation.Animator.AnimatorPath;

public class FxLargeIbikiView extends FxBaseView {
	private IbikiView largeIbikiView;
	AnimatorSet animatorSet;

	public FxLargeIbikiView(Context context, float scale) {
		super(context, scale);

		largeIbikiView = new IbikiView(context, scale);
		largeIbikiView.setLayoutParams(createLayoutParams(0,0,0,0, 100, 100));
		addView(largeIbikiView);

		AnimatorPath path = new AnimatorPath();
		// The x values match FxIbikiView, but every y is 10 units higher, e.g. the start sits at
		// 112,209 rather than 112,219, before multiplying by scale.
		path.addLineTo(112 * scale, 209 * scale);
		path.addMoveTo(106 * scale, 205 * scale);
		path.addMoveTo(120 * scale, 203 * scale);
		path.addMoveTo(105 * scale, 198 * scale);
		path.addMoveTo(121 * scale, 193 * scale);
		path.addMoveTo(108 * scale, 190 * scale);

		animatorSet = new AnimatorSet();
		animatorSet.playTogether(
				createPathAnimator(largeIbikiView, "pathAnim", path),
				createScaleAnimator(largeIbikiView, .9f, 2.5f)

		);
		animatorSet.setInterpolator(new LinearInterpolator());
		animatorSet.setDuration(1000L);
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
		// The running flag is cleared before cancel(), so the restart posted from onAnimationEnd
		// is ignored.
		super.pause();
		if (animatorSet != null) {
			animatorSet.cancel();
		}
	}

}

/*
 * Animates three ZzzView children that share one layout slot, each moving along the same scaled
 * path while growing from 0.3 to full size over 2000 ms with linear timing. Only the first set is
 * started directly. An int animator inside it starts the second set at 500 ms and the third at
 * 1000 ms. Each set restarts itself from its end listener. resume rewinds the stagger and restarts
 * the first set, and pause cancels all three.
 */
package com.example.testanimation.FxView;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.LinearInterpolator;

import com.example.testanimation.Animator.AnimatorPath;

public class FxZzzView extends FxBaseView {
    private ZzzView firstView;
    private ZzzView secondView;
    private ZzzView thirdView;
    AnimatorSet firstAnimator;
    AnimatorSet secondAnimator;
    AnimatorSet thirdAnimator;
    /**
     * Moves from 0 to 1 to 2 and goes back to 0 only in resume, so the staggered launches happen
     * once per start, not on every loop of the first set.
     */
    int stage = 0;  // 判断已显示ZzzView数量的控制变量
    public FxZzzView(Context context, float scale) {
        super(context, scale);
        firstView = new ZzzView(context, scale);
        firstView.setLayoutParams(createLayoutParams(0, 0, 0, 0, 100, 100));
        addView(firstView);

        secondView = new ZzzView(context, scale);
        secondView.setLayoutParams(createLayoutParams(0, 0, 0, 0, 100, 100));
        addView(secondView);

        thirdView = new ZzzView(context, scale);
        thirdView.setLayoutParams(createLayoutParams(0, 0, 0, 0, 100, 100));
        addView(thirdView);

        // The path is a line to (132.5, 235), then two curves ending at (100.5, 185.5) and then
        // (125.5, 136), all multiplied by scale; with scale 2 it ends at (251, 272).
        AnimatorPath path = new AnimatorPath();
        path.addLineTo(132.5f * scale, 235f * scale);
        path.addCurve(132.5f * scale, 235f * scale, 100.5f * scale, 219f * scale, 100.5f * scale, 185.5f * scale);
        path.addCurve(100.5f * scale, 152.5f * scale, 125.5f * scale, 136f * scale, 125.5f * scale, 136f * scale);

        firstAnimator = new AnimatorSet();
        ObjectAnimator moveZzz = createPathAnimator(firstView, "pathAnim", path);
        ObjectAnimator growZzzAnim = createScaleAnimator(firstView, 0.3f, 1);

        // This runs inside firstAnimator, whose 2000 ms duration and linear interpolator apply to
        // it, so the value roughly tracks elapsed milliseconds.
        ValueAnimator va = createIntAnimator(0, 2000, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int now = (int) animation.getAnimatedValue();
                // The stage 1 test comes first and each branch advances stage by one, so a single
                // update starts at most one view: the value reaching 500 starts the second, 1000
                // the third.
                if (stage == 1 && now >= 1000) {
                    thirdView.setVisibility(VISIBLE);
                    startAnimatorSet(thirdAnimator);
                    stage = 2;
                } else if (stage == 0 && now >= 500) {
                    secondView.setVisibility(VISIBLE);
                    startAnimatorSet(secondAnimator);
                    stage = 1;
                }
            }
        });

        firstAnimator.playTogether(moveZzz, growZzzAnim, va);
        firstAnimator.setInterpolator(new LinearInterpolator());
        firstAnimator.setDuration(2000);
        firstAnimator.addListener(new AnimatorListenerClass() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Looping from the end listener leaves stage untouched, so later passes do not
                // relaunch the other two sets.
                repeatAnimatorSet(firstAnimator);
            }
        });

        secondAnimator = new AnimatorSet();
        ObjectAnimator moveZzz1 = createPathAnimator(secondView, "pathAnim", path);
        ObjectAnimator growZzzAnim1 = createScaleAnimator(secondView, 0.3f, 1);
        secondAnimator.playTogether(moveZzz1, growZzzAnim1);
        secondAnimator.setInterpolator(new LinearInterpolator());
        secondAnimator.setDuration(2000);
        secondAnimator.addListener(new AnimatorListenerClass() {
            @Override
            public void onAnimationEnd(Animator animation) {
                repeatAnimatorSet(secondAnimator);
            }
        });

        thirdAnimator = new AnimatorSet();
        ObjectAnimator moveZzz2 = createPathAnimator(thirdView, "pathAnim", path);
        ObjectAnimator growZzzAnim2 = createScaleAnimator(thirdView, 0.3f, 1);
        thirdAnimator.playTogether(moveZzz2, growZzzAnim2);
        thirdAnimator.setInterpolator(new LinearInterpolator());
        thirdAnimator.setDuration(2000);
        thirdAnimator.addListener(new AnimatorListenerClass() {
            @Override
            public void onAnimationEnd(Animator animation) {
                repeatAnimatorSet(thirdAnimator);
            }
        });

        // The later views stay hidden until the int animator shows them, because all three are
        // placed at the same spot.
        startAnimatorSet(firstAnimator);
        secondView.setVisibility(INVISIBLE);
        thirdView.setVisibility(INVISIBLE);
    }

    @Override
    public void resume() {
        super.resume();
        // Resetting stage and hiding both later views lets the next pass relaunch them with the
        // same 500 ms and 1000 ms offsets.
        stage = 0;
        secondView.setVisibility(INVISIBLE);
        thirdView.setVisibility(INVISIBLE);
        if (firstAnimator != null) startAnimatorSet(firstAnimator);
    }

    @Override
    public void pause() {
        super.pause();
        // Once started, the later sets run apart from firstAnimator, so each must be cancelled
        // itself.
        if (firstAnimator != null) firstAnimator.cancel();
        if (secondAnimator != null) secondAnimator.cancel();
        if (thirdAnimator != null) thirdAnimator.cancel();
    }

}

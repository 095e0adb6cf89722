/*
 * Animation-end listener that, while currentPattern is 8, shows the onpuFx effect before starting
 * animSetW0; any other pattern goes straight to onPatternEnd.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$15 extends Controller.AnimatorListenerClass {
	final Controller outer;
	
	Controller$15(Controller controller) {
		this.outer = controller;
		controller.super();
	}
	
	@Override
	public void onAnimationEnd(Animator animator) {
		if (outer.currentPattern == 8) {
			outer.showFx(outer.onpuFx);
			outer.startAnimatorSet(outer.animSetW0);
		} else {
			outer.onPatternEnd();
		}
	}
}

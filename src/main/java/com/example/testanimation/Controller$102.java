/*
 * Animation-end listener that, while currentPattern is 30, clears the effect with showFx(null)
 * before starting animSetF2; any other pattern calls onPatternEnd.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$102 extends Controller.AnimatorListenerClass {
	final Controller outer;
	
	Controller$102(Controller controller) {
		this.outer = controller;
		controller.super();
	}
	
	@Override
	public void onAnimationEnd(Animator animator) {
		if (outer.currentPattern == 30) {
			outer.showFx(null);
			outer.startAnimatorSet(outer.animSetF2);
		} else {
			outer.onPatternEnd();
		}
	}
}

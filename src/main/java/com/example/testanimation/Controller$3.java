/*
 * Animation-end listener that starts animSetK0 on the outer Controller while currentPattern is 1,
 * and otherwise hands control to onPatternEnd.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$3 extends Controller.AnimatorListenerClass {
	final Controller outer;
	
	Controller$3(Controller controller) {
		this.outer = controller;
		controller.super();
	}
	
	@Override
	public void onAnimationEnd(Animator animator) {
		if (outer.currentPattern == 1) {
			outer.startAnimatorSet(outer.animSetK0);
		} else {
			outer.onPatternEnd();
		}
	}
}

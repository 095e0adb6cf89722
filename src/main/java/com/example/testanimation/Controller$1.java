/*
 * Animation-end listener that starts animSetI0 on the outer Controller while currentPattern is 1,
 * and otherwise hands control to onPatternEnd.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$1 extends Controller.AnimatorListenerClass {
	final Controller outer;
	
	Controller$1(Controller controller) {
		this.outer = controller;
		controller.super();
	}
	
	@Override
	public void onAnimationEnd(Animator animator) {
		if (outer.currentPattern == 1) {
			outer.startAnimatorSet(outer.animSetI0);
		} else {
			outer.onPatternEnd();
		}
	}
}

/*
 * Animation-end listener that starts animSetLowerQ1 on the outer Controller while currentPattern
 * is 9, and otherwise hands control to onPatternEnd.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$35 extends Controller.AnimatorListenerClass {
	final Controller outer;
	
	Controller$35(Controller controller) {
		this.outer = controller;
		controller.super();
	}
	
	@Override
	public void onAnimationEnd(Animator animator) {
		if (outer.currentPattern == 9) {
			outer.startAnimatorSet(outer.animSetLowerQ1);
		} else {
			outer.onPatternEnd();
		}
	}
}

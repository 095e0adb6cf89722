/*
 * Animation-end listener that starts animSetLowerG1 on the outer Controller while currentPattern
 * is 2, and otherwise hands control to onPatternEnd.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$25 extends Controller.AnimatorListenerClass {
	final Controller outer;
	
	Controller$25(Controller controller) {
		this.outer = controller;
		controller.super();
	}
	
	@Override
	public void onAnimationEnd(Animator animator) {
		if (outer.currentPattern == 2) {
			outer.startAnimatorSet(outer.animSetLowerG1);
		} else {
			outer.onPatternEnd();
		}
	}
}

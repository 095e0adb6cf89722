/*
 * Animation-end listener that starts animSetLowerM1 on the outer Controller while currentPattern
 * is 2, and otherwise hands control to onPatternEnd.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$31 extends Controller.AnimatorListenerClass {
	final Controller outer;
	
	Controller$31(Controller controller) {
		this.outer = controller;
		controller.super();
	}
	
	@Override
	public void onAnimationEnd(Animator animator) {
		if (outer.currentPattern == 2) {
			outer.startAnimatorSet(outer.animSetLowerM1);
		} else {
			outer.onPatternEnd();
		}
	}
}

/*
 * Animation-end listener that starts animSetLowerB1 on the outer Controller while currentPattern
 * is 7, and otherwise hands control to onPatternEnd.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$20 extends Controller.AnimatorListenerClass {
	final Controller outer;
	
	Controller$20(Controller controller) {
		this.outer = controller;
		controller.super();
	}
	
	@Override
	public void onAnimationEnd(Animator animator) {
		if (outer.currentPattern == 7) {
			outer.startAnimatorSet(outer.animSetLowerB1);
		} else {
			outer.onPatternEnd();
		}
	}
}

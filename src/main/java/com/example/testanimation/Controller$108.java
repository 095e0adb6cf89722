/*
 * Animation-end listener that starts animSetL2 on the outer Controller while currentPattern is 32,
 * and otherwise hands control to onPatternEnd.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$108 extends Controller.AnimatorListenerClass {
	final Controller outer;
	
	Controller$108(Controller controller) {
		this.outer = controller;
		controller.super();
	}
	
	@Override
	public void onAnimationEnd(Animator animator) {
		if (outer.currentPattern == 32) {
			outer.startAnimatorSet(outer.animSetL2);
		} else {
			outer.onPatternEnd();
		}
	}
}

/*
 * Animation-end listener that starts animSetR0 on the outer Controller while currentPattern is 3,
 * and otherwise hands control to onPatternEnd.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$10 extends Controller.AnimatorListenerClass {
	final Controller outer;
	
	Controller$10(Controller controller) {
		this.outer = controller;
		controller.super();
	}
	
	@Override
	public void onAnimationEnd(Animator animator) {
		if (outer.currentPattern == 3) {
			outer.startAnimatorSet(outer.animSetR0);
		} else {
			outer.onPatternEnd();
		}
	}
}

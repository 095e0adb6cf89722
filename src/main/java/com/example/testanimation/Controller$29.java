/*
 * Animation-end listener that starts animSetLowerK1 on the outer Controller while currentPattern
 * is 2, and otherwise hands control to onPatternEnd.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$29 extends Controller.AnimatorListenerClass {
	final Controller outer;
	
	Controller$29(Controller controller) {
		this.outer = controller;
		controller.super();
	}
	
	@Override
	public void onAnimationEnd(Animator animator) {
		if (outer.currentPattern == 2) {
			outer.startAnimatorSet(outer.animSetLowerK1);
		} else {
			outer.onPatternEnd();
		}
	}
}

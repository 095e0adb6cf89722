/*
 * Animation-end listener that starts animSetY0 on the outer Controller while currentPattern is 5,
 * and otherwise hands control to onPatternEnd.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$17 extends Controller.AnimatorListenerClass {
	final Controller outer;
	
	Controller$17(Controller controller) {
		this.outer = controller;
		controller.super();
	}
	
	@Override
	public void onAnimationEnd(Animator animator) {
		if (outer.currentPattern == 5) {
			outer.startAnimatorSet(outer.animSetY0);
		} else {
			outer.onPatternEnd();
		}
	}
}

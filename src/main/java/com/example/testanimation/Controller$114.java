/*
 * Animation-end listener that starts animSetR2 on the outer Controller while currentPattern is 40,
 * and otherwise hands control to onPatternEnd.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$114 extends Controller.AnimatorListenerClass {
	final Controller outer;
	
	Controller$114(Controller controller) {
		this.outer = controller;
		controller.super();
	}
	
	@Override
	public void onAnimationEnd(Animator animator) {
		if (outer.currentPattern == 40) {
			outer.startAnimatorSet(outer.animSetR2);
		} else {
			outer.onPatternEnd();
		}
	}
}

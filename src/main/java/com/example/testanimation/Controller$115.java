/*
 * Animation-end listener that starts animSetS2 on the outer Controller while currentPattern is 40,
 * and otherwise hands control to onPatternEnd.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$115 extends Controller.AnimatorListenerClass {
	final Controller outer;
	
	Controller$115(Controller controller) {
		this.outer = controller;
		controller.super();
	}
	
	@Override
	public void onAnimationEnd(Animator animator) {
		if (outer.currentPattern == 40) {
			outer.startAnimatorSet(outer.animSetS2);
		} else {
			outer.onPatternEnd();
		}
	}
}

/*
 * Animation-end listener that starts animSetD2 on the outer Controller while currentPattern is 30,
 * and otherwise hands control to onPatternEnd.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$100 extends Controller.AnimatorListenerClass {
	final Controller outer;
	
	Controller$100(Controller controller) {
		this.outer = controller;
		controller.super();
	}
	
	@Override
	public void onAnimationEnd(Animator animator) {
		if (outer.currentPattern == 30) {
			outer.startAnimatorSet(outer.animSetD2);
		} else {
			outer.onPatternEnd();
		}
	}
}

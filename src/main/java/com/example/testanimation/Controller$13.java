/*
 * Animation-end listener that starts animSetU0 on the outer Controller while currentPattern is 4,
 * and otherwise hands control to onPatternEnd.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$13 extends Controller.AnimatorListenerClass {
	final Controller outer;
	
	Controller$13(Controller controller) {
		this.outer = controller;
		controller.super();
	}
	
	@Override
	public void onAnimationEnd(Animator animator) {
		if (outer.currentPattern == 4) {
			outer.startAnimatorSet(outer.animSetU0);
		} else {
			outer.onPatternEnd();
		}
	}
}

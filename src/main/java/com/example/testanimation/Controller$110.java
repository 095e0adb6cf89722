/*
 * Listener whose start hook clears the effect and shows eyeClosed2; when the animation ends it
 * starts animSetN2 while currentPattern is 40, otherwise it calls onPatternEnd.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$110 extends Controller.AnimatorListenerClass {
	final Controller outer;
	
	Controller$110(Controller controller) {
		this.outer = controller;
		controller.super();
	}
	
	@Override
	public void onAnimationEnd(Animator animator) {
		if (outer.currentPattern == 40) {
			outer.startAnimatorSet(outer.animSetN2);
		} else {
			outer.onPatternEnd();
		}
	}
	
	@Override
	public void onAnimationStart(Animator animator) {
		outer.showFx(null);
		outer.showEye(outer.eyeClosed2);
	}
}

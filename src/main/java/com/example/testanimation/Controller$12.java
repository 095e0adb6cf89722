/*
 * On end it clears the effect and restores eyeNormal; with currentPattern 3 and repeatCount 0 it
 * starts animSetM0 and sets the count to 1, else resets it and calls onPatternEnd.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$12 extends Controller.AnimatorListenerClass {
	final Controller outer;
	
	Controller$12(Controller controller) {
		this.outer = controller;
		controller.super();
	}
	
	@Override
	public void onAnimationEnd(Animator animator) {
		outer.showFx(null);
		outer.showEye(outer.eyeNormal);
		if (outer.repeatCount == 0 && outer.currentPattern == 3) {
			outer.startAnimatorSet(outer.animSetM0);
			outer.repeatCount = 1;
		} else {
			outer.repeatCount = 0;
			outer.onPatternEnd();
		}
	}
}

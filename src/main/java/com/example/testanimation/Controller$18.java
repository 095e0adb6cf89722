/*
 * With currentPattern 5, each end restarts animSetX0 and steps repeatCount from 0 to 1, 2, then 3,
 * so from 0 it runs three more times; other patterns call onPatternEnd.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$18 extends Controller.AnimatorListenerClass {
	final Controller outer;
	
	Controller$18(Controller controller) {
		this.outer = controller;
		controller.super();
	}
	
	@Override
	public void onAnimationEnd(Animator animator) {
		if (outer.currentPattern == 5) {
			if (outer.repeatCount == 0) {
				outer.startAnimatorSet(outer.animSetX0);
				outer.repeatCount = 1;
			} else if (outer.repeatCount == 1) {
				outer.startAnimatorSet(outer.animSetX0);
				outer.repeatCount = 2;
			} else if (outer.repeatCount == 2) {
				outer.startAnimatorSet(outer.animSetX0);
				outer.repeatCount = 3;
			} else {
				outer.showFx(null);
				outer.showEye(outer.eyeNormal);
				outer.repeatCount = 0;
				outer.onPatternEnd();
			}
		} else {
			outer.onPatternEnd();
		}
	}
}

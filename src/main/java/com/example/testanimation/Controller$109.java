/*
 * Animation-end listener that closes a sequence: it clears the effect, restores eyeNormal, resets
 * repeatCount to 0, then calls onPatternEnd.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$109 extends Controller.AnimatorListenerClass {
	final Controller outer;
	
	Controller$109(Controller controller) {
		this.outer = controller;
		controller.super();
	}
	
	@Override
	public void onAnimationEnd(Animator animator) {
		outer.showFx(null);
		outer.showEye(outer.eyeNormal);
		outer.repeatCount = 0;
		outer.onPatternEnd();
	}
}

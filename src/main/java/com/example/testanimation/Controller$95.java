/*
 * Finishes a sequence whatever the pattern. When the watched animation ends, it clears the effect,
 * restores eyeNormal, resets repeatCount to 0 and then calls onPatternEnd.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$95 extends Controller.AnimatorListenerClass {
    final Controller controller;

    Controller$95(Controller controller) {
        controller.super();
        this.controller = controller;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        this.controller.showFx(null);
        this.controller.showEye(this.controller.eyeNormal);
        this.controller.repeatCount = 0;
        this.controller.onPatternEnd();
    }
}

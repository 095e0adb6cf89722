/*
 * Advances pattern 29 to negotoSet6 when the watched animation ends, but only while currentPattern
 * is still 29. Any other value stops the chain by calling onPatternEnd.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$85 extends Controller.AnimatorListenerClass {
    final Controller controller;

    Controller$85(Controller controller) {
        controller.super();
        this.controller = controller;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (this.controller.currentPattern == 29) {
            this.controller.startAnimatorSet(this.controller.negotoSet6);
        } else {
            this.controller.onPatternEnd();
        }
    }
}

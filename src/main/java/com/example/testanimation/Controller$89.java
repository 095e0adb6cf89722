/*
 * Advances pattern 28 to ibikiSet2 when the watched animation ends, but only while currentPattern
 * is still 28. Any other value stops the chain by calling onPatternEnd.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$89 extends Controller.AnimatorListenerClass {
    final Controller controller;

    Controller$89(Controller controller) {
        controller.super();
        this.controller = controller;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (this.controller.currentPattern == 28) {
            this.controller.startAnimatorSet(this.controller.ibikiSet2);
        } else {
            this.controller.onPatternEnd();
        }
    }
}

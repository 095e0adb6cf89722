/*
 * Advances pattern 30 to largeIbikiSet4 when the watched animation ends, but only while
 * currentPattern is still 30. Any other value stops the chain by calling onPatternEnd.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$99 extends Controller.AnimatorListenerClass {
    final Controller controller;

    Controller$99(Controller controller) {
        controller.super();
        this.controller = controller;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (this.controller.currentPattern == 30) {
            this.controller.startAnimatorSet(this.controller.largeIbikiSet4);
        } else {
            this.controller.onPatternEnd();
        }
    }
}

/*
 * Chains animations for pattern 3. When the watched animation ends and currentPattern is still 3,
 * pattern3Set2 starts next; any other pattern ends the chain through onPatternEnd.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$9 extends Controller.AnimatorListenerClass {
    final Controller controller;

    Controller$9(Controller controller) {
        controller.super();
        this.controller = controller;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (this.controller.currentPattern == 3) {
            this.controller.startAnimatorSet(this.controller.pattern3Set2);
        } else {
            this.controller.onPatternEnd();
        }
    }
}

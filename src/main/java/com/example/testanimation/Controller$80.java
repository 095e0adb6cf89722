/*
 * Steps pattern 29 forward. When the watched animation ends and currentPattern is still 29, it
 * shows negotoFx and then starts negotoSet1; if the pattern has changed, it calls onPatternEnd
 * instead.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$80 extends Controller.AnimatorListenerClass {
    final Controller controller;

    Controller$80(Controller controller) {
        controller.super();
        this.controller = controller;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (this.controller.currentPattern == 29) {
            this.controller.showFx(this.controller.negotoFx);
            this.controller.startAnimatorSet(this.controller.negotoSet1);
        } else {
            this.controller.onPatternEnd();
        }
    }
}

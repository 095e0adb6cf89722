/*
 * Steps pattern 30 forward. When the watched animation ends and currentPattern is still 30, it
 * shows largeIbikiFx and then starts largeIbikiSet1; if the pattern has changed, it calls
 * onPatternEnd instead.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$96 extends Controller.AnimatorListenerClass {
    final Controller controller;

    Controller$96(Controller controller) {
        controller.super();
        this.controller = controller;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (this.controller.currentPattern == 30) {
            this.controller.showFx(this.controller.largeIbikiFx);
            this.controller.startAnimatorSet(this.controller.largeIbikiSet1);
        } else {
            this.controller.onPatternEnd();
        }
    }
}

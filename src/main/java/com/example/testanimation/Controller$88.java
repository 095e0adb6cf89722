/*
 * Steps pattern 28 forward. When the watched animation ends and currentPattern is still 28, it
 * shows ibikiFx and then starts ibikiSet1; if the pattern has changed, it calls onPatternEnd
 * instead.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$88 extends Controller.AnimatorListenerClass {
    final Controller controller;

    Controller$88(Controller controller) {
        controller.super();
        this.controller = controller;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (this.controller.currentPattern == 28) {
            this.controller.showFx(this.controller.ibikiFx);
            this.controller.startAnimatorSet(this.controller.ibikiSet1);
        } else {
            this.controller.onPatternEnd();
        }
    }
}

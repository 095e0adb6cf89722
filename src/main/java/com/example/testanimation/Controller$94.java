/*
 * At the end of the watched animation, if currentPattern is still 28, it clears the effect with
 * showFx(null) and starts ibikiSet7. Otherwise it hands control to onPatternEnd.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$94 extends Controller.AnimatorListenerClass {
    final Controller controller;

    Controller$94(Controller controller) {
        controller.super();
        this.controller = controller;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (this.controller.currentPattern == 28) {
            this.controller.showFx(null);
            this.controller.startAnimatorSet(this.controller.ibikiSet7);
        } else {
            this.controller.onPatternEnd();
        }
    }
}

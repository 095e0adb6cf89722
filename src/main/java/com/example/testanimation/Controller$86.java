/*
 * At the end of the watched animation, if currentPattern is still 29, it clears the effect with
 * showFx(null) and starts negotoSet7. Otherwise it hands control to onPatternEnd.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$86 extends Controller.AnimatorListenerClass {
    final Controller controller;

    Controller$86(Controller controller) {
        controller.super();
        this.controller = controller;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (this.controller.currentPattern == 29) {
            this.controller.showFx(null);
            this.controller.startAnimatorSet(this.controller.negotoSet7);
        } else {
            this.controller.onPatternEnd();
        }
    }
}

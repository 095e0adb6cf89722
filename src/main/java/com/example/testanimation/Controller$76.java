/*
 * End-of-animation step for pattern 27. It launches animSetLowerF2 while that pattern is current
 * and falls back to onPatternEnd otherwise.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$76 extends Controller.AnimatorListenerClass {
    final Controller owner;

    Controller$76(Controller owner) {
        owner.super();
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (this.owner.currentPattern == 27) {
            this.owner.startAnimatorSet(this.owner.animSetLowerF2);
        } else {
            this.owner.onPatternEnd();
        }
    }
}

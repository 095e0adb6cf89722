/*
 * Moves pattern 6 on to animSetD1 once the observed animation ends. If currentPattern is no longer
 * 6, only onPatternEnd is called.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$48 extends Controller.AnimatorListenerClass {
    final Controller owner;

    Controller$48(Controller owner) {
        owner.super();
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (this.owner.currentPattern == 6) {
            this.owner.startAnimatorSet(this.owner.animSetD1);
        } else {
            this.owner.onPatternEnd();
        }
    }
}

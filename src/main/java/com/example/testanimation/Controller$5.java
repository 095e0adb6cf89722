/*
 * Animator listener that, when its animation ends, unconditionally hands control back to the
 * owning Controller's onPatternEnd.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$5
        extends Controller.AnimatorListenerClass {
   final Controller owner;

   Controller$5( Controller owner ) {
      owner.super();
      this.owner = owner;
   }

   @Override
   public void onAnimationEnd( Animator animation ) {
      this.owner.onPatternEnd();
   }
}

/*
 * Closes a pattern when its animation ends. It hides the effect, restores eyeNormal and zeroes
 * repeatCount, then hands control to onPatternEnd.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$71
        extends Controller.AnimatorListenerClass {
   final Controller owner;

   Controller$71( Controller owner ) {
      owner.super();
      this.owner = owner;
   }

   @Override
   public void onAnimationEnd( Animator animation ) {
      this.owner.showFx( null );
      this.owner.showEye( this.owner.eyeNormal );
      this.owner.repeatCount = 0;
      this.owner.onPatternEnd();
   }
}

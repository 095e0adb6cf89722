/*
 * Plays animSetK1 one extra time for pattern 12, then resets the pattern. repeatCount marks
 * whether that extra run has already happened.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$60
        extends Controller.AnimatorListenerClass {
   final Controller owner;

   Controller$60( Controller owner ) {
      owner.super();
      this.owner = owner;
   }

   @Override
   public void onAnimationEnd( Animator animation ) {
      // For example, on the first end with repeatCount 0 and pattern 12, K1 starts and repeatCount
      // becomes 1; on the next end the else branch resets repeatCount to 0 and ends the pattern.
      if ( this.owner.repeatCount == 0 && this.owner.currentPattern == 12 ) {
         this.owner.startAnimatorSet( this.owner.animSetK1 );
         this.owner.repeatCount = 1;
      } else {
         this.owner.showFx( null );
         this.owner.showEye( this.owner.eyeNormal );
         this.owner.repeatCount = 0;
         this.owner.onPatternEnd();
      }
   }
}

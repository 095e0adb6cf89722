/*
 * Continues pattern 3 with animSetN0 when this animation ends. If currentPattern is no longer 3,
 * control goes back through onPatternEnd.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$6
        extends Controller.AnimatorListenerClass {
   final Controller owner;

   Controller$6( Controller owner ) {
      owner.super();
      this.owner = owner;
   }

   @Override
   public void onAnimationEnd( Animator animation ) {
      if ( this.owner.currentPattern == 3 ) {
         this.owner.startAnimatorSet( this.owner.animSetN0 );
      } else {
         this.owner.onPatternEnd();
      }
   }
}

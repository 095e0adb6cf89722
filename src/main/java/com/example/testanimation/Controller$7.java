/*
 * Continues pattern 3 by starting animSetO0 when the watched animation ends. Any other
 * currentPattern finishes through onPatternEnd.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$7
        extends Controller.AnimatorListenerClass {
   final Controller owner;

   Controller$7( Controller owner ) {
      owner.super();
      this.owner = owner;
   }

   @Override
   public void onAnimationEnd( Animator animation ) {
      if ( this.owner.currentPattern == 3 ) {
         this.owner.startAnimatorSet( this.owner.animSetO0 );
      } else {
         this.owner.onPatternEnd();
      }
   }
}

/*
 * Continues pattern 27 when the animation ends, and otherwise calls onPatternEnd.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$72
        extends Controller.AnimatorListenerClass {
   final Controller owner;

   Controller$72( Controller owner ) {
      owner.super();
      this.owner = owner;
   }

   @Override
   public void onAnimationEnd( Animator animation ) {
      // zzzFx is shown before animSetLowerB2 starts, so the effect is already visible when that
      // step begins.
      if ( this.owner.currentPattern == 27 ) {
         this.owner.showFx( this.owner.zzzFx );
         this.owner.startAnimatorSet( this.owner.animSetLowerB2 );
      } else {
         this.owner.onPatternEnd();
      }
   }
}

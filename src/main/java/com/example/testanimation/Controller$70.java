/*
 * Chains pattern 17. When this animation ends and currentPattern is still 17, animSetZ1 starts;
 * otherwise the pattern ends via onPatternEnd.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$70
        extends Controller.AnimatorListenerClass {
   final Controller owner;

   Controller$70( Controller owner ) {
      owner.super();
      this.owner = owner;
   }

   @Override
   public void onAnimationEnd( Animator animation ) {
      if ( this.owner.currentPattern == 17 ) {
         this.owner.startAnimatorSet( this.owner.animSetZ1 );
      } else {
         this.owner.onPatternEnd();
      }
   }
}

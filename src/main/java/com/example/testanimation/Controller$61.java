/*
 * Chains pattern 14. When this animation ends and currentPattern is still 14, animSetQ1 starts;
 * any other value ends through onPatternEnd.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$61
        extends Controller.AnimatorListenerClass {
   final Controller owner;

   Controller$61( Controller owner ) {
      owner.super();
      this.owner = owner;
   }

   @Override
   public void onAnimationEnd( Animator animation ) {
      if ( this.owner.currentPattern == 14 ) {
         this.owner.startAnimatorSet( this.owner.animSetQ1 );
      } else {
         this.owner.onPatternEnd();
      }
   }
}

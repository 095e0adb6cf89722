/*
 * Chains pattern 11 forward. The end of this animation starts animSetJ1 if currentPattern is still
 * 11; any other value goes to onPatternEnd.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$54
        extends Controller.AnimatorListenerClass {
   final Controller owner;

   Controller$54( Controller owner ) {
      owner.super();
      this.owner = owner;
   }

   @Override
   public void onAnimationEnd( Animator animation ) {
      if ( this.owner.currentPattern == 11 ) {
         this.owner.startAnimatorSet( this.owner.animSetJ1 );
      } else {
         this.owner.onPatternEnd();
      }
   }
}

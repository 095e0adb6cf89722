/*
 * On animation end, continues pattern 27 with animSetLowerH2, and otherwise calls onPatternEnd.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$78
        extends Controller.AnimatorListenerClass {
   final Controller owner;

   Controller$78( Controller owner ) {
      owner.super();
      this.owner = owner;
   }

   @Override
   public void onAnimationEnd( Animator animation ) {
      if ( this.owner.currentPattern == 27 ) {
         // The effect is cleared before animSetLowerH2 starts, so the zzzFx shown earlier in this
         // pattern does not stay on screen.
         this.owner.showFx( null );
         this.owner.startAnimatorSet( this.owner.animSetLowerH2 );
      } else {
         this.owner.onPatternEnd();
      }
   }
}

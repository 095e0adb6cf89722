/*
 * Listens for the end of an animation and continues pattern 1 by starting animSetL0; any other
 * pattern value finishes through onPatternEnd.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$4
        extends Controller.AnimatorListenerClass {
   final Controller owner;

   Controller$4( Controller owner ) {
      // The qualified owner.super() call binds the inherited inner listener class to the same
      // Controller that is stored in owner.
      owner.super();
      this.owner = owner;
   }

   @Override
   public void onAnimationEnd( Animator animation ) {
      if ( this.owner.currentPattern == 1 ) {
         this.owner.startAnimatorSet( this.owner.animSetL0 );
      } else {
         this.owner.onPatternEnd();
      }
   }
}

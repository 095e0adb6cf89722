/*
 * Reacts to the end of one animation in a chain. If the owner's currentPattern is still 9,
 * animSetLowerR1 plays next; any other pattern ends through onPatternEnd.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$36
        extends Controller.AnimatorListenerClass {
   final Controller owner;

   Controller$36( Controller owner ) {
      owner.super();
      this.owner = owner;
   }

   @Override
   public void onAnimationEnd( Animator animation ) {
      if ( this.owner.currentPattern == 9 ) {
         this.owner.startAnimatorSet( this.owner.animSetLowerR1 );
      } else {
         this.owner.onPatternEnd();
      }
   }
}

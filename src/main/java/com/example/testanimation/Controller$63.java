/*
 * Moves pattern 15 on to animSetS1 once this animation ends. If the owner has switched patterns,
 * onPatternEnd runs instead.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$63
        extends Controller.AnimatorListenerClass {
   final Controller owner;

   Controller$63( Controller owner ) {
      owner.super();
      this.owner = owner;
   }

   @Override
   public void onAnimationEnd( Animator animation ) {
      if ( this.owner.currentPattern == 15 ) {
         this.owner.startAnimatorSet( this.owner.animSetS1 );
      } else {
         this.owner.onPatternEnd();
      }
   }
}

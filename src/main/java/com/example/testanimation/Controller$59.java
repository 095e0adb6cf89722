/*
 * On animation end, plays animSetO1 if currentPattern equals 12. A different value means the chain
 * stops here and onPatternEnd is called.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$59
        extends Controller.AnimatorListenerClass {
   final Controller owner;

   Controller$59( Controller owner ) {
      owner.super();
      this.owner = owner;
   }

   @Override
   public void onAnimationEnd( Animator animation ) {
      if ( this.owner.currentPattern == 12 ) {
         this.owner.startAnimatorSet( this.owner.animSetO1 );
      } else {
         this.owner.onPatternEnd();
      }
   }
}

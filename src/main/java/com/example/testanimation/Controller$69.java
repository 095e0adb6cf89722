/*
 * On animation end, calls onPatternEnd in both branches. It resets the effect, eye and repeatCount
 * only when the owner is not flipped.
 */
package com.example.testanimation;

import android.animation.Animator;

class Controller$69
        extends Controller.AnimatorListenerClass {
   final Controller owner;

   Controller$69( Controller owner ) {
      owner.super();
      this.owner = owner;
   }

   @Override
   public void onAnimationEnd( Animator animation ) {
      if ( !this.owner.flipped ) {
         this.owner.showFx( null );
         this.owner.showEye( this.owner.eyeNormal );
         this.owner.repeatCount = 0;
      }

      this.owner.onPatternEnd();
   }
}

/*
 * Interpolates between two PathPoints for an animator. The end point's operation picks the curve
 * and its control points, while the start point gives only x and y, and every result is built with
 * PathPoint.lineTo.
 */
package com.example.testanimation.Animator;

import android.animation.TypeEvaluator;

public class PathEvaluator implements TypeEvaluator<PathPoint> {
    
	@Override
	public PathPoint evaluate(float t, PathPoint startValue, PathPoint endValue) {
		float x;
		float y;
		// operation 2: cubic Bezier, operation 1: straight line, otherwise jump to the end point
		if (endValue.operation == 2) {
			float oneMinusT = 1.0f - t;
			// Cubic Bezier in Bernstein form: at t=0 only the first term remains, giving the start
			// x, and at t=1 only the last, giving the end x.
			x = oneMinusT * oneMinusT * oneMinusT * (startValue.x) +
					3 * oneMinusT * oneMinusT * t * (endValue.control0X) +
					3 * oneMinusT * t * t * (endValue.control1X) + 
					t * t * t * (endValue.x);
			y = oneMinusT * oneMinusT * oneMinusT * (startValue.y) +
					3 * oneMinusT * oneMinusT * t * (endValue.control0Y) +
					3 * oneMinusT * t * t * (endValue.control1Y) + 
					t * t * t * (endValue.y);
		
		} else if (endValue.operation == 1) {
			// Straight line: at t=0.5 from x 0 to x 10 this gives 5.
			x = startValue.x + t * (endValue.x - startValue.x);
			y = startValue.y + t * (endValue.y - startValue.y);
		} else {
			x = endValue.x;
			y = endValue.y;
		}
        return PathPoint.lineTo(x, y);
    }
}

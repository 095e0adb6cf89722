/*
 * Collects path points in call order: each add method appends one PathPoint, and getPoints returns
 * the same list object that later adds keep growing.
 */
package com.example.testanimation.Animator;

import java.util.ArrayList;
import java.util.Collection;

public class AnimatorPath {

	ArrayList points = new ArrayList();
	
	public void addCurve(float c0x, float c0y, float c1x, float c1y, float x, float y) {
		points.add(PathPoint.curveTo(c0x, c0y, c1x, c1y, x, y));
	}
	
	public Collection getPoints()
	{
		return points;
	}

	public void addMoveTo(float x, float y) {
		points.add(PathPoint.moveTo(x, y));
	}

	public void addLineTo(float x, float y) {
		points.add(PathPoint.lineTo(x, y));
	}
}

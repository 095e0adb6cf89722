/*
 * Base for views that draw a JSON path description through a DrawPathUtil, scaled by a factor that
 * subclasses set, together with pathUtil and pathData, in their constructors before any draw.
 * onDraw draws straight onto the view canvas while visibleTop is zero; otherwise it renders into
 * an offscreen bitmap clipped above that top and copies the bitmap across. replacePathText swaps
 * text in the description and gives the view a new DrawPathUtil, whose empty cache makes the next
 * draw parse the changed text.
 */
package com.example.testanimation.DegiraView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.view.View;

import com.example.testanimation.Animator.PathPoint;

public abstract class BaseView extends View {
	
	protected float scale = 1.0f;
	protected DrawPathUtil pathUtil = null;
	protected String pathData = null;
	protected String replacedPathData = null;
	private Bitmap buffer;
	private Canvas bufferCanvas;
	private float visibleTop = 0f;

	public BaseView(Context context) {
		super(context);
	}
	
	private void createBuffer() {
		// The bitmap is sized in unscaled units because onDraw scales the canvas before drawing
		// it: with scale 0.8, a 400-pixel-wide view gives a 500-wide bitmap.
		buffer = Bitmap.createBitmap(
		(int)(getWidth() / scale), 
		(int)(getHeight() / scale), 
		Bitmap.Config.ARGB_8888);
		bufferCanvas = new Canvas(buffer);
	}
	
	public void replacePathText(String s, String r) {
		pathUtil = new DrawPathUtil();
		// replaceAll treats s as a regular expression, and pathData must already be set.
		replacedPathData = pathData.replaceAll(s, r);
		invalidate();
	}
	
	protected void renderToBuffer() {
		bufferCanvas.setBitmap(buffer);
		bufferCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
		bufferCanvas.save();
		// visibleTop is divided by scale to bring it into the buffer's unscaled units.
		bufferCanvas.clipRect(0, visibleTop / scale, getWidth() / scale, getHeight() / scale);
		pathUtil.drawPathData((replacedPathData != null) ? replacedPathData : pathData, bufferCanvas);
		bufferCanvas.restore();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.scale(scale, scale);
		if (visibleTop != 0f) {
			if (buffer == null) createBuffer();
			renderToBuffer();
			canvas.drawBitmap(buffer, 0, 0, null);
		} else {
			pathUtil.drawPathData((replacedPathData != null) ? replacedPathData : pathData, canvas);
		}
	}
	
	public void setVisibleTop(float top) {
		visibleTop = top;
		invalidate();
	}

	/**
	 * The "pathAnim" property of the effect animators: moves the view to the evaluated point,
	 * which is already in pixels.
	 */
	public void setPathAnim(PathPoint point) {
		setTranslationX(point.x);
		setTranslationY(point.y);
	}
}

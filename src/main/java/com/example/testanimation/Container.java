package com.example.testanimation;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.FrameLayout;

/**
 * A group of character parts. Children are drawn only below clipTop (pixels), so a part moved up
 * is hidden where it passes that line.
 */
public class Container extends FrameLayout {
	private float clipTop = 0f;

	public Container(Context context) {
		super(context);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		canvas.clipRect(0, clipTop, getWidth(), getHeight());
		super.dispatchDraw(canvas);
		canvas.restore();
	}

	public void setClipTop(float top) {
		clipTop = top;
		invalidate();
	}
}

/*
 * An ImageView that hides everything above a clip top. onDraw lets ImageView draw into an
 * offscreen bitmap clipped to start at clipTop, then copies that bitmap onto the view canvas.
 */
package com.example.testanimation.DegiraView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.widget.ImageView;

public class ClipImageView extends ImageView {
	private Bitmap clipBitmap;
	private Canvas clipCanvas;
	private float clipTop = 0f;

	public ClipImageView(Context context) {
		super(context);
	}

	private void createClipBuffer() {
		// Sized from the view at its first draw and reused afterwards.
		clipBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		clipCanvas = new Canvas(clipBitmap);
	}

	protected void applyClip() {
		clipCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
		clipCanvas.clipRect(0, clipTop, getWidth(), getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (clipBitmap == null) createClipBuffer();
		// The save before applyClip and the restore after it keep each draw's clip from
		// intersecting the previous one.
		clipCanvas.save();
		applyClip();
		super.onDraw(clipCanvas);
		canvas.drawBitmap(clipBitmap, 0, 0, null);
		clipCanvas.restore();
	}

	/**
	 * Stores the top only; setVisibleTop also calls invalidate, so the new clip shows on the next
	 * draw.
	 */
	public void setClipTop(float top) {
		clipTop = top;
	}

	/**
	 * The "visibleTop" property that the head bob animates: moves the clip and redraws.
	 */
	public void setVisibleTop(float top) {
		setClipTop(top);
		invalidate();
	}
}

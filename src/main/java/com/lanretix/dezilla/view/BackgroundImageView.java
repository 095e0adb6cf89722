/*
 * Scales its drawable so it covers the whole view while keeping its aspect ratio, anchored so that
 * the overflowing side is cut from the top or from the left. resizeImage runs only from
 * onSizeChanged and rebuilds the image matrix from the view size and the drawable's intrinsic
 * size.
 */
package com.lanretix.dezilla.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanretix.dezilla.common.LogUtil;

public class BackgroundImageView extends ImageView {
  public BackgroundImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Picks the larger of the two axis ratios so the scaled image is at least as large as the view
   * on both axes, then shifts it back by the overflow on the other axis.
   */
  private void resizeImage() {
    int w = getWidth();
    int h = getHeight();
    // A zero size before the first layout, or a missing drawable, leaves the matrix unchanged.
    if (w == 0 || h == 0 || getDrawable() == null) {
      return;
    }
    int imageWidth = getDrawable().getIntrinsicWidth();
    int imageHeight = getDrawable().getIntrinsicHeight();
    float scaleX = (float) w / (float) imageWidth;
    float scaleY = (float) h / (float) imageHeight;
    float scale = 0;
    float x = 0;
    float y = 0;
    LogUtil.info("BackgroundImageView", "resizeImage: w=" + w + ", h=" + h);
    LogUtil.info("BackgroundImageView", "resizeImage: imageWidth=" + imageWidth + ", imageHeight=" + imageHeight);

    // Example: view 1080x1920 and image 1000x1000 give scaleX 1.08 and scaleY 1.92, so scale is
    // 1.92 and x is -(1920 - 1080) = -840, which aligns the image's right edge with the view's.
    if (scaleX > 1f || scaleY > 1f) {
      if (scaleX > scaleY) {
        scale = scaleX;
        y = -(imageHeight * scale - h);
      } else {
        scale = scaleY;
        x = -(imageWidth * scale - w);
      }
      Matrix matrix = getImageMatrix();
      matrix.reset();
      matrix.postScale(scale, scale);
      matrix.postTranslate(x, y);
      setImageMatrix(matrix);
      return;
    }

    // Same cover-and-anchor calculation when neither ratio exceeds 1: view 500x800 and image
    // 1000x1000 give scale 0.8 and x = -(800 - 500) = -300.
    if (scaleX > scaleY) {
      scale = scaleX;
      y = -(imageHeight * scale - h);
    } else {
      scale = scaleY;
      x = -(imageWidth * scale - w);
    }

    Matrix matrix = getImageMatrix();
    matrix.reset();
    matrix.postScale(scale, scale);
    matrix.postTranslate(x, y);
    setImageMatrix(matrix);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    resizeImage();
  }
}

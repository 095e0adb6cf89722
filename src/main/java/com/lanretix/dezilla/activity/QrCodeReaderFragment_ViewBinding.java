/*
 * Binds QrCodeReaderFragment to its layout. The root view and the SurfaceView preview are stored
 * in the fragment's fields, and two more views get click listeners that call onClick and
 * onClickBack. unbind reverses all of this and may run only once.
 */
package com.lanretix.dezilla.activity;

import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class QrCodeReaderFragment_ViewBinding implements Unbinder {
  private QrCodeReaderFragment target;

  private View QrCodeView;
  private View BackView;

  @UiThread
  public QrCodeReaderFragment_ViewBinding(final QrCodeReaderFragment target, View source) {
    this.target = target;

    View view;
    target.mLayoutRootView = Utils.findRequiredView(source, R.id.layout_view_root, "field 'mLayoutRootView'");
    // findRequiredViewAsType also checks that the view is a SurfaceView, failing with the field
    // description otherwise.
    target.mCameraPreview = Utils.findRequiredViewAsType(source, R.id.camera_preview, "field 'mCameraPreview'", SurfaceView.class);

    view = Utils.findRequiredView(source, R.id.qr_code_button, "method 'onClick'");
    QrCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    BackView = Utils.findRequiredView(source,
            R.id.button_back, "method 'onClickBack'");

    BackView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
  }

  @Override
  public void unbind() {
    QrCodeReaderFragment target = this.target;
    // Throws on a second call, since the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutRootView = null;
    target.mCameraPreview = null;

    // Detaching the listeners removes their hold on the fragment.
    QrCodeView.setOnClickListener(null);
    QrCodeView = null;
    BackView.setOnClickListener(null);
    BackView = null;
  }
}

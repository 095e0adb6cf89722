/*
 * Wires a VideoPlayerActivity to its layout: the constructor looks up each required view in source
 * by id, stores it in the activity's fields and attaches click handlers, and unbind undoes all of
 * it. The landscape and portrait play buttons both call onPlayVideo, and both stop buttons call
 * onStopVideo, so either footer drives the same playback. The six clickable views are also kept in
 * this object's own fields so unbind can detach their listeners. The constructor is marked for the
 * UI thread. unbind may run only once, since a second call finds target null and throws.
 */
package com.lanretix.dezilla.video;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class VideoPlayerActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value is how unbind knows the bindings were already cleared.
   */
  private VideoPlayerActivity target;

  /**
   * Click targets are kept here as well as in the activity because the change-dir and close
   * buttons have no activity field, and unbind still needs each one to detach its listener.
   */
  private View buttonPlayVideoView;

  private View buttonStopVideoView;

  private View buttonPlayVideoPortraitView;

  private View buttonStopVideoPortraitView;

  private View buttonChangeDirView;

  private View buttonCloseView;

  @UiThread
  public VideoPlayerActivity_ViewBinding(final VideoPlayerActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an error built from the description string if the id is absent from
    // source, so a layout missing any of these views stops binding at that point.
    target.mTextTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'mTextTitle'", TextView.class);
    target.mPreviewBase = Utils.findRequiredView(source, R.id.surface_base, "field 'mPreviewBase'");
    target.mPreview = Utils.findRequiredViewAsType(source, R.id.surface, "field 'mPreview'", SurfaceView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mTextCurrentTime = Utils.findRequiredViewAsType(source, R.id.text_current_time, "field 'mTextCurrentTime'", TextView.class);
    target.mTextTotalTime = Utils.findRequiredViewAsType(source, R.id.text_total_time, "field 'mTextTotalTime'", TextView.class);
    // A view that is both a field and a click target is looked up once and used for both, which is
    // why its description names the field and the method.
    view = Utils.findRequiredView(source, R.id.button_play_video, "field 'mButtonPlayVideo' and method 'onPlayVideo'");
    target.mButtonPlayVideo = view;
    buttonPlayVideoView = view;
    // The debouncing listener drops repeated clicks that arrive before it re-enables itself on the
    // main thread, so a rapid double tap calls onPlayVideo once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayVideo();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_stop_video, "field 'mButtonStopVideo' and method 'onStopVideo'");
    target.mButtonStopVideo = view;
    buttonStopVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStopVideo();
      }
    });
    target.mProgressBarPortrait = Utils.findRequiredViewAsType(source, R.id.progress_bar_portrait, "field 'mProgressBarPortrait'", ProgressBar.class);
    target.mTextCurrentTimePortrait = Utils.findRequiredViewAsType(source, R.id.text_current_time_portrait, "field 'mTextCurrentTimePortrait'", TextView.class);
    target.mTextTotalTimePortrait = Utils.findRequiredViewAsType(source, R.id.text_total_time_portrait, "field 'mTextTotalTimePortrait'", TextView.class);
    // Same handler as the landscape play button; only the view differs.
    view = Utils.findRequiredView(source, R.id.button_play_video_portrait, "field 'mButtonPlayVideoPortrait' and method 'onPlayVideo'");
    target.mButtonPlayVideoPortrait = view;
    buttonPlayVideoPortraitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayVideo();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_stop_video_portrait, "field 'mButtonStopVideoPortrait' and method 'onStopVideo'");
    target.mButtonStopVideoPortrait = view;
    buttonStopVideoPortraitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStopVideo();
      }
    });
    target.mHeader = Utils.findRequiredView(source, R.id.header, "field 'mHeader'");
    target.mFooterLandScape = Utils.findRequiredView(source, R.id.footer_landscape, "field 'mFooterLandScape'");
    target.mFooterPortrait = Utils.findRequiredView(source, R.id.footer_portrait, "field 'mFooterPortrait'");
    target.mProgressLoading = Utils.findRequiredView(source, R.id.progress_loading, "field 'mProgressLoading'");
    // Bound for clicks only: the activity gets no field for this view.
    view = Utils.findRequiredView(source, R.id.button_change_dir, "method 'onChangeDir'");
    buttonChangeDirView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChangeDir();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_close, "method 'onClose'");
    buttonCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClose();
      }
    });
  }

  @Override
  public void unbind() {
    VideoPlayerActivity target = this.target;
    // A second unbind throws here instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields drops its references to the views of this layout.
    target.mTextTitle = null;
    target.mPreviewBase = null;
    target.mPreview = null;
    target.mProgressBar = null;
    target.mTextCurrentTime = null;
    target.mTextTotalTime = null;
    target.mButtonPlayVideo = null;
    target.mButtonStopVideo = null;
    target.mProgressBarPortrait = null;
    target.mTextCurrentTimePortrait = null;
    target.mTextTotalTimePortrait = null;
    target.mButtonPlayVideoPortrait = null;
    target.mButtonStopVideoPortrait = null;
    target.mHeader = null;
    target.mFooterLandScape = null;
    target.mFooterPortrait = null;
    target.mProgressLoading = null;

    // Each anonymous listener captures target, so removing it releases the activity from the view;
    // the field is nulled only after, because the listener call needs it.
    buttonPlayVideoView.setOnClickListener(null);
    buttonPlayVideoView = null;
    buttonStopVideoView.setOnClickListener(null);
    buttonStopVideoView = null;
    buttonPlayVideoPortraitView.setOnClickListener(null);
    buttonPlayVideoPortraitView = null;
    buttonStopVideoPortraitView.setOnClickListener(null);
    buttonStopVideoPortraitView = null;
    buttonChangeDirView.setOnClickListener(null);
    buttonChangeDirView = null;
    buttonCloseView.setOnClickListener(null);
    buttonCloseView = null;
  }
}

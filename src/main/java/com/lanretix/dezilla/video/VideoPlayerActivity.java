/*
 * Plays the video named by the "url" intent extra on a SurfaceView, with header and footer
 * controls for the current orientation. Once the surface exists, openVideo creates the MediaPlayer
 * and prepares it on a worker thread. onPrepared and onVideoSizeChanged each record their part,
 * and whichever completes the pair calls startPlayback. A main-thread Handler refreshes progress
 * every 500 ms while playing and hides the controls 3 s after they are shown. Pausing or stopping
 * saves the URL and position to preferences, onPrepared seeks back to that position for the same
 * URL, and completion clears it and reports the intent's mission ids.
 */
package com.lanretix.dezilla.video;

import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.util.Pair;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.activity.BaseActivity;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.service.ActionNotificationService;

import java.io.IOException;
import java.util.Locale;

public class VideoPlayerActivity extends BaseActivity implements
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback, MediaPlayer.OnErrorListener {

    @BindView(R.id.surface)
    SurfaceView mPreview;
    @BindView(R.id.header)
    View mHeader;
    @BindView(R.id.footer_landscape)
    View mFooterLandScape;
    @BindView(R.id.footer_portrait)
    View mFooterPortrait;
    @BindView(R.id.button_play_video)
    View mButtonPlayVideo;
    @BindView(R.id.button_play_video_portrait)
    View mButtonPlayVideoPortrait;
    @BindView(R.id.button_stop_video)
    View mButtonStopVideo;
    @BindView(R.id.button_stop_video_portrait)
    View mButtonStopVideoPortrait;
    @BindView(R.id.progress_loading)
    View mProgressLoading;
    @BindView(R.id.text_current_time)
    TextView mTextCurrentTime;
    @BindView(R.id.text_current_time_portrait)
    TextView mTextCurrentTimePortrait;
    @BindView(R.id.text_total_time)
    TextView mTextTotalTime;
    @BindView(R.id.text_total_time_portrait)
    TextView mTextTotalTimePortrait;
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;
    @BindView(R.id.progress_bar_portrait)
    ProgressBar mProgressBarPortrait;
    @BindView(R.id.surface_base)
    View mPreviewBase;
    @BindView(R.id.text_title)
    TextView mTextTitle;

    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    private int videoWidth;
    private int videoHeight;
    private int duration;
    /**
     * Playback begins only when both prepared and videoSizeKnown are true, whichever callback
     * arrives second.
     */
    private boolean videoSizeKnown = false;
    private boolean prepared = false;
    /**
     * Set only in onPause and cleared in onPlayVideo; while true, startPlayback lays out the
     * surface but does not start the player.
     */
    private boolean paused = false;

    private static final int MESSAGE_UPDATE_PROGRESS = 1;
    private static final int MESSAGE_HIDE_CONTROLS = 2;

    /**
     * Leaves paused untouched, so a pause recorded by onPause survives a reset.
     */
    private void resetPlaybackState() {
        videoWidth = 0;
        videoHeight = 0;
        prepared = false;
        videoSizeKnown = false;
        duration = 0;
    }

    /**
     * Built during construction on the main thread, so its messages run there and may touch views.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int progress;
            switch (msg.what) {
                case MESSAGE_UPDATE_PROGRESS:
                    // Self-rescheduling loop: updateProgress returns the next delay, and
                    // scheduleProgressUpdate reposts only while playing, so pausing ends the loop
                    // until a start call posts again.
                    progress = updateProgress();
                    scheduleProgressUpdate(progress);
                    break;
                case MESSAGE_HIDE_CONTROLS:
                    // Controls are hidden only while playing, so a paused or stopped video keeps
                    // them on screen.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        if (mHeader.getVisibility() == View.VISIBLE) {
                            mHeader.startAnimation(AnimationUtils.loadAnimation(VideoPlayerActivity.this, R.anim.video_header_out));
                            mHeader.setVisibility(View.GONE);
                            // The footer is chosen by the requested orientation; for any other
                            // value only the header is hidden.
                            switch (getRequestedOrientation()) {
                                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                                    mFooterLandScape.startAnimation(AnimationUtils.loadAnimation(VideoPlayerActivity.this, R.anim.video_footer_out));
                                    mFooterLandScape.setVisibility(View.GONE);
                                    break;
                                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                                    mFooterPortrait.startAnimation(AnimationUtils.loadAnimation(VideoPlayerActivity.this, R.anim.video_footer_out));
                                    mFooterPortrait.setVisibility(View.GONE);
                                    break;
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * The pending hide is removed before sending, so the 3000 ms delay restarts from the latest
     * call; the freshly obtained message is not yet queued and is unaffected.
     */
    private void scheduleHideControls() {
        Message message = handler.obtainMessage(MESSAGE_HIDE_CONTROLS);
        handler.removeMessages(MESSAGE_HIDE_CONTROLS);
        handler.sendMessageDelayed(message, 3000);
    }

    /**
     * Seconds to hh:mm:ss, with hours not wrapped: 3725 gives 01:02:05. A fixed locale keeps the
     * output independent of the device locale.
     */
    private String formatTime(int totalSec) {
        int s = totalSec % 60;
        int m = (totalSec / 60) % 60;
        int h = (totalSec / 3600);
        return String.format(Locale.JAPAN, "%02d:%02d:%02d", h, m, s);
    }

    /**
     * If a player already exists, only the new surface is attached. Otherwise a player is built,
     * given its listeners and prepared off the main thread, because prepare() blocks until the
     * source is ready.
     */
    private void openVideo() {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        } else {
            resetPlaybackState();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDisplay(surfaceHolder);

            // The thread works on this local reference, so later clearing of the field by
            // releasePlayer does not change which player it prepares.
            final MediaPlayer player = mediaPlayer;
            Thread th = new Thread() {
                @Override
                public void run() {
                    try {
                        String url = getIntent().getStringExtra("url");
                        player.setDataSource(url);
                        player.prepare();
                    } catch (IOException e) {
                        LogUtil.error("VideoPlayerActivity", e.getMessage());
                        finish();
                    } catch (IllegalStateException e) {
                        // The player was released while the source was being set or prepared.
                        LogUtil.error("VideoPlayerActivity", "player released during prepare: " + e.getMessage());
                    }
                }
            };
            th.start();
        }

    }

    /**
     * Posts nothing unless the player exists and is playing; the existing update is replaced
     * rather than duplicated.
     */
    private void scheduleProgressUpdate(long delay) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                Message msg = handler.obtainMessage(MESSAGE_UPDATE_PROGRESS);
                handler.removeMessages(MESSAGE_UPDATE_PROGRESS);
                handler.sendMessageDelayed(msg, delay);
            }
        }
    }

    /**
     * Refreshes both orientation sets of views, skipping position 0 or an unknown duration.
     * Percent example: position 30000 ms, duration 120000 ms gives 25. Returns 500, the next delay
     * in ms.
     */
    private int updateProgress() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                int position = mediaPlayer.getCurrentPosition();
                if (position > 0) {
                    if (duration > 0) {
                        mTextCurrentTime.setText(formatTime(position / 1000));
                        mTextCurrentTimePortrait.setText(formatTime(position / 1000));
                        int percent = (position * 100) / duration;
                        mProgressBar.setProgress(percent);
                        mProgressBarPortrait.setProgress(percent);
                    }
                }
            }
        }
        return 500;
    }

    /**
     * The field is nulled so each null check elsewhere treats the player as gone.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Returns true only when the header was hidden and is now shown; it then cancels any pending
     * hide, leaving the caller to schedule a new one.
     */
    private boolean showControls() {
        boolean isAnimating = false;
        if (mHeader.getVisibility() != View.VISIBLE) {
            handler.removeMessages(MESSAGE_HIDE_CONTROLS);

            // Header
            mHeader.startAnimation(AnimationUtils.loadAnimation(this, R.anim.video_header_in));
            mHeader.setVisibility(View.VISIBLE);

            // Footer
            switch (getRequestedOrientation()) {
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                    mFooterLandScape.startAnimation(AnimationUtils.loadAnimation(this, R.anim.video_footer_in));
                    mFooterLandScape.setVisibility(View.VISIBLE);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                    mFooterPortrait.startAnimation(AnimationUtils.loadAnimation(this, R.anim.video_footer_in));
                    mFooterPortrait.setVisibility(View.VISIBLE);
                    break;
            }

            isAnimating = true;
        }

        return isAnimating;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // ACTION_MASK strips the pointer index so any first touch matches ACTION_DOWN; the event
        // always goes on to super, so buttons still get clicks.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    if (showControls()) {
                        scheduleHideControls();
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        LogUtil.debug("VideoPlayerActivity", "onBufferingUpdate percent:" + percent);
    }

    /**
     * Toggles between sensor landscape and sensor portrait, swapping the visible footer to match;
     * any other requested orientation changes nothing but still restarts the hide timer.
     */
    @OnClick(R.id.button_change_dir)
    void onChangeDir() {
        int orientation = getRequestedOrientation();
        LogUtil.debug("VideoPlayerActivity", "onChangeDir: orientation=" + orientation);
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                mFooterLandScape.setVisibility(View.GONE);
                mFooterPortrait.setVisibility(View.VISIBLE);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                mFooterLandScape.setVisibility(View.VISIBLE);
                mFooterPortrait.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        scheduleHideControls();
    }

    @OnClick(R.id.button_close)
    void onClose() {
        finish();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        LogUtil.debug("VideoPlayerActivity", "onCompletion called");
        // Ignores a completion arriving after the player was released.
        if (mediaPlayer != null) {
            // 各時間表示を動画の長さにあわせる。
            mTextCurrentTime.setText(formatTime(duration / 1000));
            mTextCurrentTimePortrait.setText(formatTime(duration / 1000));
            mProgressBar.setProgress(100);
            mProgressBarPortrait.setProgress(100);

            mediaPlayer.stop();

            // コントロールを再度表示
            showControls();
            // Clearing the saved position means the next opening starts from the beginning.
            PreferenceUtil.setLastVideoPositionInfo(getApplicationContext(), null, 0);
            // Watching to the end completes the mission the link named.
            ActionNotificationService.sendActionWithIds(getApplicationContext(),
                    getIntent().getStringExtra("servMissionId"), getIntent().getStringExtra("servSubMissionId"));
        }

    }

    /**
     * The player is not created here; openVideo waits for surfaceCreated, since setDisplay needs
     * the holder's surface.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_player);
        ButterKnife.bind(this);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        surfaceHolder = mPreview.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        String title = getIntent().getStringExtra("title");
        mTextTitle.setText(title);

        // Re-fits the video whenever the container's bounds change, for example after an
        // orientation switch.
        mPreviewBase.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updateVideoLayout();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releasing here frees the player when the activity ends.
        super.onDestroy();
        releasePlayer();
        resetPlaybackState();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtil.debug("VideoPlayerActivity", "onError: what=" + what + ", extra=" + extra);
        // After release, the null field turns later button presses and handler ticks into no-ops.
        releasePlayer();
        resetPlaybackState();
        // avoid onCompletion is called
        return true;
    }

    /**
     * Pauses, records paused so startPlayback won't auto-resume, swaps play/stop buttons, saves
     * URL and position, and shows the controls; the hide message then does nothing because the
     * player isn't playing.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            paused = true;
            mButtonPlayVideo.setVisibility(View.VISIBLE);
            mButtonPlayVideoPortrait.setVisibility(View.VISIBLE);
            mButtonStopVideo.setVisibility(View.GONE);
            mButtonStopVideoPortrait.setVisibility(View.GONE);

            String url = getIntent().getStringExtra("url");
            int position = mediaPlayer.getCurrentPosition();
            PreferenceUtil.setLastVideoPositionInfo(getApplicationContext(), url, position);

            showControls();
        }
    }

    /**
     * Resumes only a player that is ready in both respects and not already playing, then restarts
     * the progress loop and the hide timer.
     */
    @OnClick({R.id.button_play_video, R.id.button_play_video_portrait})
    void onPlayVideo() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying() && prepared && videoSizeKnown) {
            mediaPlayer.start();
            paused = false;
            scheduleProgressUpdate(500);
            mButtonPlayVideo.setVisibility(View.GONE);
            mButtonPlayVideoPortrait.setVisibility(View.GONE);
            mButtonStopVideo.setVisibility(View.VISIBLE);
            mButtonStopVideoPortrait.setVisibility(View.VISIBLE);
            scheduleHideControls();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        LogUtil.debug("VideoPlayerActivity", "onPrepared called: duration=" + mp.getDuration());
        // Duration is in milliseconds; the shown total uses whole seconds.
        duration = mp.getDuration();
        mTextTotalTime.setText(formatTime(duration / 1000));
        mTextTotalTimePortrait.setText(formatTime(duration / 1000));
        prepared = true;
        Pair<String, Integer> lastVideoPositionInfo = PreferenceUtil.getLastVideoPositionInfo(getApplicationContext());
        String url = getIntent().getStringExtra("url");
        // Seeks only when the saved entry is for this same URL; TextUtils.equals also handles null
        // values.
        if (lastVideoPositionInfo != null && TextUtils.equals(url, lastVideoPositionInfo.first)) {
            mediaPlayer.seekTo(lastVideoPositionInfo.second);
        }
        // prepared was just set, so this waits only on videoSizeKnown.
        if (prepared && videoSizeKnown) {
            startPlayback();
        }
    }

    /**
     * Playback is not resumed here; after onPause the play button restarts it.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Unlike onPause, this leaves paused false; it cancels the pending hide so the controls stay
     * visible, and saves the URL and position.
     */
    @OnClick({R.id.button_stop_video, R.id.button_stop_video_portrait})
    void onStopVideo() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            handler.removeMessages(MESSAGE_HIDE_CONTROLS);
            mediaPlayer.pause();
            mButtonPlayVideo.setVisibility(View.VISIBLE);
            mButtonPlayVideoPortrait.setVisibility(View.VISIBLE);
            mButtonStopVideo.setVisibility(View.GONE);
            mButtonStopVideoPortrait.setVisibility(View.GONE);
            String url = getIntent().getStringExtra("url");
            int position = mediaPlayer.getCurrentPosition();
            PreferenceUtil.setLastVideoPositionInfo(getApplicationContext(), url, position);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        LogUtil.info("VideoPlayerActivity",
                "onVideoSizeChanged called : width=" + width + ", height=" + height);

        // Zero sizes are logged and ignored, leaving videoSizeKnown unchanged.
        if ((width != 0) && (height != 0)) {
            // A repeat of the known size returns before startPlayback, so the player is not
            // started twice for one size.
            if ((videoWidth == width) && (videoHeight == height)) {
                LogUtil.debug("VideoPlayerActivity", "video size is not changed");
                return;
            }

            videoSizeKnown = true;
            videoWidth = width;
            videoHeight = height;

            updateVideoLayout();
            if (prepared && videoSizeKnown) {
                startPlayback();
            }
        } else {
            LogUtil.error("VideoPlayerActivity", "invalid video width(" + width + ") or height(" + height + ")");
        }
    }

    /**
     * Hides the loading spinner and sizes the surface buffer to the video. Starts the player and
     * both timers only when paused is false.
     */
    private void startPlayback() {
        LogUtil.info("VideoPlayerActivity", "startVideoPlayback");
        mProgressLoading.setVisibility(View.GONE);
        surfaceHolder.setFixedSize(videoWidth, videoHeight);
        if (!paused) {
            mediaPlayer.start();
            scheduleProgressUpdate(500);
            scheduleHideControls();
        }
    }

    private void updateVideoLayout() {
        // Nothing to fit before a size is known; this also keeps the aspect division from using a
        // zero height.
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }

        int previewWidth = mPreviewBase.getWidth();
        int previewHeight = mPreviewBase.getHeight();
        LogUtil.debug("VideoPlayerActivity", "updatelayout: previewWidth=" + previewWidth + ", previewHeight=" + previewHeight);

        double videoAspect = (double) videoWidth / videoHeight;
        double areaAspect = (double) previewWidth / previewHeight;

        ViewGroup.LayoutParams layoutParams = mPreview.getLayoutParams();

        final int newWidth, newHeight;
        // Fits the video inside the container. Example: video 1920x1080 (1.78) in 1080x1920
        // (0.5625) gives full width and height 1080*1080/1920 = 607. Video 1920x1080 in 2000x1000
        // (2.0) gives full height and width 1000*1920/1080 = 1777.
        if (areaAspect < videoAspect) {
            // may have upper/lower blank space
            newWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            newHeight = (previewWidth * videoHeight) / videoWidth;
        } else {
            // may have right/left blank space
            newHeight = ViewGroup.LayoutParams.MATCH_PARENT;
            newWidth = (previewHeight * videoWidth) / videoHeight;
        }
        // Returns early when the size is unchanged, so a layout pass that calls back here with the
        // same result asks for no further layout.
        if (newWidth != layoutParams.width || newHeight != layoutParams.height) {
            layoutParams.width = newWidth;
            layoutParams.height = newHeight;
        } else {
            return;
        }

        LogUtil.debug("VideoPlayerActivity", "updatelayout: width=" + layoutParams.width + ", height=" + layoutParams.height);

        mPreview.setLayoutParams(layoutParams);

        // Posted so the request runs after the current callback rather than inside it.
        mPreviewBase.post(new Runnable() {
            @Override
            public void run() {
                mPreviewBase.requestLayout();
            }
        });
    }

    /**
     * A size change of the surface may alter the area available, so the fit is recomputed.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtil.debug("VideoPlayerActivity", "surfaceChanged called");
        updateVideoLayout();
    }

    /**
     * Called again when the surface is recreated, where openVideo only reattaches the existing
     * player.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtil.debug("VideoPlayerActivity", "surfaceCreated called");
        openVideo();
    }

    /**
     * The player is neither paused nor released here; the next surfaceCreated reattaches it.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtil.debug("VideoPlayerActivity", "surfaceDestroyed called");
    }
}

/*
 * Scans a data charge card QR code with the device camera and hands the decoded text to
 * requestCardInfo. onResume opens the camera and either starts the preview at once, when the
 * surface survived a pause, or registers surfaceCallback and waits for the surface; onPause stops
 * everything and releases the camera. While the preview runs, cameraHandler drives three message
 * loops: message 1 grabs one preview frame and retries until a decode succeeds, message 2 restarts
 * autofocus, and message 3 cancels a focus attempt that has not answered within 2 seconds. The
 * global layout listener sizes the preview view to the chosen camera preview size, and a
 * one-minute timeout pushes an error screen.
 */
package com.lanretix.dezilla.activity;

import android.app.DialogFragment;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraConfigurationUtils;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanretix.datacharge.R;
import com.lanretix.dezilla.common.FirebaseAnalyticsUtil;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.dialog.HelpDialogFragment;

import java.io.IOException;

public class QrCodeReaderFragment extends DcCardBaseFragment {
  @BindView(R.id.layout_view_root)
  View mLayoutRootView;
  @BindView(R.id.camera_preview)
  SurfaceView mCameraPreview;

  /**
   * True once the camera has been attached to the surface. onResume uses it to decide whether the
   * preview can start immediately or must wait for surfaceCreated.
   */
  private boolean hasSurface = false;
  /**
   * Set while a camera.autoFocus request is pending, so a new request is not issued on top of it.
   */
  private boolean autoFocusing = false;
  private Camera camera;
  private Unbinder unbinder;
  private HelpDialogFragment helpDialog;

  /**
   * viewSize is the last laid-out root size, used to skip repeat layouts of the same size.
   * previewSize is the camera preview size chosen from it, expressed in the camera's own
   * orientation.
   */
  private Point viewSize;
  private Point previewSize;

  private static final String TAG = "QrCodeReaderFragment";

  /** 半角英数字のみ */
  private static final String REGEX_CODE = "^[0-9a-zA-Z]+$";

  /**
   * コンストラクタ
   *
   * @return QrCodeReaderFragment
   */
  public static QrCodeReaderFragment newInstance() {
    return new QrCodeReaderFragment();
  }

  /**
   * 初始化相机，设置预览
   */
  private void initCamera() {
    LogUtil.debug(TAG, "initCamera");

    // SurfaceViewに結びつけたSurfaceHolderを取得する
    SurfaceHolder holder = mCameraPreview.getHolder();
    holder.setKeepScreenOn(true);

    // SurfaceHolder にコールバックを指定する
    // プレビューに必要な画面描画や設定はSurfaceHolder.Callbackを派生させて実装する
    holder.addCallback(surfaceCallback);

    // 预览方向为竖向
    camera.setDisplayOrientation(90);
  }

  /**
   * プレビューサイズ取得
   */
  private void setPreviewSize(int degree, int width, int height) {
    LogUtil.debug(TAG, "setPreviewSize: degree=" + degree + ", width=" + width + ", height=" + height);
    // 方向の調整
    if (degree == 90 || degree == 270) {
      // 回転する場合は入れ替え
      int temp = width;
      width = height;
      height = temp;
    }

    // プレビューサイズ取得
    if (camera != null) {
      // ZXing picks one of the camera's supported preview sizes to suit the requested size. With
      // no camera, previewSize keeps its earlier value, which may be null.
      previewSize = CameraConfigurationUtils.findBestPreviewSizeValue(camera.getParameters(), new Point(width, height));
    }

    LogUtil.debug(TAG, "setPreviewSize: mPreviewSize=" + previewSize);
  }

  /**
   * SurfaceViewのコールバック
   */
  private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
    /**
     * SurfaceView変更時
     *
     * @param holder SurfaceHolder
     * @param format pixel format
     * @param width SurfaceViewのwidth[px]
     * @param height SurfaceViewのheight[px]
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      LogUtil.debug(TAG, "surfaceChanged: width=" + width + ", height=" + height);

      if (camera != null) {
        // Pending frame grabs and focus retries are dropped and focus is cancelled before
        // stopPreview, so no timer acts on a stopped preview while the size is changed.
        cameraHandler.removeCallbacksAndMessages(null);
        cancelAutoFocus();
        camera.stopPreview();

        Camera.Parameters parameters = camera.getParameters();
        /* 判定したpreviewSizeの設定 */
        parameters.setPreviewSize(previewSize.x, previewSize.y);
        camera.setParameters(parameters);

        // プレビューを開始する
        camera.startPreview();
        startAutoFocus();
        cameraHandler.sendEmptyMessageDelayed(1, 1000);
      }
    }

    /**
     * SurfaceView生成成功時
     *
     * @param holder SurfaceHolder
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
      LogUtil.debug(TAG, "surfaceCreated: mHasSurface=" + hasSurface);

      try {
        // SurfaceのコールバックメソッドsurfaceCreatedのタイミングでカメラのsetPreviewDisplayを設定する
        if (!hasSurface && (camera != null)) {
          camera.setPreviewDisplay(holder);

          hasSurface = true;
        }
      } catch (IOException e) {
        // On failure hasSurface stays false, so onResume takes the wait-for-surface path next
        // time.
        LogUtil.exception(TAG, "IOException caused by setPreviewDisplay()", e);
      }
    }

    /**
     * SurfaceView解放時
     *
     * @param holder SurfaceHolder
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
      LogUtil.debug(TAG, "surfaceDestroyed");

      if (camera != null) {
        camera.stopPreview();
      }

      hasSurface = false;
    }
  };

  private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
    @Override
    public void onGlobalLayout() {
      int width = mLayoutRootView.getWidth();
      int height = mLayoutRootView.getHeight();

      // Layout passes that leave the root at the same size return here, so the preview is resized
      // only when the size actually changes.
      if ((viewSize != null) && viewSize.equals(width, height)) {
        return;
      }

      LogUtil.debug(TAG, "onGlobalLayout: width=" + width + ", height=" + height);

      viewSize = new Point(width, height);

      setPreviewSize(90, width, height);
      if (previewSize != null) {
        // 画面拡大処理
        int previewHeight = previewSize.y;
        int previewWidth = previewSize.x;
        // The preview is rotated 90 degrees on screen, so its height is compared with the root
        // width and its width with the root height; the smaller ratio fits it inside the root. For
        // a 1080×1800 root and a 1280×720 preview, ratio = min(1080/720, 1800/1280) = min(1.5,
        // 1.40625) = 1.40625, which gives a 1013×1800 view.
        double ratio = Math.min(width / (double) previewHeight, height / (double) previewWidth);
        LogUtil.debug(TAG, "onGlobalLayout: ratio=" + ratio);
        SurfaceView previewView = mCameraPreview;
        if (previewView != null) {
          RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewView.getLayoutParams();
          params.width = (int) Math.round(previewHeight * ratio);
          params.height = (int) Math.round(previewWidth * ratio);
          LogUtil.debug(TAG, "onGlobalLayout: params width=" + params.width + ", height=" + params.height);
          mCameraPreview.setLayoutParams(params);
        }
      }
    }
  };

  /**
   * Synchronized and guarded by hasMessages(2), so at most one restart is queued at a time,
   * whether the focus callback, the timeout or a failed request asks for it.
   */
  private synchronized void scheduleAutoFocusRetry() {
    // 未了のオートフォーカス試行が無かった場合に
    if (!cameraHandler.hasMessages(2)) {
      // 2秒後にオートフォーカスし直す
      LogUtil.debug(TAG, "autoFocusAgainLater");
      cameraHandler.sendEmptyMessageDelayed(2, 2000);
    }
  }

  private void cancelAutoFocus() {
    // Acts only while a request is pending. Clearing the flag and the message-3 timeout leaves
    // startAutoFocus free to issue a new request later.
    if ((camera != null) && autoFocusing) {
      camera.cancelAutoFocus();
      autoFocusing = false;
      cameraHandler.removeMessages(3);
    }
  }

  @Override
  protected void onPrepare() {
    // ヘルプダイアログを生成
    helpDialog = HelpDialogFragment.newInstance(getTitleRes(), R.string.data_charge_card_help);
    helpDialog.show(getFragmentManager(), null);
  }

  @Override
  protected String formatCardNumber(String number) {
    // Accepts exactly 16 ASCII letters and digits; anything else, including null, yields null.
    if ((number == null) || (number.length() != 16) || (!number.matches(REGEX_CODE))) {
      return null;
    }

    String formatted = "";
    // Builds four groups of four separated by spaces. For "ABCD1234EFGH5678", the last group ends
    // at 16, takes substring(12) with no trailing space and gives "ABCD 1234 EFGH 5678".
    for (int i = 0; i < 4; i++) {
      int begin = i * 4;
      int last = begin + 4;
      if (last >= number.length()) {
        formatted = formatted + number.substring(begin);
        break;
      }

      formatted = formatted + number.substring(begin, last) + " ";
    }
    return formatted;
  }

  @Override
  protected boolean isToolbarVisible() {
    return true;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // レイアウト変更監視
    mLayoutRootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

    FirebaseAnalyticsUtil.logEventNonInteractive("dataChargeCardQR",getActivity());

    // Starts without a surface, so the first onResume installs surfaceCallback.
    hasSurface = false;
  }

  @OnClick(R.id.qr_code_button)
  void onClick() {
    pushFragmentAnimated(DcCardInputFragment.newInstance(false), true, false);
  }

  @OnClick(R.id.button_back)
  void onClickBack() {
    closeSideBar();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_qr_code_reader, container, false);
    unbinder = ButterKnife.bind(this, view);

    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // 解除监听layout
    mLayoutRootView.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);

    viewSize = null;
    previewSize = null;
    unbinder.unbind();
  }

  @Override
  public void onPause() {
    super.onPause();

    // 移除所有消息
    cameraHandler.removeCallbacksAndMessages(null);
    timeoutHandler.removeCallbacksAndMessages(null);

    // カメラのリソースを解放やプレビューの終了を行う
    if (camera != null) {
      // Focus is cancelled and the preview stopped before release. camera is then set to null,
      // which the frame and focus code check before doing anything.
      cancelAutoFocus();
      camera.stopPreview();
      camera.release();
      camera = null;
    }

    // When the surface is still attached the callback stays registered, so surfaceDestroyed can
    // still reset hasSurface and onResume can reuse the surface.
    if (!hasSurface) {
      mCameraPreview.getHolder().removeCallback(surfaceCallback);
    }
    DialogFragment dialog = helpDialog;
    if (dialog != null) {
      dialog.dismissAllowingStateLoss();
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // 背面カメラが取得されるものとする
    try {
      // Camera.open() opens the first back-facing camera and returns null if there is none; a
      // RuntimeException from it is treated the same way.
      camera = Camera.open();
    } catch (RuntimeException e) {
      LogUtil.exception(TAG, "Camera.open() failed", e);
      camera = null;
    }

    if (camera != null) {
      camera.setErrorCallback(new Camera.ErrorCallback() {
        @Override
        public void onError(int error, Camera camera) {
          LogUtil.error(TAG, "onError: error=" + error);
        }
      });

      // hasSurface is true here only when the surface outlived the pause, so the camera is
      // attached to it directly instead of waiting for surfaceCreated.
      if (hasSurface) {
        // The activity was paused but not stopped, so the surface still exists.

        Camera.Parameters parameters = camera.getParameters();
        /* 判定したpreviewSizeの設定 */
        parameters.setPreviewSize(previewSize.x, previewSize.y);
        camera.setParameters(parameters);

        try {
          SurfaceHolder holder = mCameraPreview.getHolder();

          // SurfaceViewをカメラのプレビュー画像の出力先として設定する
          camera.setPreviewDisplay(holder);

          // プレビューを開始する
          camera.startPreview();
          startAutoFocus();
          cameraHandler.sendEmptyMessageDelayed(1, 1000);
        } catch (IOException e) {
          LogUtil.exception(TAG, e.getMessage(), e);
        }
      } else {
        // Install the callback and wait for surfaceCreated() to init the camera.
        initCamera();
      }

      camera.setErrorCallback(new Camera.ErrorCallback() {
        @Override
        public void onError(int error, Camera camera) {
          LogUtil.error(TAG, "onError: error=" + error + ", camera=" + camera);
        }
      });

      camera.setDisplayOrientation(90);

      // 超时时间1分
      timeoutHandler.postDelayed(timeoutRunnable, 60 * 1000);
    } else {
      // カメラがありません
      showOptionScreen(5,
          3,
          null, this,
          getString(R.string.error_title_system),
          getString(R.string.error_message_camera),
          false);
    }
  }

  /**
   * Both handlers are created with the looper of the thread that constructs the fragment, so their
   * messages and runnables run on that thread.
   */
  private Handler timeoutHandler = new Handler();
  /**
   * 超时处理
   */
  private final Runnable timeoutRunnable = new Runnable() {
    @Override
    public void run() {
      // Skips the error screen when the fragment is detached or the activity is closing.
      if ((getActivity() == null) || getActivity().isFinishing()) {
        return;
      }

      final DcCardErrorFragment error = DcCardErrorFragment.newInstance(6,
          null,
          null);
      pushFragmentAnimated(error, true, false);
    }
  };

  /**
   * Message codes: 1 grabs one preview frame, 2 restarts autofocus, and 3 ends a focus attempt
   * that has gone 2 seconds without an answer.
   */
  private Handler cameraHandler = new Handler() {
    @Override
    public void handleMessage(final Message msg) {
      LogUtil.verbose(TAG, "handleMessage: " + msg.what);
      switch (msg.what) {
        case 1:
          // プレビュー監視
          requestPreviewFrame();
          break;
        case 2:
          // オートフォーカス再開
          startAutoFocus();
          break;
        case 3:
          // オートフォーカス有効化のタイムアウト
          if (camera != null) {
            // Gives up on the stalled focus and queues a retry 2 seconds later.
            camera.cancelAutoFocus();
            autoFocusing = false;
            scheduleAutoFocusRetry();
          }
      }
    }
  };

  private void startAutoFocus() {
    LogUtil.debug(TAG, "startAutoFocus: mAutoFocusing=" + autoFocusing);

    // Does nothing while a request is pending or after the camera has been released.
    if ((camera == null) || autoFocusing) {
      return;
    }

    try {
      LogUtil.verbose(TAG, "startAutoFocus");

      // オートフォーカスのコールバックメソッド
      camera.autoFocus(new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean b, Camera camera) {
          LogUtil.verbose(TAG, "onAutoFocus");
          autoFocusing = false;
          cameraHandler.removeMessages(3);
          scheduleAutoFocusRetry();
        }
      });

      autoFocusing = true;
      cameraHandler.removeMessages(3);
      // 2秒待って応答がなければオートフォーカスを取り消す
      cameraHandler.sendEmptyMessageDelayed(3, 2000);

    } catch (RuntimeException re) {
      // A throwing autoFocus call still schedules a retry, so the focus loop keeps running.
      LogUtil.warn(TAG, re.getMessage());

      scheduleAutoFocusRetry();
    }
  }

  /**
   * プレビュー監視
   */
  private synchronized void requestPreviewFrame() {
    LogUtil.debug(TAG, "startPreview");

    if (camera != null) {
      // カメラプレビューの1フレームを受信するメソッドを登録する
      camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
          LogUtil.verbose(TAG, "onPreviewFrame: mPreviewSize=" + previewSize);
          LogUtil.verbose(TAG, "onPreviewFrame: data size==" + data.length);
          // The frame can arrive after onPause released the camera, which this field check
          // detects; the callback's own camera argument supplies the size below.
          if (QrCodeReaderFragment.this.camera == null) {
            return;
          }

          int previewWidth = camera.getParameters().getPreviewSize().width;
          int previewHeight = camera.getParameters().getPreviewSize().height;
          LogUtil.verbose(TAG, "onPreviewFrame: previewWidth==" + previewWidth + ", previewHeight=" + previewHeight);
          // The whole frame is used as the luminance source with no crop and no horizontal flip.
          PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight, 0, 0, previewWidth, previewHeight, false);
          BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
          QRCodeReader qrReader = new QRCodeReader();

          try {
            Result result = qrReader.decode(bitmap);
            LogUtil.debug(TAG, "onPreviewFrame: text=" + result.getText());
            // The parsed result is only logged; requestCardInfo receives the raw text.
            ParsedResult checkedResult = ResultParser.parseResult(result);
            LogUtil.debug(TAG, "onPreviewFrame: result=" + checkedResult.getDisplayResult());
            LogUtil.debug(TAG, "onPreviewFrame: type=" + checkedResult.getType());

            requestCardInfo(result.getText());
          } catch (ReaderException e) {
            LogUtil.verbose(TAG, "onPreviewFrame: " + e.getMessage());
            // 読み取り失敗時は再試行
            cameraHandler.sendEmptyMessageDelayed(1, 0);
          }
        }
      });
    }
  }

}

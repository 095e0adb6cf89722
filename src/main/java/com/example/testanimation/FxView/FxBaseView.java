package com.example.testanimation.FxView;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.widget.FrameLayout;

import com.example.testanimation.Animator.AnimatorPath;
import com.example.testanimation.Animator.PathEvaluator;
import com.lanretix.dezilla.common.LogUtil;

/**
 * Base for effect layouts. Sizes, margins and translations are given in design units and
 * multiplied by scale. Sets only start between resume() and pause().
 */
public abstract class FxBaseView extends FrameLayout {
	/**
	 * This starts false, so the startAnimatorSet calls in subclass constructors do nothing until
	 * resume() is called.
	 */
	private boolean running = false;
	protected float scale;

	public FxBaseView(Context context, float scale) {
		super(context);
		this.scale = scale;
	}

	/**
	 * フレームレイアウトのパラメタを作成する
	 * @param margin_top　上マージン
	 * @param margin_left　左マージン
	 * @param margin_right　右マージン
	 * @param margin_bottom　下マージン
	 * @param width　幅
	 * @param height　高さ
	 * @return FrameLayout.LayoutParams
	 */
	protected FrameLayout.LayoutParams createLayoutParams(float margin_top, float margin_left, float margin_right, float margin_bottom, float width, float height) {
		// The int casts truncate. For example, height 87.5 at scale 1.5 gives 131.25, which
		// becomes 131 px.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				(int)(width * scale), (int)(height * scale)
		);
		lp.topMargin = (int)(margin_top * scale);
		lp.leftMargin = (int)(margin_left * scale);
		lp.rightMargin = (int)(margin_right * scale);
		lp.bottomMargin = (int)(margin_bottom * scale);

		return lp;
	}

	/**
	 * パスアニメータを作成する
	 *@param target アニメーション対象View
	 * @param propertyName プロパティ名
	 * @param path アニメーションパス
	 * @return ObjectAnimator
	 */
	protected ObjectAnimator createPathAnimator(Object target, String propertyName, AnimatorPath path) {
		// ObjectAnimator calls the setter named after propertyName on target, so "pathAnim" needs
		// setPathAnim. Point values must already be scaled.
		return ObjectAnimator.ofObject(target, propertyName, new PathEvaluator(), path.getPoints().toArray());
	}

	/**
	 * シーケンス(int)アニメータを作成する
	 * @param start 始点
	 * @param end 終点
	 * @param listener リスナ
	 * @return ValueAnimator
	 */
	protected ValueAnimator createIntAnimator(int start, int end,ValueAnimator.AnimatorUpdateListener listener) {
		ValueAnimator animator = ValueAnimator.ofInt(start, end);
		animator.addUpdateListener(listener);
		return animator;
	}

	/**
	 * 回転アニメータを作成する
	 *@param target アニメーション対象View
	 * @param angle_f 開始角
	 * @param angle_t 終了角
	 * @return ObjectAnimator
	 */
	protected ObjectAnimator createRotationAnimator(Object target, float angle_f, float angle_t) {
		return ObjectAnimator.ofPropertyValuesHolder(
				target,
				PropertyValuesHolder.ofFloat("rotation", angle_f, angle_t)
		);
	}

	/**
	 * スケールアニメータを作成する
	 * @return ObjectAnimator
	 */
	protected ObjectAnimator createScaleAnimator(Object target, float s_from, float s_to) {
		return ObjectAnimator.ofPropertyValuesHolder(
				target,
				PropertyValuesHolder.ofFloat("scaleX", s_from, s_to),
				PropertyValuesHolder.ofFloat("scaleY", s_from, s_to)
		);
	}

	/**
	 * トランスレーションアニメータを作成する
	 *@param target アニメーション対象View
	 * @param x0 開始X
	 * @param x1 終了X
	 * @param y0 開始Y
	 * @param y1 終了Y
	 * @return ObjectAnimator
	 */
	protected ObjectAnimator createTranslationAnimator(Object target, float x0, float x1, float y0, float y1) {
		// Only translation is scaled here. Rotation angles and scale factors are used as given.
		return ObjectAnimator.ofPropertyValuesHolder(
				target,
				PropertyValuesHolder.ofFloat("translationX", x0 * scale, x1 * scale),
				PropertyValuesHolder.ofFloat("translationY", y0 * scale, y1 * scale)
		);
	}

	/**
	 * リスナクラス(抽象)
	 */
	protected abstract class AnimatorListenerClass implements Animator.AnimatorListener {
		/**
		 * Subclasses must supply onAnimationEnd. The other callbacks do nothing.
		 */
		public void onAnimationStart(Animator animator) {
		}
		public void onAnimationCancel(Animator animator) {
		}
		public void onAnimationRepeat(Animator animator) {
		}
	}

	/**
	 * アニメーションを繰り返す
	 */
	protected void repeatAnimatorSet(AnimatorSet animatorSet) {
		LogUtil.h("FxBaseView", "repeatAnimatorSet: animatorSet="+animatorSet);
		// The restart is posted so start() runs after the end callback returns.
		// AnimatorSet.cancel() also calls onAnimationEnd, so pause() posts a restart too. That
		// posted restart does nothing because running is false.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				startAnimatorSet(animatorSet);
			}
		});
	}

	/**
	 * アニメーションを再開する
	 */
	public void resume() {
		running = true;
	}

	/**
	 * アニメーションを開始する
	 */
	protected void startAnimatorSet(AnimatorSet animatorSet) {
		LogUtil.h("FxBaseView", "startAnimatorSet: animatorSet="+animatorSet);
		// This check stops restarts posted by cancel() or queued updates once pause() has run.
		if (running) {
			animatorSet.start();
		}
	}

	/**
	 * アニメーションを停止する
	 */
	public void pause() {
		running = false;
	}
}

/*
 * Callback that TimerController invokes on its Handler's thread once per period.
 */
package com.lanretix.android.d2d;

/**
 * タイマー用リスナークラス
 *
 */
public interface TimerControllerListener {

	public void onTimerTick();
}

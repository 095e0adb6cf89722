/*
 * Runs a periodic callback. A java.util.Timer thread fires at a fixed rate, and each tick is
 * posted through a Handler so that TimerControllerListener.onTimerTick runs on the thread that
 * constructed this object. startTimer arms only when no timer is running, and stopTimer clears
 * both fields so the timer can be armed again.
 */
package com.lanretix.android.d2d;

import android.os.Handler;

import com.lanretix.android.d2d.debug.DebugLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * タイマー用クラス
 */
public class TimerController{

	private TimerTask task = null;	/**	タイマー用スレッド							*/
	private Timer timer = null;		/**	タイマー									*/
	/**
	 * new Handler() binds to the current thread's Looper, so construction needs a Looper thread or
	 * it throws.
	 */
	private Handler handler = new Handler();
									/**	ハンドラ									*/
	private TimerControllerListener listener = null;/** リスナー												*/

    /**
     * 
     * @param _listener 	TimerControllerListener
     */
	public TimerController( TimerControllerListener _listener ) {
		DebugLog.a("TimerController", "TimerController - start");
		listener = _listener;
		DebugLog.a("TimerController", "TimerController - end");
	}

    /**
     * 
     * @return boolean
     */
	public boolean startTimer( long time ){
		DebugLog.a("TimerController", "StartTimerTask - start");

		boolean ret = false;
		// Refuses to start a second timer and returns false while one is running.
		if( ( timer == null ) && ( task == null ) ) {
	        task = new TimerTask() {
				
				@Override
				public void run(){
					handler.post( new Runnable() {
						@Override
						public void run(){
							DebugLog.a("TimerController", "run - start");
							listener.onTimerTick();
							DebugLog.a("TimerController", "run - end");
						}
					});
				}
	        };
	        
	        timer = new Timer();
	        // Delay and period are both the given milliseconds: startTimer(500) fires at 500,
	        // 1000, 1500 ms. Timer rejects a negative delay or a non-positive period with
	        // IllegalArgumentException.
	        timer.scheduleAtFixedRate(task, time, time);
	        ret = true;
			DebugLog.a("TimerController", "ret : "+ret);
			DebugLog.a("TimerController", "StartTimerTask - end");
		}
		return ret;
	}

    /**
     * 停止メソッド
     * タイマー処理の停止を行う。
     */
	public synchronized void stopTimer() {
		DebugLog.a("TimerController", "stopTimerTask - start");
		if((timer == null) || (task == null)) {
				return;
		}
		timer.cancel();
		timer = null;
        task.cancel();
        task = null;
		DebugLog.a("TimerController", "stopTimerTask - end");
	}

}

package com.fennolor.sdk.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.fennolor.sdk.http.ZLTimeCallbackListener;

/**
 * One timer at a time on the main thread: onStartTimer at once, onPerTimeChange every perTime
 * seconds, onStopTimer after totalTime seconds or when stopped.
 */
public class TimerUtil {
	private static Handler handler;
	private static ZLTimeCallbackListener listener;
	private static Runnable tick;

	public static void startTimer(final float perTime, final float totalTime, ZLTimeCallbackListener timeListener) {
		stopTimer();
		listener = timeListener;
		handler = new Handler(Looper.getMainLooper());
		final long perMillis = (long) (perTime * 1000);
		final long endAt = SystemClock.uptimeMillis() + (long) (totalTime * 1000);
		tick = new Runnable() {
			@Override
			public void run() {
				if (SystemClock.uptimeMillis() >= endAt) {
					stopTimer();
				} else {
					listener.onPerTimeChange();
					handler.postDelayed(this, Math.min(perMillis, endAt - SystemClock.uptimeMillis()));
				}
			}
		};
		listener.onStartTimer();
		handler.postDelayed(tick, Math.min(perMillis, (long) (totalTime * 1000)));
	}

	/**
	 * Ends the running timer, if any, with its onStopTimer.
	 */
	public static void stopTimer() {
		if (tick != null) {
			handler.removeCallbacks(tick);
			tick = null;
		}
		ZLTimeCallbackListener stopped = listener;
		listener = null;
		if (stopped != null) {
			stopped.onStopTimer();
		}
	}
}

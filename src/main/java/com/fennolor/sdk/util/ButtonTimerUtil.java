/*
 * Runs a one-second countdown on a Button using static state, so only one countdown is active at a
 * time. startTimer first calls stopTimer, then posts a Runnable that rewrites the label and
 * reposts itself until the count drops below zero. stopTimer cancels the pending post and restores
 * the last button with its finish text. new Handler() binds to the calling thread's Looper, so
 * both methods belong on such a thread.
 */
package com.fennolor.sdk.util;

import android.os.Handler;
import android.widget.Button;

public class ButtonTimerUtil {
	/**
	 * -1 means idle; during a countdown it holds the number shown on the next tick.
	 */
	private static int mtimers = -1;
	private static Handler mHander;
	private static Runnable mTimer;
	private static Button curButton;
	private static String endStr;
	public static boolean timer_running_flag = false;
	private static final String TAG = ButtonTimerUtil.class.getSimpleName();

	public static void startTimer(final Button fixBtn,int times,final String timeString,final String finshStr){
		// Stopping first cancels any pending tick and restores the previously tracked button.
		stopTimer();
		mtimers = times;
		mHander = new Handler();
		curButton = fixBtn;
		endStr = finshStr;
		mTimer = new Runnable() {
			@Override
			public void run() {
				// With times = 3 the ticks show 3, 2, 1 and 0 one second apart; on the fifth run
				// the count is -1 and the button is restored, about 4 seconds after the start.
				if(mtimers >= 0) {
					fixBtn.setEnabled(false);
					fixBtn.setText(String.valueOf(mtimers) + " " + timeString);
					mtimers--;
					mHander.postDelayed(mTimer, 1000);
					LogUtil.LogD("cur left time: "+mtimers);
				}else{
					mtimers = -1;
					fixBtn.setEnabled(true);
					fixBtn.setText(finshStr);
					stopTimer();
				}
			}
		};
		// The label is set at once; the first tick runs with no delay and shows the same number
		// before decrementing it.
		fixBtn.setText(String.valueOf(mtimers) + " " + timeString);
		mHander.postDelayed(mTimer, 0);
		timer_running_flag = true;
	}

	public static void stopTimer(){
		if(mHander != null) {
			mHander.removeCallbacks(mTimer);
			mHander = null;
		}
		if(mTimer != null){
			mTimer = null;
		}
		// curButton is kept after stopping, so each later stopTimer call re-enables that button
		// and sets its text to endStr again.
		if(curButton != null){
			curButton.setEnabled(true);
			curButton.setText(endStr);

		}
		mtimers = -1;
		timer_running_flag = false;
	}
}

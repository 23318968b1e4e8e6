package com.fennolor.sdk.http;

/**
 * Events of TimerUtil's timer, all on the main thread.
 */
public interface ZLTimeCallbackListener {
	void onStartTimer();

	void onPerTimeChange();

	void onStopTimer();
}

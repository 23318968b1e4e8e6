package com.fennolor.sdk.core.util;

/**
 * Runs when the logo's time is up and hands the ending over to LogoDismissRunnable on the UI
 * thread.
 */
final class LogoDelayRunnable implements Runnable {
	final LogoManager logoManager;

	LogoDelayRunnable(LogoManager manager) {
		logoManager = manager;
	}

	@Override
	public void run() {
		logoManager.activity.runOnUiThread(new LogoDismissRunnable(this));
	}
}

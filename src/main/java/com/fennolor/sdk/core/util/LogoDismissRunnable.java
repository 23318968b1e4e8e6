/*
 * Ends the logo display started by LogoManager: hides its dialog, fires its callback, then marks
 * it finished and clears handler, callback and dialog so later showLogo calls return at once.
 */
package com.fennolor.sdk.core.util;

final class LogoDismissRunnable implements Runnable {
	
	LogoDismissRunnable( LogoDelayRunnable _owner ) {
		owner = _owner;
	}
	
	@Override
	public final void run() {
		if( owner.logoManager.dialog != null) {
			owner.logoManager.dialog.dismiss();
		}
		
		if( owner.logoManager.callback != null ) {
			owner.logoManager.callback.onFinish();
		}
		
		owner.logoManager.finished = true;
		owner.logoManager.handler = null;
		owner.logoManager.callback = null;
		owner.logoManager.dialog = null;
	}

	private LogoDelayRunnable owner;
}

/*
 * Button actions for LaunchHandler.ShowDialog: ok for the positive button, cancel for the negative
 * one.
 */
package com.fennolor.util.permission;

interface DialogCallback {
	void ok();
	void cancel();
}

/*
 * Wraps android.util.Log behind a debug gate and prefixes each message with the caller's stack
 * frame (class, method, file and line), all under the single tag "LogUtil".
 */
package com.fennolor.sdk.util;

import com.fennolor.sdk.plugin.FennoLorSDK;

public class LogUtil {

	private static final String TAG = LogUtil.class.getSimpleName();

	/**
	 * Every log method does nothing unless FennoLorSDK.isDebug() is true.
	 */
	public static void LogE(String msg) {
		if (!FennoLorSDK.isDebug()) {
			return;
		}
		android.util.Log.e(TAG,
				LogUtil.getCallStackInfo() + "----:" + msg);
	}

	public static void LogD(String msg) {
		if (!FennoLorSDK.isDebug()) {
			return;
		}

		android.util.Log.d(TAG,
				LogUtil.getCallStackInfo() + "----:" + msg);
	}

	public static void LogI(String msg) {
		if (!FennoLorSDK.isDebug()) {
			return;
		}
		android.util.Log.i(TAG,
				LogUtil.getCallStackInfo() + "----:" + msg);
	}

	public static void LogE(String msg, Exception e) {
		if (!FennoLorSDK.isDebug()) {
			return;
		}
		android.util.Log.e(TAG, LogUtil.getCallStackInfo()
				+ "----:" + msg, e);
		// This also prints to standard error, so the trace appears twice when debugging.
		e.printStackTrace();
	}

	// 返回调用日志方法的代码位置
	private static String getCallStackInfo() {
		// Frames whose class and method contain the LogUtil.Log prefix (LogE, LogD, LogI) set
		// mark; the first frame after them belongs to the code that called the log method.
		StackTraceElement[] ss = Thread.currentThread().getStackTrace();
		boolean mark = false;
		for (StackTraceElement s : ss) {
			if ((s.getClassName() + "." + s.getMethodName())
					.contains("com.fennolor.sdk.util.LogUtil.Log")) {
				mark = true;
			} else if (mark) {
				return s.toString();
			}
		}
		// Reached only when no log-method frame is found, which gives an empty prefix.
		return "";
	}
}

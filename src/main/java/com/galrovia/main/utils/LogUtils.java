/*
 * Routes debug and info logging through one switch: while DEBUG is true, messages go to
 * android.util.Log, by default under one fixed tag.
 */
package com.galrovia.main.utils;

import android.util.Log;

/**
 * 日志输出，DEBUG 为 false 时不输出。
 */
public class LogUtils {
	/**
	 * Public and mutable, so logging can be turned off at run time.
	 */
	public static boolean DEBUG = true;
	private static final String TAG = "galrovia";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (DEBUG) {
			// String.valueOf makes a null message print as "null".
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}
}

/*
 * Thin wrappers over android.util.Log; String.valueOf turns a null message into the text "null".
 */
package com.dravorix.shineu.tools;

import android.util.Log;

/**
 * The app's log: every message goes to android.util.Log under one tag.
 */
public class Logger {
	private static final String TAG = "ShineU";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}

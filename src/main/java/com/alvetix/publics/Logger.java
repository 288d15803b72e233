package com.alvetix.publics;

import android.util.Log;

/**
 * App-wide log calls, written to android.util.Log. A null message is logged as "null".
 */
public class Logger {
	static final String TAG = "IIC";

	public static void Log(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	/**
	 * For callers that log under their own tag instead of TAG.
	 */
	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}

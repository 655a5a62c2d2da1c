package com.taobao.munion.base;

/** The library's log, under one tag. */
public class Log {
	/**
	 * Every message of the library goes out under this one tag, at info or warn level.
	 */
	private static final String TAG = "newxp";

	public static void i(String msg) {
		android.util.Log.i(TAG, msg);
	}

	public static void w(String msg) {
		android.util.Log.w(TAG, msg);
	}
}

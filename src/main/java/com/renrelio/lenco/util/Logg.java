package com.renrelio.lenco.util;

import android.util.Log;

/**
 * Logging used across the app; writes through android.util.Log.
 */
public class Logg {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}

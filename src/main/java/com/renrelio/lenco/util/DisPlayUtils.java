/*
 * Each call reads the display metrics afresh from the application's resources, and nothing is
 * cached between calls.
 */
package com.renrelio.lenco.util;

import android.util.DisplayMetrics;

import com.renrelio.lenco.LencoApplication;

/**
 * The screen's size in pixels.
 */
public class DisPlayUtils {

	private static DisplayMetrics getMetrics() {
		return LencoApplication.getInstance().getResources().getDisplayMetrics();
	}

	public static int getMetricsWidth() {
		return getMetrics().widthPixels;
	}

	public static int getMetricsHeight() {
		return getMetrics().heightPixels;
	}
}

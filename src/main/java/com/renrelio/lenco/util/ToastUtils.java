/*
 * Shows a long toast through the application context, so callers need no activity.
 */
package com.renrelio.lenco.util;

import android.widget.Toast;

import com.renrelio.lenco.LencoApplication;

public class ToastUtils {

	public static void showLongToast(String text) {
		Toast.makeText(LencoApplication.getInstance(), text, Toast.LENGTH_LONG).show();
	}
}

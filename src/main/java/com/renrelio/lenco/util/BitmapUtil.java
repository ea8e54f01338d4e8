package com.renrelio.lenco.util;

import android.graphics.Bitmap;

public class BitmapUtil {

	/**
	 * The bitmap scaled to width by height pixels.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}

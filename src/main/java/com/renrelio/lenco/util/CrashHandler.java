package com.renrelio.lenco.util;

import android.content.Context;

import com.renrelio.lenco.LencoApplication;

/**
 * The app's handler for uncaught exceptions: logs the crash, starts the app again and then hands
 * the exception on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	public static final String TAG = "octopus.CrashHandler";
	private static CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		// A second init keeps the first previous handler, so the chain never points at itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Logg.e(TAG, "crash in " + thread.getName() + ": " + android.util.Log.getStackTraceString(ex));
		LencoApplication.getInstance().restartApplication();
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}

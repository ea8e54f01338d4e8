/*
 * Builds ProgressDialogs with either a connecting message or a search message, and keeps the
 * newest one and its activity in static fields so that any screen can reach them through the
 * static methods.
 */
package com.renrelio.lenco.bluetooth;

import android.app.Activity;
import android.app.ProgressDialog;

import com.renrelio.lenco.R;

/**
 * Keeps a single shared progress dialog and the activity that last showed it. Showing a new dialog
 * dismisses the old one, whichever activity showed it.
 */
public class DialogManager {


    public static final String TAG = "octopus.DeviceDialogManager";
	private static DialogManager INSTANCE = new DialogManager();
	private static ProgressDialog dialog;
	private static Activity activity;

	private DialogManager() {

	}

	public static DialogManager getInstance() {
		return INSTANCE;
	}

	public static ProgressDialog getDialog() {
		return dialog;
	}

	/**
	 * Does nothing unless the given activity is the one recorded with the dialog, so another
	 * screen cannot close it; both fields keep their values after dismissal.
	 */
	public static void dismissDialog(Activity activity) {
		if (dialog != null && DialogManager.activity == activity) {
			dialog.dismiss();
		}
	}

	public static ProgressDialog showConnectingDialog(Activity activity,boolean cancel) {
		dismissDialog(DialogManager.activity);
		dialog = showDialog(activity, "Connecting",cancel);
		DialogManager.activity = activity;
		dialog.show();
		return dialog;
	}

	public static ProgressDialog showDiscoveryDialog(Activity activity,boolean cancel) {
		dismissDialog(DialogManager.activity);
		dialog = showDialog(activity, activity.getResources()
				.getString(R.string.connectActivity_Bluetooth_Search),cancel);
		DialogManager.activity = activity;

		dialog.show();
		return dialog;
	}

	/**
	 * Replaces the stored dialog but neither records the activity nor shows the dialog, so a later
	 * dismissDialog still compares against the previously recorded activity.
	 */
	public static ProgressDialog showDialog(Activity activity, String message,boolean cancel) {
		
		dialog = new ProgressDialog(activity, 0);
		dialog.setMessage(message);
		dialog.setCancelable(cancel);
		return dialog;
	}



}

/*
 * Creates and shows progress dialogs for connecting and for discovery through static methods. It
 * records which activity showed the current dialog so that dismissals can be matched to it.
 * showDialog only builds the dialog; the two show methods build it through showDialog and then
 * display it.
 */
package com.renrelio.lenco.bluetooth;

import android.app.Activity;
import android.app.ProgressDialog;

import com.renrelio.lenco.R;

/**
 * One static dialog shared by all callers, tied to the activity that last showed it. Showing a new
 * dialog dismisses the previous one, whichever activity showed it.
 */
public class DeviceDialogManager {
    public static final String TAG = "octopus.DeviceDialogManager";

    private static Activity activity;
    private static DeviceDialogManager INSTANCE = new DeviceDialogManager();
    private static ProgressDialog dialog;

    private DeviceDialogManager() {
    }

    public static DeviceDialogManager getInstance() {
        return INSTANCE;
    }

    public static ProgressDialog getDialog() {
        return dialog;
    }

    /**
     * Dismisses only when act is the activity recorded by the last show call; calls from other
     * activities do nothing. The reference is kept after dismissal, so getDialog can return a
     * dismissed dialog.
     */
    public static void dismissDialog(Activity act) {
        if (null != dialog && activity == act) {
            dialog.dismiss();
        }
    }

    public static ProgressDialog showConnectingDialog(Activity act, boolean cancelable) {
        // Must run before showDialog replaces the dialog field, or the old dialog would be lost
        // without being dismissed.
        dismissDialog(activity);
        String text = "Connecting";
        dialog = showDialog(act, text, cancelable);
        activity = act;
        dialog.show();
        return dialog;
    }

    public static ProgressDialog showDiscoveryDialog(Activity act, boolean cancelable) {
        dismissDialog(activity);
        String text = act.getResources().getString(R.string.connectActivity_Bluetooth_Search);
        dialog = showDialog(act, text, cancelable);
        activity = act;
        dialog.show();
        return dialog;
    }

    /**
     * Replaces the shared dialog field but does not show the dialog. Callers other than the two
     * show methods must call show themselves and leave the recorded activity unchanged.
     */
    public static ProgressDialog showDialog(Activity act, String text, boolean cancelable) {
        dialog = new ProgressDialog(act, 0);
        dialog.setMessage(text);
        dialog.setCancelable(cancelable);
        return dialog;
    }
}

/*
 * Handles taps on device rows. Taps are throttled to one every four seconds. The device is then
 * taken from the adapter and ignored if it is already connected. Otherwise a connecting dialog is
 * shown and SPPService is asked to connect. When another device is connected, its A2DP link is
 * dropped first. SPP states other than connected and disconnected lead to no action.
 */
package com.renrelio.lenco.adapter;

import android.bluetooth.BluetoothDevice;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.renrelio.lenco.activity.ConnectActivity;
import com.renrelio.lenco.bluetooth.A2dpService;
import com.renrelio.lenco.bluetooth.DeviceManager;
import com.renrelio.lenco.bluetooth.DialogManager;
import com.renrelio.lenco.bluetooth.SPPService;
import com.renrelio.lenco.util.ToastUtils;

/**
 *
 * 当用户点击相应的设备后，将会主动连接该设备
 *
 */
public class DeviceManagerListOnItemClickListener implements AdapterView.OnItemClickListener {
    public static final String TAG = "octopus.BluetoothDeviceListOnItemClickListener";

    private ConnectActivity activity;
    private DeviceManagerListAdapter adapter;

    public DeviceManagerListOnItemClickListener(DeviceManagerListAdapter adapter, ConnectActivity activity) {
        this.adapter = adapter;
        this.activity = activity;
    }

    /**
     * Starts at 0, so the first tap always passes, since current epoch milliseconds are far above
     * 4000. The value is held per listener instance.
     */
    long lastClickTime = 0;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Throttled taps are dropped without any feedback to the user.
        if (!sendDelay(System.currentTimeMillis()))
            return;

        //当点击时获取真实设备并连接该设备
        //获取该设备的连接状态
        BluetoothDevice device = (BluetoothDevice) adapter.getItem(position);
        Log.i(TAG, "device : " + device.getName() + " , " + device.getAddress());
        // The state is read once, so every check below uses the same snapshot.
        int bt_state = SPPService.getInstance().getCurrentState();
        //因为目前只支持一台设备连接，所以这里仅仅只考虑一台设备，未考虑多台设备，所以如果已连接且要连接的地址为该设备，则直接返回
        if (DeviceManager.getInstance().getCurrentDevice() != null && bt_state == SPPService.BT_STATE_CONNECTED
                && device.getAddress().equals(DeviceManager.getInstance().getCurrentDevice().getAddress())) {
            ToastUtils.showLongToast("Device already connected!!!");
            return;
        }
        //如果当前未连接，则需连接该设备
        if (bt_state == SPPService.BT_STATE_DISCONNECTED) {
            // The dialog is shown before the connect request, so the user sees progress even if
            // connecting takes time.
            DialogManager.showConnectingDialog(activity, false);
            SPPService.getInstance().connectDevice(device);
        } else {
            //如果当前已连接其他设备，则首先断开该设备的A2dp，然后再连接所选设备
            if (bt_state == SPPService.BT_STATE_CONNECTED) {
                // A2DP is disconnected for SPPService's current device, which is not necessarily
                // DeviceManager's current device checked above.
                A2dpService.getInstance().a2dpDisconnect(SPPService.getInstance().getCurrentDevice());
                DialogManager.showConnectingDialog(activity, false);
                SPPService.getInstance().connectDevice(device);
            }
        }
    }

    /**
     * Returns true and records the time when at least 4000 ms have passed since the last accepted
     * tap. For example, with the last tap at 10000, a tap at 13999 is rejected and one at 14000 is
     * accepted. The stored time is read again from the clock, not taken from the argument.
     */
    private boolean sendDelay(long currentTime) {
        if (currentTime - lastClickTime >= 4000) {
            lastClickTime = System.currentTimeMillis();
            return true;
        } else
            return false;
    }
}

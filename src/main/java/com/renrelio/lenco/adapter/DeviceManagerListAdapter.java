/*
 * Lists devices from DeviceManager's discovery list, without the device SPPService is currently
 * connected to. Each row shows the device name and a localized connected or unconnected label. The
 * filtered copy is built once in the constructor, so later discoveries need a new adapter. The
 * state label, however, is re-read from DeviceManager and SPPService each time a row is bound.
 */
package com.renrelio.lenco.adapter;

import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrelio.lenco.LencoApplication;
import com.renrelio.lenco.R;
import com.renrelio.lenco.bluetooth.DeviceManager;
import com.renrelio.lenco.bluetooth.SPPService;
import com.renrelio.lenco.util.Logg;

import java.util.ArrayList;
import java.util.List;

public class DeviceManagerListAdapter extends BaseAdapter {
    public static final String TAG = "octopus.BluetoothDeviceListAdapter";
    private List<BluetoothDevice> discoveryDevices = new ArrayList<BluetoothDevice>();

    private LayoutInflater inflater;

    public DeviceManagerListAdapter() {
        BluetoothDevice device;
        // The discovery list and its size are fetched from DeviceManager on every iteration.
        // Devices are copied into this adapter's own list, so later changes to the shared list
        // don't alter these rows.
        for (int i = 0; i < DeviceManager.getInstance().getDiscoveryDevices().size(); i++) {
            device = DeviceManager.getInstance().getDiscoveryDevices().get(i);
            // 跳过当前已连接的设备
            if (SPPService.getInstance().getCurrentState() == SPPService.BT_STATE_CONNECTED
                    && device.getAddress().equals(SPPService.getInstance().getCurrentDevice().getAddress())) {
            } else {
                // A device is added when SPP is not connected or when its address differs from
                // SPPService's current device; the empty branch above is the skip. Because &&
                // short-circuits, the current device is only dereferenced while the state is
                // connected.
                discoveryDevices.add(device);
            }
        }
        inflater = LayoutInflater.from(LencoApplication.getInstance());
    }

    @Override
    public int getCount() {
        // The null guard returns zero rows. The field is initialised at declaration, so in this
        // code it is never null.
        return discoveryDevices != null ? discoveryDevices.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return discoveryDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view;

        // Same view-holder pattern as the other device list: inflate and cache the two text views
        // once, then reuse them from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_device_activity_list, parent, false);
            holder.device = (TextView) view.findViewById(R.id.device);
            holder.device_state = (TextView) view.findViewById(R.id.device_state);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        BluetoothDevice device = (BluetoothDevice) getItem(position);
        if (device != null) {
            holder.device.setText(device.getName());
            Logg.i(TAG, "DeviceManager.getInstance().getCurrentDevice() : " + DeviceManager.getInstance().getCurrentDevice());
            // The connected check uses DeviceManager's current device here, while the constructor
            // filters on SPPService's current device. The label reads Connected only when this
            // device is non-null, SPP is connected, and the addresses match.
            BluetoothDevice curDevice = DeviceManager.getInstance().getCurrentDevice();
            boolean isConn = SPPService.getInstance().getCurrentState() == SPPService.BT_STATE_CONNECTED;
            if (null != curDevice && isConn && device.getAddress().equals(curDevice.getAddress())) {
                holder.device_state.setText(R.string.connectActivity_Connected);
            } else {
                holder.device_state.setText(R.string.connectActivity_Unconnected);
            }
        }
        return view;
    }

    /**
     * Cached name and state views for one row.
     */
    class ViewHolder {
        TextView device;
        TextView device_state;
    }
}

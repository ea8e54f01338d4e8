/*
 * Backs a list view with discovered Bluetooth devices and labels each row with the device name and
 * a state string. Rows come only from the discovery list. For each row, the paired list is scanned
 * by address to choose between "Connected" and "Unconnected".
 */
package com.renrelio.lenco.adapter;

import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrelio.lenco.LencoApplication;
import com.renrelio.lenco.R;

import java.util.List;

public class BluetoothDeviceListAdapter extends BaseAdapter {
    public static final String TAG = "octopus.BluetoothDeviceListAdapter";
    private List<BluetoothDevice> pairedDevices;
    private List<BluetoothDevice> discoveryDevices;

    private LayoutInflater inflater;

    /**
     * @param pairedDevices       绑定的设备
     * @param unPairedDevicesList 未绑定的设备
     */
    public BluetoothDeviceListAdapter(List<BluetoothDevice> pairedDevices, List<BluetoothDevice> unPairedDevicesList) {
        // Both lists are stored as given, not copied. A null discovery list makes getCount throw,
        // and a null paired list makes getView throw for any non-null device.
        this.pairedDevices = pairedDevices;
        this.discoveryDevices = unPairedDevicesList;
        // The application instance is used as context, so the adapter needs no activity reference
        // to inflate rows.
        inflater = LayoutInflater.from(LencoApplication.getInstance());
    }

    @Override
    public int getCount() {
        // Only discovered devices become rows. A paired device that is not also in the discovery
        // list never appears.
        return discoveryDevices.size();
    }

    @Override
    public Object getItem(int position) {
        return discoveryDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id refers to a different device once the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // A null convertView means a fresh row, so the row is inflated and its child views are
        // cached in a ViewHolder tag. A recycled row reuses its holder and skips the findViewById
        // lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_device_list, parent, false);
            holder.item_device_list_image = (ImageView) view.findViewById(R.id.item_device_list_image);
            holder.item_device_list_name = (TextView) view.findViewById(R.id.item_device_list_name);
            holder.item_device_list_state = (TextView) view.findViewById(R.id.item_device_list_state);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        BluetoothDevice device = (BluetoothDevice) getItem(position);
        if (device != null) {
            holder.item_device_list_name.setText(device.getName());
            String deviceState = "Unconnected";
            String btAddress = device.getAddress();
            // The row reads "Connected" when its address equals the address of any paired device.
            // The loop keeps scanning after a match, and the result is the same either way.
            for (BluetoothDevice pairedDevice : pairedDevices) {
                String pairedAddress = pairedDevice.getAddress();
                if (btAddress.equals(pairedAddress)) {
                    deviceState = "Connected";
                }
            }
            holder.item_device_list_state.setText(deviceState);
        }
        return view;
    }

    /**
     * Per-row cache of child views, stored as the row's tag and recovered when the row is
     * recycled.
     */
    class ViewHolder {
        ImageView item_device_list_image;
        TextView item_device_list_name;
        TextView item_device_list_state;
    }
}

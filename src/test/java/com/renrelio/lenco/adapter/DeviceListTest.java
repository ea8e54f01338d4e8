/*
 * Checks the filters the static DeviceManager applies to discovered and bonded devices. It also
 * checks how BluetoothDeviceListAdapter marks found devices that appear in its first list. Devices
 * are built through ConnectActivityTest.audioDevice, so each one has a name and a device class.
 */
package com.renrelio.lenco.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renrelio.lenco.LencoTestBase;
import com.renrelio.lenco.R;
import com.renrelio.lenco.activity.ConnectActivityTest;
import com.renrelio.lenco.bluetooth.DeviceManager;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** Which devices the device lists take, and how the found-device list labels them. */
public class DeviceListTest extends LencoTestBase {

	private BluetoothDevice device(String address, String name, int deviceClass) {
		return ConnectActivityTest.audioDevice(speaker(address, name), deviceClass);
	}

	@Test
	public void discoveryKeepsNamedClassicDevicesOnceAndNoPhones() {
		BluetoothDevice speaker = device("00:11:22:33:44:D0", "Lenco PA", 0x240414);
		BluetoothDevice le = device("00:11:22:33:44:D1", "Tag", 0x240414);
		shadowOf(le).setType(BluetoothDevice.DEVICE_TYPE_LE);
		BluetoothDevice phone = device("00:11:22:33:44:D2", "Phone", 0x5a020c);
		BluetoothDevice unnamed = device("00:11:22:33:44:D3", null, 0x240414);

		assertTrue(DeviceManager.addDiscoveryDevice(speaker));
		assertFalse(DeviceManager.addDiscoveryDevice(speaker));
		assertFalse(DeviceManager.addDiscoveryDevice(le));
		// The phone and the unnamed device still return true, yet the list below holds neither of
		// them.
		assertTrue(DeviceManager.addDiscoveryDevice(phone));
		assertTrue(DeviceManager.addDiscoveryDevice(unnamed));
		// addDiscoverySystemDevice takes the LE device that addDiscoveryDevice refused, so it is
		// listed after the speaker.
		assertTrue(DeviceManager.addDiscoverySystemDevice(le));
		assertEquals(Arrays.asList(speaker, le), DeviceManager.getInstance().getDiscoveryDevices());

		shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(speaker, unnamed)));
		// Of the two bonded devices, only the named speaker comes back.
		assertEquals(Collections.singletonList(speaker), DeviceManager.getInstance().getPairedDevices());
	}

	@Test
	public void foundDeviceListLabelsPairedDevicesConnected() {
		BluetoothDevice paired = device("00:11:22:33:44:D4", "Lenco PA", 0x240414);
		BluetoothDevice other = device("00:11:22:33:44:D5", "Lenco Two", 0x240414);
		List<BluetoothDevice> found = Arrays.asList(paired, other);
		// The first list holds the paired devices and the second holds the rows to show; a row
		// reads Connected when its device is also in the first list.
		BluetoothDeviceListAdapter adapter = new BluetoothDeviceListAdapter(Collections.singletonList(paired), found);
		FrameLayout parent = new FrameLayout(app);
		View first = adapter.getView(0, null, parent);
		assertEquals("Lenco PA", ((TextView) first.findViewById(R.id.item_device_list_name)).getText().toString());
		assertEquals("Connected", ((TextView) first.findViewById(R.id.item_device_list_state)).getText().toString());
		// The first row is passed back as convertView, and the reused row shows Unconnected for
		// the unpaired device.
		View second = adapter.getView(1, first, parent);
		assertEquals("Unconnected", ((TextView) second.findViewById(R.id.item_device_list_state)).getText().toString());
	}
}

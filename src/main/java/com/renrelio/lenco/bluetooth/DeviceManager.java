/*
 * Holds the app's Bluetooth device lists in a lazily created singleton: the bonded devices read
 * from the default adapter, the devices gathered during discovery, and a device the caller marks
 * as current. startDiscovery empties the discovery list and restarts a scan, and the static add
 * methods append found devices to that list, skipping any address already present.
 * addDiscoveryDevice also rejects LE-only devices on API 18 and later. getSystemConnectDevice
 * reads the devices connected over A2DP, puts them through the same add path and can ask
 * SPPService to open a serial link to one of them.
 */
package com.renrelio.lenco.bluetooth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Build;

import com.renrelio.lenco.Constant;
import com.renrelio.lenco.LencoApplication;
import com.renrelio.lenco.util.Logg;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DeviceManager {

	/**
	 * Created lazily by getInstance; startDiscovery and the static add methods reach the lists
	 * through it.
	 */
	private static DeviceManager INSTANCE;
	private static final String TAG = "TT.SPPService";

	private BluetoothDevice currentDevice;
	private List<BluetoothDevice> pairedDevices;
	private List<BluetoothDevice> discoveryDevices;
	/**
	 * Static and reassigned to the default adapter by startDiscovery and getPairedDevices;
	 * getSystemConnectDevice and ProfileListener use whatever value was stored last, which
	 * getInstance sets through getPairedDevices.
	 */
	private static BluetoothAdapter mBluetoothAdapter;


	private DeviceManager() {
	}

	public static DeviceManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new DeviceManager();
			// The discovery list must exist before the static add methods iterate it, and
			// getPairedDevices fills both the paired list and the adapter field.
			INSTANCE.setDiscoveryDevices(new ArrayList<BluetoothDevice>());
			INSTANCE.getPairedDevices();
		}
		return INSTANCE;
	}


	/**
	 * Clears the previous results before a new scan. If Bluetooth is off it asks the user to
	 * enable it (request code REQUEST_ENABLE_BT), but it still calls startDiscovery without
	 * waiting for the answer.
	 */
	public static void startDiscovery(Activity activity) {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// The singleton may not exist yet, in which case there is nothing to clear; getInstance
		// creates an empty list later.
		if (INSTANCE != null && INSTANCE.discoveryDevices != null) {
			INSTANCE.discoveryDevices.clear();
		}
		if (!mBluetoothAdapter.isEnabled()) {
			// Intent执行系统底层的蓝牙开启功能
			if (!mBluetoothAdapter.isEnabled()) { // 蓝牙没有打开
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				activity.startActivityForResult(enableBtIntent, Constant.REQUEST_ENABLE_BT);
			}
		}
		// A scan already in progress is cancelled so that startDiscovery begins a fresh one.
		if (mBluetoothAdapter.isDiscovering()) {
			mBluetoothAdapter.cancelDiscovery();
		}
		mBluetoothAdapter.startDiscovery();
	}

	public BluetoothDevice getCurrentDevice() {
		return currentDevice;
	}

	public void setCurrentDevice(BluetoothDevice currentDevice) {
		this.currentDevice = currentDevice;
	}

	public List<BluetoothDevice> getPairedDevices() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
		// A new list is built on every call, so a list returned earlier keeps its old contents.
		pairedDevices = new ArrayList<BluetoothDevice>();

		if (devices.size() > 0) {
			for (BluetoothDevice bluetoothDevice : devices) {
				// Devices with a null or empty name are left out; when nothing is bonded the
				// returned list is empty.
				if (null != bluetoothDevice.getName()
						&& !"".equals(bluetoothDevice.getName())) {
					if (bluetoothDevice.getName().contains("")) {
						pairedDevices.add(bluetoothDevice);
					}
				}
			}
		}

		return pairedDevices;
	}
	
	public void setPairedDevices(List<BluetoothDevice> pairedDevices) {
		this.pairedDevices = pairedDevices;
	}



	public List<BluetoothDevice> getDiscoveryDevices() {
		return discoveryDevices;
	}

	public void setDiscoveryDevices(List<BluetoothDevice> discoveryDevices) {
		this.discoveryDevices = discoveryDevices;
	}



	/**
	 * Returns false only for an LE-only device or an address already listed; otherwise it returns
	 * true, even when a null name, null address, null class or the excluded class code keeps the
	 * device out of the list.
	 */
	@SuppressLint("NewApi")
	public static boolean addDiscoveryDevice(BluetoothDevice device) {
		if (device != null && device.getName() != null) {
			if (device.getName().contains("") && device.getAddress() != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2&& device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
					Logg.e(SPPService.TAG, "_-->是ble设备---------------"
									+ device.getName() + "  device="
									+ device.getAddress());
					return false;
				}
				// Calling getInstance here guarantees the list exists, and the later add through
				// INSTANCE relies on that.
				for (BluetoothDevice d : DeviceManager.getInstance().discoveryDevices){
					if(device.getAddress().equals(d.getAddress())){
						return false;
					}
				}
				if (device.getBluetoothClass() != null) {
					if (device.getBluetoothClass().getDeviceClass() != 0x020c)
						INSTANCE.discoveryDevices.add(device);
				}
			}
		}
		return true;
	}

	@SuppressLint("NewApi")
	public static boolean addDiscoverySystemDevice(BluetoothDevice device) {
		if (device != null && device.getName() != null) {
			if (device.getName().contains("") && device.getAddress() != null) {
				for (BluetoothDevice d : DeviceManager.getInstance().discoveryDevices){
					if(device.getAddress().equals(d.getAddress())){
						return false;
					}
				}
				if (device.getBluetoothClass() != null) {
					if (device.getBluetoothClass().getDeviceClass() != 0x020c)
						INSTANCE.discoveryDevices.add(device);
				}
			}
		}
		return true;
	}

	
	@Override
	public String toString() {
		return "DeviceManager [currentDevice=" + currentDevice
				+ ", pairedDevices=" + pairedDevices + ", discoveryDevices="
				+ discoveryDevices + "]";
	}
	/**
	 * Set by getSystemConnectDevice and read later in the ProfileListener callback, so a second
	 * call made before that callback changes what the first request does.
	 */
	private boolean isConnect=false;
	/**
	 * Requests an A2DP proxy. The listener adds the connected devices to the discovery list and,
	 * when isConnect is true, starts SPP to one of them while SPPService is disconnected. The
	 * proxy is closed once the devices are read.
	 */
	public void getSystemConnectDevice(boolean isConnect) {
		this.isConnect=isConnect;
		ProfileListener profileListener = new ProfileListener();
		// The proxy arrives asynchronously in ProfileListener.onServiceConnected;
		// mBluetoothAdapter must already be set, and getInstance takes care of that.
		mBluetoothAdapter.getProfileProxy(LencoApplication.getInstance(), profileListener, BluetoothProfile.A2DP);
	}

	class ProfileListener implements BluetoothProfile.ServiceListener{


		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			List<BluetoothDevice> systemDevices = proxy.getConnectedDevices();
			mBluetoothAdapter.closeProfileProxy(profile, proxy);
			for (BluetoothDevice bDevice : systemDevices) {
						DeviceManager.addDiscoveryDevice(bDevice);
						Logg.e(SPPService.TAG,"拿系统A2dp状态    值去连接Spp="+bDevice.getName());
						Logg.e(SPPService.TAG,"拿系统A2dp状态    值去连接Spp="+(bDevice.getName() != null && bDevice.getName().contains("")));
						// connectDevice sets the state to CONNECTING before it returns. When
						// several A2DP devices are connected, only the first one in this loop
						// starts SPP, and the later ones find the state connecting unless that
						// attempt has already failed.
						if(isConnect&&SPPService.getInstance().getCurrentState()==SPPService.BT_STATE_DISCONNECTED&&bDevice.getName() != null&&bDevice.getName().contains("")) {
							Logg.e(SPPService.TAG,"拿系统A2dp状态_________》    值去连接Spp____>");
							SPPService.getInstance().connectDevice(bDevice);
						}
			}

		}

		@Override
		public void onServiceDisconnected(int profile) {

		}
	}

}

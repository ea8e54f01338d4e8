/*
 * Runs one classic Bluetooth serial link at a time from a lazily created singleton. connectDevice
 * tears down any earlier link, marks the state connecting and starts a ConnectThread. That thread
 * opens an insecure RFCOMM socket, stores its streams and, on success, starts a ServiceThread that
 * passes every read to SppDecodeHolder.decodeData, then sends the time-set command four seconds
 * later. setConnectState publishes each broadcast state change as an app broadcast carrying the
 * new state code. A registered receiver accepts pairing requests for the device being bonded or
 * connected, and starts connectDevice when an A2DP connection comes up while the link is
 * disconnected.
 */
package com.renrelio.lenco.bluetooth;

import android.app.NotificationManager;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.renrelio.lenco.LencoApplication;
import com.renrelio.lenco.util.Logg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.UUID;

public class SPPService {
	public static final String TAG = "Logg.SPPServiceMy";
	/**
	 * Holds one of the BT_STATE_* codes; it is written both directly and through setConnectState,
	 * and only setConnectState broadcasts the change.
	 */
	private int mConnectState = BT_STATE_DISCONNECTED;
	private BluetoothDevice mConnectDevice = null;
	private BluetoothSocket mBluetoothSocket = null;
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
																										
	private InputStream mInputStream = null;
	private OutputStream mOutputStream = null;
	private static SPPService INSTANCE;
    private static Object syncLock = new Object();
	long last_color_time = 0;
	private ConnectThread connThread;
	/**
	 * Volatile because createBond writes it on the caller's thread while isRequestedPairing reads
	 * it from the receiver, possibly on another thread.
	 */
	private volatile String bondingAddress;
	private NotificationManager mNotificationManager;
	final int NOTIFICATION_ID = 10000;
	public static final String EXECTION_FRESH = "SAMSUNG_BOTTLE_EXECTION_FRESH";
	public static final String CONNECTION_FRESH = "SAMSUNG_BOTTLE_CONNECTION_FRESH";
	private int currentBattery = 50;
	private ServiceThread serviceThread;
	int logCount = 0;
	private boolean isGetVersion;
	private Handler syncHandler = new Handler();
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (isGetVersion) {
				Logg.i(TAG, "收到版本,不做其它");
			} else {
				Logg.i(TAG, "没收到版本号,发送命令获取版本:");
			}
		}
	};
	private LencoApplication app;
	public final static int BT_STATE_DISCONNECTED = 0;
	public final static int BT_STATE_CONNECTING = 1;
	public final static int BT_STATE_CONNECTED = 2;
	public final static int BT_STATE_DISCONNECTING = 3;
	private final BluetoothAdapter btAdapter;
	 private BluetoothConnectStateReceiver btConnectStateReceiver;
	public static final String EXTRA_SPPService_BLUETOOTH_STATECHANGE = "com.renrelio.liangshida.extra.SPPService_BLUETOOTH_STATECHANGE";
	public final static String ACTION_SPPService_BLUETOOTH_STATECHANGE = "com.renrelio.liangshida.action.SPPService_BLUETOOTH_STATECHANGE";


    public static SPPService getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new SPPService();
		}
		return INSTANCE;
	}

    private SPPService() {
		app = LencoApplication.getInstance();
		mNotificationManager = (NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE);
		btAdapter = BluetoothAdapter.getDefaultAdapter();
		mConnectState = BT_STATE_DISCONNECTED;
        // The filter covers ACL, adapter connection, pairing, bond and A2DP connection events; the
        // receiver acts only on pairing and A2DP events and logs bond completion.
        btConnectStateReceiver = new BluetoothConnectStateReceiver();
        IntentFilter filter = new IntentFilter(
                BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        app.registerReceiver(btConnectStateReceiver, filter);
    }

	public synchronized void connectDevice(BluetoothDevice device) {
		Logg.e(TAG,(++logCount) + "调用connectDevice-------开始断开以前连接"+ "="+ device.getName());
		// Passing false keeps disconnectDevice from broadcasting DISCONNECTED, so listeners see
		// only the CONNECTING broadcast that follows.
		disconnectDevice(false);
		Logg.i(TAG, (++logCount) + "断开连接完成");
		setConnectState(BT_STATE_CONNECTING, null);
		// Replacing connThread under this lock is what makes any older ConnectThread give up at
		// its next check.
		connThread = new ConnectThread(device);
		connThread.start();
	}


	public synchronized void disconnectDevice(boolean needStopService) {
		Logg.e(TAG, "disconnectDevice=================");
		// DISCONNECTING is set first so that a ServiceThread failing on the stream closed below
		// sees a state other than CONNECTED and does not call disconnectDevice itself.
		mConnectState = BT_STATE_DISCONNECTING;
		if (connThread != null && connThread.isAlive()) {
			// Closing the socket below is what unblocks a pending connect or read; the replaced
			// ConnectThread then sees that connThread changed and returns.
			connThread.interrupt();
			connThread = null;
		}
		if (serviceThread != null && serviceThread.isAlive()) {
			serviceThread.interrupt();
			serviceThread = null;
		}
		try {
			if (mInputStream != null) {
				mInputStream.close();
				mInputStream = null;
			}
			if (mOutputStream != null) {
				mOutputStream.close();
				mOutputStream = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (mConnectDevice != null) {
			mConnectDevice = null;
		}

		closeSocket();
		// With true the DISCONNECTED state is broadcast; with false it is only stored.
		if (needStopService) {
			setConnectState(BT_STATE_DISCONNECTED, null);
		} else {
			mConnectState = BT_STATE_DISCONNECTED;
		}
	}
	
	private void closeSocket() {
		if (mBluetoothSocket != null) {
			try {
				Log.i(TAG, ++logCount + "spp socket closed");
				mBluetoothSocket.close();
				mBluetoothSocket = null;
			} catch (IOException e1) {
				Log.i(TAG, ++logCount + "spp socket closed异常=="+e1.toString());
				e1.printStackTrace();
			}

		}
	}

	/**
	 * 与设备配对
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public boolean createBond(BluetoothDevice btDevice) {
		// Starts as false, so a failed reflective lookup or invoke returns false.
		Boolean returnValue = false;
		bondingAddress = btDevice.getAddress();
		try {
			Method createBondMethod = btDevice.getClass().getMethod(
					"createBond");
			returnValue = (Boolean) createBondMethod.invoke(btDevice);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logg.i(TAG, "开始createBond连接后绑定得到的值：-->" + returnValue);
		return returnValue.booleanValue();
	}


	
	public synchronized boolean write(byte[] command) {
		// Also returns true when no stream is open, so true does not prove the bytes were sent;
		// false reports only an IOException.
		if (mOutputStream != null) {
			try {
				mOutputStream.write(command);
			} catch (IOException e) {
				Logg.i(TAG, (++logCount) + "Send data exception:" + e.toString());
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true and restarts the window when at least min milliseconds have passed since the
	 * last accepted call. For example, with min 200, calls at 1000 ms and 1150 ms give true and
	 * then false.
	 */
	private boolean sendDelay(int min) {
		long cur = System.currentTimeMillis();
		if (cur - last_color_time < min) {
			return false;
		} else {
			last_color_time = cur;
			return true;
		}
	}

	private synchronized void setConnectState(int state, String action) {
		mConnectState = state;
		Intent intent = new Intent();
		intent.setAction(ACTION_SPPService_BLUETOOTH_STATECHANGE);
		intent.putExtra(EXTRA_SPPService_BLUETOOTH_STATECHANGE,
				mConnectState);
		// Leaving the connection resets isGetVersion, which the runnable checks.
		if (state == BT_STATE_DISCONNECTED)
			isGetVersion = false;
		app.sendBroadcast(intent);

	}

	public BluetoothDevice getCurrentDevice() {
		return mConnectDevice;
	}

	/**
	 * Returns an empty string rather than null when no link is up.
	 */
	public String getDeviceName() {
		if (mConnectDevice != null) {
			return mConnectDevice.getName();
		} else {
			return "";
		}
	}

	public int getCurrentState() {
		return mConnectState;
	}

	/**
	 * True when the device is the one createBond last targeted or the one the current
	 * ConnectThread is connecting. connThread is copied to a local so a concurrent replacement
	 * cannot null it between the checks.
	 */
	private boolean isRequestedPairing(BluetoothDevice device) {
		String address = device.getAddress();
		ConnectThread thread = connThread;
		return address != null && (address.equals(bondingAddress)
				|| (thread != null && thread.device != null && address.equals(thread.device.getAddress())));
	}


	// 取消用户输入  
	@SuppressWarnings("rawtypes")
	public boolean cancelPairingUserInput(BluetoothDevice btDevice) {
		// Uses the same reflective pattern as createBond, but any exception is swallowed and false
		// is returned.
		Boolean returnValue = false;
		try {
			Method cancelPairingUserInputMethod = btDevice.getClass().getMethod(	"cancelPairingUserInput");
			returnValue = (Boolean) cancelPairingUserInputMethod.invoke(btDevice);
		} catch (Exception e) {
		}
		return returnValue.booleanValue();
	}

	class ConnectThread extends Thread {

		BluetoothDevice device;

		public ConnectThread(BluetoothDevice device) {
			this.device = device;
		}

		public void run() {

			// An ongoing scan slows a connection attempt, so it is stopped first.
			if (btAdapter.isDiscovering()) {
				btAdapter.cancelDiscovery();
			}
			// Two attempts at most. A failed attempt closes the socket and nulls it, and the null
			// check after the loop relies on that to detect failure. disconnectDevice and a newer
			// connectDevice replace connThread under the lock; this thread then stops and leaves
			// the socket, the streams and the state to them.
			for (int i = 0; i < 2; i++) {
				try {

					Logg.i(TAG, ++logCount + "连接前socket的值==" + (mBluetoothSocket == null) + " name=" + device.getName() + " address=" + device.getAddress());
					BluetoothSocket socket = device.createInsecureRfcommSocketToServiceRecord(MY_UUID);
					// The socket is published only while this thread is still current, which lets
					// disconnectDevice close it and abort the blocking connect.
					synchronized (SPPService.this) {
						if (connThread != this) {
							return;
						}
						mBluetoothSocket = socket;
					}

					socket.connect();
					Logg.i(TAG, ++logCount + "第一次拿到socket=====================后连接成功=" + i);
					synchronized (SPPService.this) {
						if (connThread != this) {
							return;
						}
						// Taking the streams under the lock keeps a thread that disconnectDevice
						// has already replaced from installing them.
						mInputStream = socket.getInputStream();
						mOutputStream = socket.getOutputStream();
						break;
					}
				} catch (IOException e) {
					Logg.i(TAG, e.getMessage());
					e.printStackTrace();
					synchronized (SPPService.this) {
						if (connThread != this) {
							return;
						}
						// closeSocket nulls mBluetoothSocket, which the next attempt overwrites or
						// the check after the loop reads as failure.
						closeSocket();
					}
				}
			}

			if (mBluetoothSocket == null) {
				Logg.e(TAG, "连接失败==");
			} else {				
				Logg.e(TAG, "连接成功==");
			}
			synchronized (SPPService.this) {
				if (connThread != this) {
					return;
				}
				// On failure the device and streams are cleared and DISCONNECTED is broadcast.
				if (mBluetoothSocket == null) {
					mConnectDevice = null;
					mInputStream = null;
					mOutputStream = null;

					setConnectState(BT_STATE_DISCONNECTED, CONNECTION_FRESH);
				} else {
					mConnectDevice = device;
					// The reader thread starts before CONNECTED is broadcast, and the streams are
					// already set, so listeners that write at once find the link ready.
					serviceThread = new ServiceThread();
					serviceThread.start();

					setConnectState(BT_STATE_CONNECTED, null);

					//连接成功后延时同步时间设置
					new Thread(){
						public void run() {
							try {
								Thread.sleep(4000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							write(CmdManager.getTimeSetCmd());
						}
					}.start();


				}
			}
		}
	}

	class ServiceThread extends Thread {
		@Override
		public void run() {

			// Each read fills up to 1024 bytes of the shared buffer, and decodeData receives that
			// buffer with the count read; at end of stream read returns -1, which is passed on
			// unchanged.
			byte[] buffer = new byte[1024];
			int bytes;
			try {
				while (true) {
					bytes = mInputStream.read(buffer);
					SppDecodeHolder.decodeData(buffer,bytes);
				}

			} catch (Exception e) {
				Logg.i(TAG,++logCount + "数据交换线程异常socket=="+ (mBluetoothSocket == null) + "：" + e.getMessage());
				// Only a drop from CONNECTED tears down the link and broadcasts DISCONNECTED.
				// After disconnectDevice the state is no longer CONNECTED, so a stream it closed
				// ends this thread quietly.
				if (mConnectState==BT_STATE_CONNECTED) {
					disconnectDevice(false);
					setConnectState(BT_STATE_DISCONNECTED, null);
					Logg.i(TAG,++logCount + "数据交换线程异常广播更新UI--"+e.getMessage());
				}
			}
		}
	}
	
    class BluetoothConnectStateReceiver extends BroadcastReceiver {

       
        public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
           		Logg.i(TAG,"action=="+action);
                if (action
                        .equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
                } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
					
                } else if (action
                        .equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                    
                } else if (action
                        .equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
                	Logg.i(TAG,"收到 请求配对信息");
                	BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                	// A request for the device that is already linked is ignored, and so is any
                	// device this service did not ask to bond with or connect to.
                	if(SPPService.getInstance().getCurrentDevice()!=null&&SPPService.getInstance().getCurrentDevice().getAddress().equals(device.getAddress())){
                		return;
                	}
                	if (device == null || !isRequestedPairing(device)) {
                		return;
                	}

            	  try {
            	   Class clazz = device.getClass();
            	   Method setPairingConfirmation = clazz
            	     .getMethod("setPairingConfirmation", boolean.class);
            	   // setPairingConfirmation(true) is invoked by reflection to accept the pairing
            	   // without user input; a failure is only logged.
            	   setPairingConfirmation.invoke(device, true);
            	  } catch (Exception e) {
            		  e.printStackTrace();
						Logg.i(TAG,"收到 请求配对信息-----异常-"+e.getMessage());
            	  }
            	 	
                	
               	} else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {//绑定状态变化广播
           			// Defaults to BOND_NONE when the extra is missing; reaching BONDED is only
           			// logged.
           			int bondstate = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
           			if(bondstate == BluetoothDevice.BOND_BONDED) {
           				Logg.i(TAG,"BOND_BONDED");
           			}
                }else if(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)){
                	BluetoothDevice device = intent
        					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                	// -1 marks a missing state extra and matches neither branch below.
                	int extraState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                	if(device.getName() != null && device.getName().contains("")){
                		
                    	Logg.e(TAG,"A2dp连接状态=="+"extraState=="+extraState);
                    	if(BluetoothProfile.STATE_CONNECTED == extraState){
                    		Logg.i(TAG, "A2dp连接成功==="+extraState);
                    		// SPP starts only from the disconnected state, so a link that is being
                    		// set up or is already up is left alone.
                    		if(mConnectState==BT_STATE_DISCONNECTED){
                    			Logg.e(TAG,"从A2dp状态值去连接Spp");
                    			connectDevice(device);
                    		}
                    		
                    
                    	}else if(extraState==BluetoothProfile.STATE_DISCONNECTED){
                    		Logg.i(TAG, "A2dp连接失败==="+extraState);
                    	}
                	}
                }
        }

    }

}

/*
 * Lists Bluetooth devices the user can connect to, and shows a panel for the device currently
 * linked over SPP with a button that disconnects it. Discovery broadcasts and SPP state broadcasts
 * feed DeviceManager and the dialog managers, and each ends in freshDeviceList, which rebuilds the
 * list adapter from scratch. The refresh icon starts discovery and also asks the A2DP and headset
 * profile proxies for devices the system already has connected; those answers arrive later in the
 * two ServiceListener fields. The receiver is registered in onCreate and unregistered in
 * onDestroy. Pressing back twice within two seconds stops music and ends the process.
 */
package com.renrelio.lenco.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelio.lenco.Constant;
import com.renrelio.lenco.LencoApplication;
import com.renrelio.lenco.R;
import com.renrelio.lenco.ZeroActivity;
import com.renrelio.lenco.adapter.DeviceManagerListAdapter;
import com.renrelio.lenco.adapter.DeviceManagerListOnItemClickListener;
import com.renrelio.lenco.bluetooth.A2dpService;
import com.renrelio.lenco.bluetooth.DeviceDialogManager;
import com.renrelio.lenco.bluetooth.DeviceManager;
import com.renrelio.lenco.bluetooth.DialogManager;
import com.renrelio.lenco.bluetooth.SPPService;
import com.renrelio.lenco.musicplayer.MusicService;
import com.renrelio.lenco.util.Logg;

import java.util.List;

public class ConnectActivity extends BaseActivity {

    public static final String TAG = "octopus.ConnectActivity";

    private TextView tvReturn;

    private ImageView imagelist;

    private RelativeLayout current;

    private TextView current_device;

    private TextView current_device_state;

    private ImageView refresh;

    private ListView device_list;

    private DeviceManagerListAdapter adapter;

    private DeviceManagerListOnItemClickListener listener;

    private Button disconnect_bt;
    /**
     * Wall-clock millis, zero until the first connect, so the first disconnect tap is never
     * blocked: now minus zero is far above 2000.
     */
    protected long lastConnectedTime;

    /**
     * MESSAGE_FRESH closes the discovery dialog and redraws the list. getHandler exposes this
     * handler so other code can post that message.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constant.MESSAGE_FRESH:
                    DeviceDialogManager.dismissDialog(ConnectActivity.this);
                    freshDeviceList();
                    break;

            }
        }
    };

    public Handler getHandler() {
        return handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect1);
        // initView must run before setListen, because setListen attaches to the refresh view that
        // initView looks up.
        initView();
        setListen();
        initReceiver();
        // 开始搜索已经连接的设备
        DeviceManager.getInstance().getSystemConnectDevice(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on every return to the screen so device or connection changes made while it was
        // hidden appear. On first launch initView has already drawn once, so the list is built
        // twice.
        freshDeviceList();
    }

    /**
     * Covers discovery start, each found device, discovery end and this app's SPP connection
     * state; mReceiver below handles each action.
     */
    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(SPPService.ACTION_SPPService_BLUETOOTH_STATECHANGE);
        registerReceiver(mReceiver, filter);
    }

    private void setListen() {
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discovery results come back through mReceiver; the dialog shown here is closed
                // when ACTION_DISCOVERY_FINISHED posts MESSAGE_FRESH.
                DeviceManager.startDiscovery(ConnectActivity.this);
                DeviceDialogManager.showDiscoveryDialog(ConnectActivity.this, true);
                // Also adds devices the system already has connected over A2DP or headset, which a
                // discovery scan would not list.
                getA2dpConnectDevice();
            }
        });
    }

    private void initView() {
        tvReturn = (TextView) findViewById(R.id.tvReturn);
        imagelist = (ImageView) findViewById(R.id.image_list);
        refresh = (ImageView) findViewById(R.id.refresh);
        device_list = (ListView) findViewById(R.id.device_list);
        disconnect_bt = (Button) findViewById(R.id.disconnect_bt);
        disconnect_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 2000 ms of the last SPP state 2 are ignored, since the receiver
                // stamps lastConnectedTime then. A link that has just come up is not torn down
                // by a quick tap.
                if (System.currentTimeMillis() - lastConnectedTime < 2000)
                    return;
                // The current device is put back in the discovery list so it stays selectable
                // after the link drops. Both the A2DP and the SPP disconnect take it from
                // SPPService before disconnectDevice runs.
                DeviceManager.addDiscoveryDevice(SPPService.getInstance().getCurrentDevice());
                A2dpService.getInstance().a2dpDisconnect(SPPService.getInstance().getCurrentDevice());
                SPPService.getInstance().disconnectDevice(true);
                // Playback is paused through an intent to MusicService, and the list is redrawn so
                // the current-device panel hides once the SPP state is no longer connected.
                Intent intent = new Intent(MusicService.ACTION_PAUSE);
                ConnectActivity.this.startService(intent.setPackage("com.renrelio.lenco"));
                freshDeviceList();
            }
        });

        tvReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to ZeroActivity and finishes this screen rather than leaving it on the
                // back stack.
                Intent intent = new Intent(ConnectActivity.this, ZeroActivity.class);
                ConnectActivity.this.startActivity(intent);
                ConnectActivity.this.finish();
            }
        });
        freshDeviceList();
    }

    /**
     * Builds a new adapter and a click listener bound to it on each call instead of updating the
     * old one. The current-device panel is visible only when SPPService reports
     * BT_STATE_CONNECTED, and then shows that device's name.
     */
    private void freshDeviceList() {
        adapter = new DeviceManagerListAdapter();
        device_list.setAdapter(adapter);
        //初始化监听
        listener = new DeviceManagerListOnItemClickListener(adapter, this);
        device_list.setOnItemClickListener(listener);
        current = (RelativeLayout) findViewById(R.id.current);
        current_device = (TextView) findViewById(R.id.current_device);
        current_device_state = (TextView) findViewById(R.id.current_device_state);
        if (SPPService.getInstance().getCurrentState() != SPPService.BT_STATE_CONNECTED) {
            current.setVisibility(View.GONE);
        } else {
            current.setVisibility(View.VISIBLE);
            current_device.setText(SPPService.getInstance().getCurrentDevice().getName());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initReceiver; mReceiver is registered only once, in
        // onCreate.
        unregisterReceiver(mReceiver);
        // A dialog still showing would leak this screen's window, and a later show from another
        // screen would dismiss it after its window is gone.
        DeviceDialogManager.dismissDialog(this);
        DialogManager.dismissDialog(this);
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 搜索完毕
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Goes through the handler, which both dismisses the discovery dialog and redraws
                // the list.
                handler.sendEmptyMessage(Constant.MESSAGE_FRESH);
            }
            // 开始搜索
            else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // Covers a discovery started from outside this screen, so the dialog is shown
                // whatever started the scan.
                DeviceDialogManager.showDiscoveryDialog(ConnectActivity.this, true);
            }
            //搜索到设备
            else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Logg.e(TAG, "deviceName_-->" + device.getName() + "  address=" + device.getAddress());

                // Each found device is added and the list rebuilt at once, so the list grows while
                // the scan runs.
                DeviceManager.addDiscoveryDevice(device);
                freshDeviceList();
            }
            //状态改变
            else if (SPPService.ACTION_SPPService_BLUETOOTH_STATECHANGE.equals(action)) {
                // A missing extra reads as 0. Connect and disconnect both close the connection
                // dialog; connect also stamps lastConnectedTime for the disconnect-tap guard.
                // Every state, handled or not, ends in a redraw.
                int state = intent.getIntExtra(SPPService.EXTRA_SPPService_BLUETOOTH_STATECHANGE,
                        0);
                switch (state) {
                    case SPPService.BT_STATE_CONNECTED:
                        lastConnectedTime = System.currentTimeMillis();
                        DialogManager.dismissDialog(ConnectActivity.this);
                        break;
                    case SPPService.BT_STATE_DISCONNECTED:
                        DialogManager.dismissDialog(ConnectActivity.this);
                        break;
                }
                freshDeviceList();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * getProfileProxy answers asynchronously, so results arrive in proxyListener and
     * headsetProfileListener. The application context is used, so the proxy requests are not bound
     * to this activity.
     */
    public void getA2dpConnectDevice() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.getProfileProxy(LencoApplication.getInstance(), proxyListener, BluetoothProfile.A2DP);
        adapter.getProfileProxy(LencoApplication.getInstance(), headsetProfileListener, BluetoothProfile.HEADSET);
    }

    /**
     * Hands only the first connected, named A2DP device to addDiscoverySystemDevice, then returns;
     * later devices in the list are not added. The proxy is closed once the devices are read.
     */
    private BluetoothProfile.ServiceListener proxyListener = new BluetoothProfile.ServiceListener() {
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (proxy != null) {
                List<BluetoothDevice> devices = proxy.getConnectedDevices();
                // The connected-device list is read before the proxy is closed, so closing here
                // does not lose the result.
                BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
                if (devices != null) {
                    for (int i = 0; i < devices.size(); i++) {
                        BluetoothDevice device = devices.get(i);
                        if (device.getName() != null && device.getName().contains("")) {
                            Logg.e(TAG, "getName_-->" + device.getName() + "  : " + device.getAddress());
                            DeviceManager.addDiscoverySystemDevice(device);
                            return;
                        }
                    }
                }
            }
        }

        public void onServiceDisconnected(int profile) {

        }
    };
    /**
     * Same steps as proxyListener for the HEADSET profile: read, close the proxy, hand over only
     * the first named device.
     */
    private BluetoothProfile.ServiceListener headsetProfileListener = new BluetoothProfile.ServiceListener() {
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (proxy != null) {
                List<BluetoothDevice> devices = proxy.getConnectedDevices();
                BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
                if (devices != null) {
                    for (int i = 0; i < devices.size(); i++) {
                        BluetoothDevice device = devices.get(i);
                        if (device.getName() != null && device.getName().contains("")) {
                            Logg.e(TAG, "getNameHeadsetProfileListener_-->" + device.getName() + "  : " + device.getAddress());
                            DeviceManager.addDiscoverySystemDevice(device);
                            return;
                        }
                    }
                }
            }
        }

        public void onServiceDisconnected(int profile) {

        }
    };
    /**
     * Time of the last back press on the elapsedRealtime clock; zero means none yet.
     */
    private long lastExitBackTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * On the elapsedRealtime clock, so wall-clock changes do not affect it. Example: a press at
     * 10000 ms is stored; a second at 11500 ms gives 12000 > 11500, so music is stopped and the
     * process exits. A press at 12500 ms would instead restart the window and show the toast.
     */
    private void exit() {
        long now = SystemClock.elapsedRealtime();
        if ((lastExitBackTime + 2000L) > now) {
            startService(new Intent(MusicService.ACTION_STOP).setPackage("com.renrelio.lenco"));
            finish();
            System.exit(0);
        } else {
            lastExitBackTime = now;
            Toast.makeText(getApplicationContext(), getString(R.string.ZeroActivity_press_again), Toast.LENGTH_SHORT).show();
        }
    }
}

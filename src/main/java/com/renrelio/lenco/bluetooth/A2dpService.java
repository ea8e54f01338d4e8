/*
 * Wraps the platform A2DP profile proxy in a lazily created singleton. Its constructor requests
 * the proxy asynchronously, and profileListener stores the proxy on connect and clears it on
 * disconnect. Until the proxy arrives, isA2dpPlaying returns false and the connect and disconnect
 * methods do nothing. Connect and disconnect reach the proxy's methods through reflection and only
 * log failures, so callers get no result. getA2dpState asks the adapter directly and does not
 * depend on the proxy.
 */
package com.renrelio.lenco.bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import com.renrelio.lenco.LencoApplication;
import com.renrelio.lenco.util.Logg;

import java.lang.reflect.Method;

public class A2dpService {
    public static final String TAG = A2dpService.class.getSimpleName();
    /**
     * Created on the first getInstance call, which is also when the proxy request is made.
     */
    private static A2dpService INSTANCE;

    private BluetoothAdapter mBluetoothAdapter;

    private A2dpService() {
        // getDefaultAdapter returns null on hardware without Bluetooth. In that case no proxy is
        // ever requested and getA2dpState reports -1.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null)
            mBluetoothAdapter.getProfileProxy(LencoApplication.getInstance(), new profileListener(), BluetoothProfile.A2DP);
    }

    /**
     * Written only by profileListener; it stays null until the asynchronous proxy request
     * completes.
     */
    private BluetoothProfile a2dpProfile = null;

    public static A2dpService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new A2dpService();
        }
        return INSTANCE;
    }

    public boolean isA2dpPlaying(BluetoothDevice device) {
        if (a2dpProfile != null) {
            // The cast holds because the proxy was requested for the A2DP profile.
            BluetoothA2dp a2dp = (BluetoothA2dp) a2dpProfile;
            return a2dp.isA2dpPlaying(device);
        }
        return false;
    }

    public synchronized void a2dpConnect(BluetoothDevice device) {
        if (a2dpProfile != null) {
            // Acts only on a fully disconnected device, and returns early if audio is already
            // streaming to it.
            if (a2dpProfile.getConnectionState(device) == BluetoothProfile.STATE_DISCONNECTED) {
                BluetoothA2dp a2dp = (BluetoothA2dp) a2dpProfile;
                boolean isPlaying = isA2dpPlaying(device);
                if (isPlaying)
                    return;
                Class<? extends BluetoothA2dp> a2dpClass = a2dp.getClass();
                try {
                    Logg.e(TAG, "use reflect to connect a2dp-------------连接A2dp------------");
                    // connect(BluetoothDevice) is looked up at run time. Any lookup or invocation
                    // exception is caught and logged rather than propagated.
                    Method method = a2dpClass.getMethod("connect", BluetoothDevice.class);
                    method.invoke(a2dp, device);
                } catch (final Exception e) {
                    Logg.e(TAG, "error:" + e.toString());
                }
            }
        }
    }

    public synchronized void a2dpDisconnect(BluetoothDevice device) {
        if (a2dpProfile != null) {
            // Acts only when the device's A2DP state is connected; devices in any other state are
            // left alone.
            if (a2dpProfile.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED) {
                BluetoothA2dp a2dp = (BluetoothA2dp) a2dpProfile;
                boolean isPlaying = isA2dpPlaying(device);
                Class<? extends BluetoothA2dp> a2dpClass = a2dp.getClass();
                try {
                    Logg.i(TAG, "use reflect to disconnect a2dp");
                    Method method = a2dpClass.getMethod("disconnect", BluetoothDevice.class);
                    method.invoke(a2dp, device);
                } catch (final Exception e) {
                    Logg.e(TAG, "error:" + e.toString());
                }
            }
        }
    }

    /**
     * Returns -1 when there is no adapter. Otherwise it returns the adapter's overall A2DP
     * connection state, which is not tied to a specific device.
     */
    public int getA2dpState() {
        int a2dpState = -1;
        if (mBluetoothAdapter != null) {
            a2dpState = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
        }
        return a2dpState;
    }

    /**
     * Receives the proxy once the A2DP profile service binds, and clears it if that service goes
     * away.
     */
    public class profileListener implements BluetoothProfile.ServiceListener {

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            Logg.i(TAG, "connect to a2dp server");
            a2dpProfile = proxy;

        }

        @Override
        public void onServiceDisconnected(int profile) {
            Logg.i(TAG, "disconnect to a2dp server");
            a2dpProfile = null;
        }

    }
}

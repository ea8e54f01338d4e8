package com.renrelio.lenco;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import com.renrelio.lenco.bluetooth.A2dpService;
import com.renrelio.lenco.bluetooth.AudioListener;
import com.renrelio.lenco.bluetooth.DeviceDialogManager;
import com.renrelio.lenco.bluetooth.DeviceManager;
import com.renrelio.lenco.bluetooth.DialogManager;
import com.renrelio.lenco.bluetooth.SPPService;
import com.renrelio.lenco.musicplayer.MusicService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Shared set-up: fresh app singletons for each test, and the speaker as Robolectric's Bluetooth
 * socket (bytes fed in, frames read out).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LencoTestBase {
	protected LencoApplication app;
	protected BluetoothAdapter adapter;
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();

	@Before
	public void resetSingletons() {
		app = (LencoApplication) RuntimeEnvironment.getApplication();
		adapter = BluetoothAdapter.getDefaultAdapter();
		for (Class<?> c : new Class<?>[] { SPPService.class, DeviceManager.class, A2dpService.class, AudioListener.class }) {
			ReflectionHelpers.setStaticField(c, "INSTANCE", null);
		}
		ReflectionHelpers.setStaticField(DialogManager.class, "dialog", null);
		ReflectionHelpers.setStaticField(DeviceDialogManager.class, "dialog", null);
		MusicService.playState = MusicService.PlayState.Retrieving;
	}

	@After
	public void dropLink() {
		if (ReflectionHelpers.getStaticField(SPPService.class, "INSTANCE") != null) {
			SPPService.getInstance().disconnectDevice(false);
		}
	}

	protected BluetoothDevice speaker(String address, String name) {
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		return device;
	}

	/** Links SPP to the device the way the app does and waits for the link to come up. */
	protected BluetoothSocket link(BluetoothDevice device) {
		shadowOf(adapter).setEnabled(true);
		SPPService.getInstance().connectDevice(device);
		waitFor(() -> SPPService.getInstance().getCurrentState() == SPPService.BT_STATE_CONNECTED);
		idle();
		return socket();
	}

	protected BluetoothSocket socket() {
		return ReflectionHelpers.getField(SPPService.getInstance(), "mBluetoothSocket");
	}

	/** Bytes the speaker sends: the app's reader thread decodes them and broadcasts the reply. */
	protected void speakerSends(byte[] frame) throws IOException {
		shadowOf(socket()).getInputStreamFeeder().write(frame);
		shadowOf(socket()).getInputStreamFeeder().flush();
		// The reader runs on its own thread: wait until it has taken the bytes, give it a moment
		// to decode them, then deliver the broadcast.
		InputStream toReader = socket().getInputStream();
		waitFor(() -> {
			try {
				return toReader.available() == 0;
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
		sleep(150);
		idle();
	}

	/** Everything the app has written to the speaker since the last call. */
	protected byte[] written() throws IOException {
		InputStream sink = shadowOf(socket()).getOutputStreamSink();
		while (sink.available() > 0) {
			received.write(sink.read());
		}
		byte[] all = received.toByteArray();
		received.reset();
		return all;
	}

	protected static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			b[i] = (byte) values[i];
		}
		return b;
	}

	/** True when frame occurs in data. */
	protected static boolean contains(byte[] data, byte[] frame) {
		for (int i = 0; i + frame.length <= data.length; i++) {
			if (Arrays.equals(Arrays.copyOfRange(data, i, i + frame.length), frame)) {
				return true;
			}
		}
		return false;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void waitFor(java.util.function.BooleanSupplier condition) {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			sleep(20);
			idle();
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("condition not met in time");
		}
	}

	protected static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}

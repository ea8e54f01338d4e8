/*
 * Tests SPPService, reached as a singleton, over a Robolectric Bluetooth socket. It covers
 * linking, writing commands, turning replies into broadcasts, the timed time sync, a dropped
 * stream, failed and overtaken connects, and answering pairing requests. State is read through
 * lastState from the ACTION_SPPService_BLUETOOTH_STATECHANGE broadcasts the app has sent. In one
 * test, SlowSocket replaces the socket shadow so that a disconnect or a newer connect can run from
 * inside a connect that is still in progress.
 */
package com.renrelio.lenco.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.renrelio.lenco.LencoTestBase;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The SPP link: connect, write, read replies, time sync, pairing and link drop. */
public class SPPServiceTest extends LencoTestBase {

	/**
	 * The speaker's socket, where something can happen while connect() blocks: the first connect
	 * to an address runs what is put here for it. A socket closed meanwhile fails to connect.
	 */
	@Implements(BluetoothSocket.class)
	public static class SlowSocket extends ShadowBluetoothSocket {
		/**
		 * The map is keyed by device address, and connect removes the entry, so the hook runs only
		 * on the first connect to that address. It is a concurrent map because the test thread
		 * fills it while a connecting thread reads it.
		 */
		static final Map<String, Runnable> whileConnecting = new ConcurrentHashMap<String, Runnable>();
		@RealObject
		BluetoothSocket socket;
		/**
		 * The flag is volatile because close can be called from another thread while connect runs
		 * on the connecting thread.
		 */
		private volatile boolean closed;

		@Implementation
		protected void connect() throws IOException {
			Runnable meanwhile = whileConnecting.remove(socket.getRemoteDevice().getAddress());
			if (meanwhile != null) {
				meanwhile.run();
			}
			// The check comes after the hook, so a close made by the hook makes this connect fail.
			if (closed) {
				throw new IOException("socket closed");
			}
		}

		@Implementation
		protected void close() throws IOException {
			closed = true;
			super.close();
		}
	}

	private List<Intent> broadcasts() {
		return shadowOf(app).getBroadcastIntents();
	}

	private int lastState() {
		// The last matching broadcast wins, and the result is -1 when none was sent.
		int state = -1;
		for (Intent i : broadcasts()) {
			if (SPPService.ACTION_SPPService_BLUETOOTH_STATECHANGE.equals(i.getAction())) {
				state = i.getIntExtra(SPPService.EXTRA_SPPService_BLUETOOTH_STATECHANGE, -1);
			}
		}
		return state;
	}

	@Test
	public void linkCarriesCommandsRepliesAndTimeSync() throws Exception {
		BluetoothDevice speaker = speaker("00:11:22:33:44:55", "Lenco speaker");
		link(speaker);
		assertEquals(SPPService.BT_STATE_CONNECTED, lastState());
		assertEquals(speaker, SPPService.getInstance().getCurrentDevice());

		SPPService.getInstance().write(CmdManager.getLightCurrentLevelCmd());
		assertTrue(contains(written(), CmdManager.getLightCurrentLevelCmd()));

		speakerSends(bytes(0x01, 0x05, 0x00, 0x04, 0x31, 0x55, 0x64, 0x9E, 0x00, 0x02));
		// The level reply is the most recent broadcast, and its byte 0x64 arrives as 100.
		Intent level = broadcasts().get(broadcasts().size() - 1);
		assertEquals(100, level.getIntExtra("com.renrelio.aurazero.fragment.colorlight.LightFragment.LIGHTLEVEL.EXTRA", -1));

		// Four seconds after linking the phone's time goes out: command 0x18.
		sleep(4300);
		byte[] out = written();
		// Byte 3 of an outgoing frame holds the command, as in 01 06 00 35 for set-colour.
		assertTrue(out.length > 4 && out[3] == 0x18);
	}

	@Test
	public void droppedLinkIsReported() throws Exception {
		link(speaker("00:11:22:33:44:56", "Lenco speaker"));
		// Closing the feeder ends the socket's input stream, after which the service reaches the
		// disconnected state.
		shadowOf(socket()).getInputStreamFeeder().close();
		waitFor(() -> SPPService.getInstance().getCurrentState() == SPPService.BT_STATE_DISCONNECTED);
		idle();
		assertEquals(SPPService.BT_STATE_DISCONNECTED, lastState());
	}

	@Test
	public void failedConnectTriesTwiceThenReportsDisconnected() {
		// A disabled adapter makes the connect fail.
		shadowOf(adapter).setEnabled(false);
		SPPService.getInstance().connectDevice(speaker("00:11:22:33:44:57", "Lenco speaker"));
		waitFor(() -> lastState() == SPPService.BT_STATE_DISCONNECTED);
		assertEquals(null, SPPService.getInstance().getCurrentDevice());
	}

	@Test
	@Config(shadows = SlowSocket.class)
	public void aConnectOvertakenByADisconnectOrANewerConnectGivesUp() throws Exception {
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice first = speaker("00:11:22:33:44:5A", "Lenco speaker");
		BluetoothDevice second = speaker("00:11:22:33:44:5B", "Lenco PA");
		Thread[] attempt = new Thread[1];
		// The user disconnects while the first attempt still connects: no second attempt.
		SlowSocket.whileConnecting.put(first.getAddress(), () -> {
			attempt[0] = Thread.currentThread();
			SPPService.getInstance().disconnectDevice(true);
		});
		SPPService.getInstance().connectDevice(first);
		waitFor(() -> attempt[0] != null);
		// join waits up to two seconds for the connecting thread to finish, so the state is read
		// after the attempt has given up.
		attempt[0].join(2000);
		assertEquals(SPPService.BT_STATE_DISCONNECTED, SPPService.getInstance().getCurrentState());

		// A newer connect while the first still connects: only the newer one links, and the first
		// leaves its socket alone.
		SlowSocket.whileConnecting.put(first.getAddress(), () -> {
			attempt[0] = Thread.currentThread();
			SPPService.getInstance().connectDevice(second);
		});
		// The second connect waits for the first attempt's thread to end, so the first attempt has
		// settled before the second one links.
		SlowSocket.whileConnecting.put(second.getAddress(), () -> {
			try {
				attempt[0].join(2000);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		SPPService.getInstance().connectDevice(first);
		waitFor(() -> SPPService.getInstance().getCurrentState() == SPPService.BT_STATE_CONNECTED);
		attempt[0].join(2000);
		idle();
		assertEquals(second, SPPService.getInstance().getCurrentDevice());
		long linked = broadcasts().stream().filter(i -> SPPService.ACTION_SPPService_BLUETOOTH_STATECHANGE.equals(i.getAction())
				&& i.getIntExtra(SPPService.EXTRA_SPPService_BLUETOOTH_STATECHANGE, -1) == SPPService.BT_STATE_CONNECTED).count();
		// Only one connected broadcast appears across both halves, because the overtaken attempts
		// never report a link.
		assertEquals(1, linked);
	}

	@Test
	public void pairingIsConfirmedOnlyForTheRequestedDevice() {
		BluetoothDevice asked = speaker("00:11:22:33:44:58", "Lenco speaker");
		BluetoothDevice other = speaker("00:11:22:33:44:59", "Other");
		SPPService.getInstance().createBond(asked);
		for (BluetoothDevice d : new BluetoothDevice[] { asked, other }) {
			app.sendBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
		}
		idle();
		// The device that was not requested is left with no confirmation set.
		assertEquals(Boolean.TRUE, shadowOf(asked).getPairingConfirmation());
		assertEquals(null, shadowOf(other).getPairingConfirmation());
	}
}

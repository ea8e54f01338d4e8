package com.renrelio.lenco.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.renrelio.lenco.LencoTestBase;

import org.junit.Test;

import java.util.List;

/** The SPP link: connect, write, read replies, time sync, pairing and link drop. */
public class SPPServiceTest extends LencoTestBase {

	private List<Intent> broadcasts() {
		return shadowOf(app).getBroadcastIntents();
	}

	private int lastState() {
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
		Intent level = broadcasts().get(broadcasts().size() - 1);
		assertEquals(100, level.getIntExtra("com.renrelio.aurazero.fragment.colorlight.LightFragment.LIGHTLEVEL.EXTRA", -1));

		// Four seconds after linking the phone's time goes out: command 0x18.
		sleep(4300);
		byte[] out = written();
		assertTrue(out.length > 4 && out[3] == 0x18);
	}

	@Test
	public void droppedLinkIsReported() throws Exception {
		link(speaker("00:11:22:33:44:56", "Lenco speaker"));
		shadowOf(socket()).getInputStreamFeeder().close();
		waitFor(() -> SPPService.getInstance().getCurrentState() == SPPService.BT_STATE_DISCONNECTED);
		idle();
		assertEquals(SPPService.BT_STATE_DISCONNECTED, lastState());
	}

	@Test
	public void failedConnectTriesTwiceThenReportsDisconnected() {
		shadowOf(adapter).setEnabled(false);
		SPPService.getInstance().connectDevice(speaker("00:11:22:33:44:57", "Lenco speaker"));
		waitFor(() -> lastState() == SPPService.BT_STATE_DISCONNECTED);
		assertEquals(null, SPPService.getInstance().getCurrentDevice());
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
		assertEquals(Boolean.TRUE, shadowOf(asked).getPairingConfirmation());
		assertEquals(null, shadowOf(other).getPairingConfirmation());
	}
}

/*
 * Drives the device screen under Robolectric against a shadowed Bluetooth adapter. Speakers are
 * built with audioDevice, which gives a shadowed device a BluetoothClass. They are fed in either
 * through an A2DP profile proxy or as ACTION_FOUND broadcasts. Each test then waits for SPPService
 * to report a link and idles the main looper before reading the views. SPPService and the two
 * dialog managers are reached statically, so every screen a test opens shares their state, and the
 * last test relies on that.
 */
package com.renrelio.lenco.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrelio.lenco.LencoTestBase;
import com.renrelio.lenco.R;
import com.renrelio.lenco.bluetooth.DeviceDialogManager;
import com.renrelio.lenco.bluetooth.DialogManager;
import com.renrelio.lenco.bluetooth.SPPService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

/** The device screen: scan results, linking on a tap, the linked speaker, disconnecting. */
public class ConnectActivityTest extends LencoTestBase {

	/** A speaker as discovery reports it: named, with an audio device class. */
	public static BluetoothDevice audioDevice(BluetoothDevice device, int deviceClass) {
		// The BluetoothClass is read back from a parcel: the int is written, then the position is
		// rewound to 0 so that createFromParcel reads that same int, and the result is set on the
		// device's shadow.
		Parcel p = Parcel.obtain();
		p.writeInt(deviceClass);
		p.setDataPosition(0);
		shadowOf(device).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(p));
		return device;
	}

	private static String text(ConnectActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void speakerLinkedOnA2dpIsLinkedOnOpening() {
		BluetoothDevice speaker = audioDevice(speaker("00:11:22:33:44:60", "Lenco PA"), 0x240414);
		BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
		// A device whose name is not known yet is passed over.
		shadowOf(a2dp).addDevice(adapter.getRemoteDevice("00:11:22:33:44:64"), BluetoothProfile.STATE_CONNECTED);
		shadowOf(a2dp).addDevice(speaker, BluetoothProfile.STATE_CONNECTED);
		shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
		shadowOf(adapter).setEnabled(true);

		ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class).setup().get();
		// Linking happens off the main thread, so the test waits for the state and then idles so
		// that the screen's update of the current-device views can run.
		waitFor(() -> SPPService.getInstance().getCurrentState() == SPPService.BT_STATE_CONNECTED);
		idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.current).getVisibility());
		assertEquals("Lenco PA", text(activity, R.id.current_device));
	}

	@Test
	public void foundSpeakerIsListedLinkedOnTapAndDisconnected() {
		shadowOf(adapter).setEnabled(true);
		ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class).setup().get();
		activity.findViewById(R.id.refresh).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());

		BluetoothDevice speaker = audioDevice(speaker("00:11:22:33:44:61", "Lenco PA"), 0x240414);
		// The second device has an address, a name and a different class; the count of 1 below
		// shows that it is left out of the found list.
		BluetoothDevice phone = audioDevice(speaker("00:11:22:33:44:62", "A phone"), 0x5a020c);
		for (BluetoothDevice d : new BluetoothDevice[] { speaker, phone }) {
			app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
		}
		idle();
		ListView list = (ListView) activity.findViewById(R.id.device_list);
		assertEquals(1, list.getAdapter().getCount());
		// populateItems lays out the rows so that getChildAt(0) returns a view.
		shadowOf(list).populateItems();
		assertEquals("Lenco PA", ((TextView) list.getChildAt(0).findViewById(R.id.device)).getText().toString());
		assertEquals("Unconnected", ((TextView) list.getChildAt(0).findViewById(R.id.device_state)).getText().toString());

		shadowOf(list).performItemClick(0);
		waitFor(() -> SPPService.getInstance().getCurrentState() == SPPService.BT_STATE_CONNECTED);
		idle();
		assertEquals("Lenco PA", text(activity, R.id.current_device));
		assertEquals("Connected", text(activity, R.id.current_device_state));
		// Once linked, the speaker leaves the found list, which is now empty; disconnecting puts
		// it back, as the count of 1 further down shows.
		assertEquals(0, ((ListView) activity.findViewById(R.id.device_list)).getAdapter().getCount());

		// A tap within two seconds of linking is ignored; a later one drops the link.
		activity.findViewById(R.id.disconnect_bt).performClick();
		assertEquals(SPPService.BT_STATE_CONNECTED, SPPService.getInstance().getCurrentState());
		// The 2100 ms sleep is just past the two-second window in which a disconnect tap is
		// ignored.
		sleep(2100);
		activity.findViewById(R.id.disconnect_bt).performClick();
		idle();
		assertEquals(SPPService.BT_STATE_DISCONNECTED, SPPService.getInstance().getCurrentState());
		assertEquals(View.GONE, activity.findViewById(R.id.current).getVisibility());
		assertEquals(1, ((ListView) activity.findViewById(R.id.device_list)).getAdapter().getCount());
		// Dropping the link also starts the music service with a pause action.
		assertEquals("lenco.musicplayer.action.PAUSE", shadowOf(app).getNextStartedService().getAction());
	}

	@Test
	public void speakerLinkedOnA2dpIsListedWhenDiscoveryEndsEmpty() {
		shadowOf(adapter).setEnabled(true);
		ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class).setup().get();
		BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
		// Listed before the speaker, and without a name yet: passed over.
		shadowOf(a2dp).addDevice(adapter.getRemoteDevice("00:11:22:33:44:64"), BluetoothProfile.STATE_CONNECTED);
		shadowOf(a2dp).addDevice(audioDevice(speaker("00:11:22:33:44:63", "Kitchen Tower"), 0x200414),
				BluetoothProfile.STATE_CONNECTED);
		shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);

		activity.findViewById(R.id.refresh).performClick();
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		// Discovery starts and ends with nothing found, which closes the search dialog and fills
		// the list from the A2DP proxy.
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ListView list = (ListView) activity.findViewById(R.id.device_list);
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).populateItems();
		View row = list.getChildAt(0);
		// Name and state are joined into one string so that a single assertion covers both.
		assertEquals("Kitchen Tower | Unconnected", ((TextView) row.findViewById(R.id.device)).getText() + " | "
				+ ((TextView) row.findViewById(R.id.device_state)).getText());
	}

	@Test
	public void aDialogShownByAnotherScreenClosesTheLastOne() {
		shadowOf(adapter).setEnabled(true);
		ConnectActivity first = Robolectric.buildActivity(ConnectActivity.class).setup().get();
		first.findViewById(R.id.refresh).performClick();
		// The first screen's searching dialog is held here so its state can be read after the
		// second screen opens.
		Dialog searching = DeviceDialogManager.getDialog();
		Dialog connecting = DialogManager.showConnectingDialog(first, false);
		ConnectActivity second = Robolectric.buildActivity(ConnectActivity.class).setup().get();
		second.findViewById(R.id.refresh).performClick();
		// After the second screen's search and connecting dialogs appear, neither of the first
		// screen's dialogs stays open, while the dialog DeviceDialogManager now returns is
		// showing.
		DialogManager.showConnectingDialog(second, false);
		assertFalse(searching.isShowing());
		assertFalse(connecting.isShowing());
		assertTrue(DeviceDialogManager.getDialog().isShowing());
	}
}

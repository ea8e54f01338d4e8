/*
 * Checks the timer screen against alarm frames fed in as if from a linked speaker. Before each
 * test, open links a speaker and builds the screen. speakerSendsAlarms wraps 18 data bytes, read
 * as six triples of hour, minute and flag, in a 27-byte reply. From a 0x33 reply the screen shows
 * the times and switches; it sends an edited copy of the 18 bytes when a time or switch changes,
 * and a fired 0x34 reply can start music.
 */
package com.renrelio.lenco.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renrelio.lenco.LencoTestBase;
import com.renrelio.lenco.R;
import com.renrelio.lenco.bluetooth.CmdManager;
import com.renrelio.lenco.musicplayer.MusicService;
import com.renrelio.lenco.widget.UISwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;

/** The timer: alarm data read from the speaker, shown, edited and sent back. */
public class TimeActivityTest extends LencoTestBase {
	private TimeActivity activity;

	@Before
	public void open() {
		link(speaker("00:11:22:33:44:A0", "Lenco PA"));
		activity = Robolectric.buildActivity(TimeActivity.class).setup().get();
	}

	/** A reply of the given command (0x33 or 0x34) carrying the 18 alarm bytes. */
	private void speakerSendsAlarms(int command, int... data) throws Exception {
		// Byte 0 is 0x01 and byte 26 is 0x02; byte 4 holds the command, byte 5 is 0x55, and the
		// data fills bytes 6 to 23, so data[i] lands at index 6 + i.
		byte[] frame = new byte[27];
		frame[0] = 0x01;
		frame[1] = 0x17;
		frame[3] = 0x04;
		frame[4] = (byte) command;
		frame[5] = 0x55;
		for (int i = 0; i < 18; i++) {
			frame[6 + i] = (byte) data[i];
		}
		frame[26] = 0x02;
		speakerSends(frame);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private UISwitchButton switchOf(int id) {
		return (UISwitchButton) activity.findViewById(id);
	}

	@Test
	public void alarmsAreReadShownEditedAndSent() throws Exception {
		assertTrue(contains(written(), CmdManager.getAlarmInfoCmd()));
		// The triples are alarm 1, alarm 2, light on, light off, music on and music off. A third
		// byte of 0xFF goes with a checked switch: alarm 1's 0xFF shows checked, while alarm 2's 0
		// shows unchecked.
		int[] alarms = { 7, 30, 0xFF, 8, 5, 0, 19, 0, 0xFF, 23, 15, 0xFF, 6, 45, 0xFF, 7, 0, 0 };
		speakerSendsAlarms(0x33, alarms);
		assertEquals("07:30", text(R.id.alarm1_time));
		assertEquals("08:05", text(R.id.alarm2_time));
		assertEquals("19:00", text(R.id.light_on_time));
		assertEquals("23:15", text(R.id.light_off_time));
		assertEquals("06:45", text(R.id.music_on_time));
		assertEquals("07:00", text(R.id.music_off_time));
		assertTrue(switchOf(R.id.alarm1_switch).isChecked());
		assertFalse(switchOf(R.id.alarm2_switch).isChecked());
		assertTrue(switchOf(R.id.switch_light).isChecked());
		assertTrue(switchOf(R.id.switch_music).isChecked());
		// Showing the device's data sends nothing back.
		assertEquals(0, written().length);

		activity.findViewById(R.id.light_off).performClick();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		TimePicker picker = (TimePicker) pop.getContentView().findViewById(R.id.time_picker);
		picker.setCurrentHour(22);
		picker.setCurrentMinute(10);
		pop.getContentView().findViewById(R.id.pop_yes).performClick();
		assertEquals("22:10", text(R.id.light_off_time));
		byte[] edited = bytes(alarms);
		// Light off is the fourth triple, so its hour and minute sit at indexes 9 and 10.
		edited[9] = 22;
		edited[10] = 10;
		assertTrue(contains(written(), CmdManager.getSetTimeModeCmd(edited)));

		switchOf(R.id.alarm2_switch).performClick();
		// Alarm 2's flag is at index 5. Turning its switch on sets it to 0xFF, which is -1 as a
		// byte, and the whole 18 bytes go out again.
		edited[5] = -1;
		assertTrue(contains(written(), CmdManager.getSetTimeModeCmd(edited)));
	}

	@Test
	public void hoursAndMinutesOutOfRangeReadAsZero() throws Exception {
		// Alarm 1 has hour 24 and alarm 2 has minute 60; each out-of-range field shows as 00, so
		// 24:59 reads as 00:59.
		speakerSendsAlarms(0x33, 24, 59, 0, 23, 60, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		assertEquals("00:59", text(R.id.alarm1_time));
		assertEquals("23:00", text(R.id.alarm2_time));
	}

	@Test
	public void musicOnTimeStartsPausedMusic() throws Exception {
		// Near the end of a minute the test waits four seconds, so the hour and minute it reads
		// still match the clock when the replies arrive.
		if (Calendar.getInstance().get(Calendar.SECOND) >= 57) {
			sleep(4000);
		}
		Calendar now = Calendar.getInstance();
		int h = now.get(Calendar.HOUR_OF_DAY);
		int m = now.get(Calendar.MINUTE);
		// Music-on switched on first; then the speaker reports the alarm at that time, fired.
		speakerSendsAlarms(0x33, h, m, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, h, m, 0xFF, (h + 1) % 24, m, 0);
		MusicService.playState = MusicService.PlayState.Playing;
		speakerSendsAlarms(0x34, h, m, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, h, m, 0, (h + 1) % 24, m, 0);
		// With music already playing, the fired alarm starts nothing.
		assertNull(shadowOf(app).getNextStartedService());

		speakerSendsAlarms(0x33, h, m, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, h, m, 0xFF, (h + 1) % 24, m, 0);
		MusicService.playState = MusicService.PlayState.Paused;
		speakerSendsAlarms(0x34, h, m, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, h, m, 0, (h + 1) % 24, m, 0);
		Intent play = shadowOf(app).getNextStartedService();
		assertEquals(MusicService.ACTION_PLAY, play.getAction());
		assertEquals("com.renrelio.lenco", play.getPackage());
	}
}

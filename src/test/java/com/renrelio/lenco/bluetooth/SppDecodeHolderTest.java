/*
 * Checks SppDecodeHolder in both directions. encodeCmd and the CmdManager builders must produce
 * framed, escaped and checksummed bytes, and decodeData must turn reply frames into broadcasts,
 * which decode reads back from the shadowed application. Broadcast intents pile up within a test,
 * so later replies are found at higher indexes.
 */
package com.renrelio.lenco.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renrelio.lenco.LencoTestBase;
import com.renrelio.lenco.util.StringUtils;

import org.junit.Test;

import java.util.List;

/** The SPP frame format: escaping and checksum on the way out, reply parsing on the way in. */
public class SppDecodeHolderTest extends LencoTestBase {

	private List<Intent> decode(byte[] frame) {
		SppDecodeHolder.decodeData(frame, frame.length);
		return shadowOf(app).getBroadcastIntents();
	}

	@Test
	public void encodeAddsLengthChecksumAndEscapesInnerMarkers() {
		// 01 starts the frame and 02 ends it. The length 3 is itself escaped as 03 06, followed by
		// 00, command 09 and checksum 0C, which is 3 + 0 + 9. An escaped byte travels as 03
		// followed by the value plus three, so 01 becomes 03 04 and 03 becomes 03 06. In the
		// colour frame, 0x41 is 6 + 0x35 + 1 + 2 + 3.
		assertArrayEquals(bytes(0x01, 0x03, 0x06, 0x00, 0x09, 0x0C, 0x00, 0x02),
				SppDecodeHolder.encodeCmd(SppProc.CMD_TYPE.SPP_GET_VOL, null));
		// Length 6, command 0x35, data 01 02 03, checksum 0x41: each of 01, 02, 03 travels escaped.
		assertArrayEquals(bytes(0x01, 0x06, 0x00, 0x35, 0x03, 0x04, 0x03, 0x05, 0x03, 0x06, 0x41, 0x00, 0x02),
				CmdManager.getSetColorCmd(bytes(1, 2, 3)));
		assertEquals("01 06 00 35", StringUtils.getHex(bytes(1, 6, 0, 0x35)));
	}

	@Test
	public void levelReplyIsUnescapedAndBroadcast() {
		// Level 2 arrives escaped as 03 05.
		List<Intent> sent = decode(bytes(0x01, 0x05, 0x00, 0x04, 0x31, 0x55, 0x03, 0x05, 0x8F, 0x00, 0x02));
		assertEquals(1, sent.size());
		assertEquals("com.renrelio.aurazero.fragment.colorlight.LightFragment.LIGHTLEVEL", sent.get(0).getAction());
		assertEquals(2, sent.get(0).getIntExtra("com.renrelio.aurazero.fragment.colorlight.LightFragment.LIGHTLEVEL.EXTRA", -1));
	}

	@Test
	public void colourModeAndAlarmRepliesAreBroadcast() {
		// Colour reply 0x51 with data FF 80 10 is broadcast as the unsigned ints 255, 128 and 16;
		// mode reply 0x52 carries 4.
		decode(bytes(0x01, 0x07, 0x00, 0x04, 0x51, 0x55, 0xFF, 0x80, 0x10, 0, 0, 0x02));
		decode(bytes(0x01, 0x05, 0x00, 0x04, 0x52, 0x55, 0x04, 0, 0, 0x02));
		byte[] alarm = new byte[27];
		// Data byte 0 sits at frame index 6, and data byte 17 at index 23.
		alarm[0] = 1; alarm[3] = 4; alarm[4] = 0x33; alarm[5] = 0x55; alarm[6] = 7; alarm[23] = 9; alarm[26] = 2;
		List<Intent> sent = decode(alarm);
		assertArrayEquals(new int[] { 255, 128, 16 }, sent.get(0).getIntArrayExtra("extra.com.renrelio.aurazero.activity.ColorActivity.LIGHTCOLOR"));
		assertEquals(4, sent.get(1).getIntExtra("extra.com.renrelio.aurazero.activity.ColorActivity.LIGHTMODE", -1));
		byte[] data = sent.get(2).getByteArrayExtra("com.renrelio.lenco.activity.TimeActivity.DATACOME.EXTRA");
		assertEquals(18, data.length);
		assertEquals(7, data[0]);
		assertEquals(9, data[17]);
		alarm[4] = 0x34;
		// Command 0x34 gives the DATACOME action instead; it is the fourth broadcast of this test,
		// at index 3.
		assertEquals("com.renrelio.lenco.activity.TimeActivity.receiver.DATACOME", decode(alarm).get(3).getAction());
	}

	@Test
	public void refusedShortAndUnframedRepliesAreDropped() {
		// A byte 5 of 0xAA instead of 0x55 marks a refused reply.
		assertTrue(decode(bytes(0x01, 0x05, 0x00, 0x04, 0x31, 0xAA, 0x64, 0, 0, 0x02)).isEmpty());
		assertTrue(decode(bytes(0x01, 0x04, 0x31, 0x02, 0x00)).isEmpty());
		assertTrue(decode(bytes(0x05, 0x00, 0x04, 0x31, 0x55, 0x64, 0, 0, 0x02)).isEmpty());
		// An alarm reply without its 18 data bytes is not broadcast.
		assertTrue(decode(bytes(0x01, 0x05, 0x00, 0x04, 0x33, 0x55, 0x07, 0, 0, 0x02)).isEmpty());
	}
}

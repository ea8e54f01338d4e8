/*
 * Each test links SPP to a speaker and then builds ColorActivity through resume. Frames the screen
 * writes are read back from the socket with written() and matched with contains. Replies are fed
 * in with speakerSends, which waits for the reader thread and delivers the broadcast. The tests
 * cover the queries sent on resume, the preset, mode and white/colour controls, and the wheel's
 * centre switch and brightness ring. They also cover how device replies change the mode text, the
 * wheel and the stored last colour.
 */
package com.renrelio.lenco.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.renrelio.lenco.LencoTestBase;
import com.renrelio.lenco.R;
import com.renrelio.lenco.bluetooth.CmdManager;
import com.renrelio.lenco.widget.CircleView;
import com.renrelio.lenco.widget.MyRadioButton;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The light screen: presets, modes, white/colour, the wheel's switch and ring, device replies. */
public class ColorActivityTest extends LencoTestBase {
	private ColorActivity activity;

	@Before
	public void open() throws Exception {
		// The link must be up before the activity is built, so that the queries sent on resume
		// reach the socket and appear in the first written().
		link(speaker("00:11:22:33:44:70", "Lenco PA"));
		activity = Robolectric.buildActivity(ColorActivity.class).setup().get();
	}

	/**
	 * Down time and event time are equal, x and y are in view coordinates, and there is no meta
	 * state; dispatchTouchEvent runs the view's own touch handling.
	 */
	static void touch(android.view.View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private String modeText() {
		return ((TextView) activity.findViewById(R.id.lightModeText)).getText().toString();
	}

	@Test
	public void controlsSendTheirFrames() throws Exception {
		// The first drain holds the mode, colour and level queries that ColorActivity sends when
		// it resumes.
		byte[] resume = written();
		assertTrue(contains(resume, CmdManager.getLightMode()));
		assertTrue(contains(resume, CmdManager.getLightColor()));
		assertTrue(contains(resume, CmdManager.getLightCurrentLevelCmd()));

		activity.findViewById(R.id.color1).performClick();
		assertTrue(contains(written(), CmdManager.getSetColorCmd(bytes(0xEE, 0x82, 0xEE))));

		assertTrue(activity.findViewById(R.id.pulse) instanceof MyRadioButton);
		activity.findViewById(R.id.pulse).performClick();
		assertTrue(contains(written(), CmdManager.getSetColorModeCmd(bytes(3))));

		// The change button toggles: the first press sends mode 6 and shows White light, and the
		// second sends mode 3 and shows Colour light.
		activity.findViewById(R.id.lightChangeButton).performClick();
		assertTrue(contains(written(), CmdManager.getSetColorModeCmd(bytes(6))));
		assertEquals("White light", modeText());
		activity.findViewById(R.id.lightChangeButton).performClick();
		assertTrue(contains(written(), CmdManager.getSetColorModeCmd(bytes(3))));
		assertEquals("Colour light", modeText());

		// The switch in the wheel's centre turns the light off: level 0.
		CircleView wheel = (CircleView) activity.findViewById(R.id.circleView);
		// c is used for both coordinates, so the test takes the wheel to be square. A down and an
		// up at the same point with no move count as a tap.
		float c = wheel.getWidth() / 2f;
		touch(wheel, MotionEvent.ACTION_DOWN, c, c);
		touch(wheel, MotionEvent.ACTION_UP, c, c);
		assertTrue(contains(written(), CmdManager.getSetShapeCmd(bytes(0))));
		assertEquals(CircleView.ButtonState.isOff, wheel.getOnOffBtState());

		activity.findViewById(R.id.colorPlayButton).performClick();
		// The shadow only records the play button's intent; it does not launch the activity.
		assertEquals(ColorPlayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void draggingTheBrightnessRingSendsALevel() throws Exception {
		// Drops the resume queries so that only the drag's frames remain.
		written();
		CircleView wheel = (CircleView) activity.findViewById(R.id.circleView);
		// The ring runs at 5.5/12 of the radius; a quarter turn clockwise from 3 o'clock to 6 o'clock.
		float c = wheel.getWidth() / 2f;
		// For a 480-pixel wheel, c is 240 and r is 110, so the down is at 350,240 and the move
		// goes to 240,350.
		float r = c * 5.5f / 12;
		touch(wheel, MotionEvent.ACTION_DOWN, c + r, c);
		touch(wheel, MotionEvent.ACTION_MOVE, c, c + r);
		touch(wheel, MotionEvent.ACTION_UP, c, c + r);
		// Half a unit of slack allows for float rounding of the touch position. The wheel's
		// progress and the level in the frame are checked separately.
		assertEquals(180f, wheel.getProgress(), 0.5f);
		assertTrue(contains(written(), CmdManager.getSetShapeCmd(bytes(105))));
	}

	@Test
	public void deviceRepliesUpdateTheScreen() throws Exception {
		CircleView wheel = (CircleView) activity.findViewById(R.id.circleView);
		// speakerSends returns only after the reader thread has taken the bytes and the broadcast
		// has been delivered, so the screen has been updated by the time the assertion runs.
		speakerSends(bytes(0x01, 0x05, 0x00, 0x04, 0x31, 0x55, 0x00, 0x3A, 0x00, 0x02));
		assertEquals(CircleView.ButtonState.isOff, wheel.getOnOffBtState());

		speakerSends(bytes(0x01, 0x05, 0x00, 0x04, 0x52, 0x55, 0x04, 0, 0, 0x02));
		assertEquals("Colour light", modeText());
		// After this reply the screen must show Colour light with the camera button not shown.
		assertFalse(activity.findViewById(R.id.camera_picker).isShown());
		speakerSends(bytes(0x01, 0x07, 0x00, 0x04, 0x51, 0x55, 0x10, 0x20, 0x30, 0, 0, 0x02));
		// The three colour bytes of this reply become the stored last colour.
		assertEquals(Color.rgb(0x10, 0x20, 0x30), app.getLastColor());

		// In white light the colour the device reports is not kept, so colour mode can bring back
		// the last one.
		speakerSends(bytes(0x01, 0x05, 0x00, 0x04, 0x52, 0x55, 0x06, 0, 0, 0x02));
		assertEquals("White light", modeText());
		// This grey would replace the last colour if it were kept, and the assertion expects the
		// earlier 0x10, 0x20, 0x30 to remain.
		speakerSends(bytes(0x01, 0x07, 0x00, 0x04, 0x51, 0x55, 0x7F, 0x7F, 0x7F, 0, 0, 0x02));
		assertEquals(Color.rgb(0x10, 0x20, 0x30), app.getLastColor());
	}
}

package com.renrelio.lenco.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.renrelio.lenco.LencoTestBase;
import com.renrelio.lenco.bluetooth.CmdManager;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The dials no screen uses: SeekCircleView and ColorPickerView send what they are set to. */
public class WidgetsTest extends LencoTestBase {

	@Before
	public void linked() {
		link(speaker("00:11:22:33:44:C0", "Lenco PA"));
	}

	/** One measure, as a layout pass may give. */
	private static void place(View view, int size) {
		int spec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
		view.measure(spec, spec);
		view.layout(0, 0, size, size);
		view.draw(new Canvas(Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)));
	}

	private static void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void seekCircleSendsTheLevelItIsDraggedToAndItsSwitchTogglesIt() throws Exception {
		SeekCircleView dial = new SeekCircleView(app, null);
		place(dial, 300);
		written();
		// From 9 o'clock, the start, a quarter turn clockwise to 12: a quarter of 210.
		touch(dial, MotionEvent.ACTION_DOWN, 10, 150);
		touch(dial, MotionEvent.ACTION_MOVE, 150, 10);
		touch(dial, MotionEvent.ACTION_UP, 150, 10);
		assertTrue(contains(written(), CmdManager.getSetShapeCmd(bytes(52))));

		touch(dial, MotionEvent.ACTION_DOWN, 150, 150);
		touch(dial, MotionEvent.ACTION_UP, 150, 150);
		assertTrue(contains(written(), CmdManager.getSetShapeCmd(bytes(0))));
		touch(dial, MotionEvent.ACTION_DOWN, 150, 150);
		touch(dial, MotionEvent.ACTION_UP, 150, 150);
		assertTrue(contains(written(), CmdManager.getSetShapeCmd(bytes(52))));
	}

	@Test
	public void seekCircleKeepsALevelSetBeforeItsFirstDraw() throws Exception {
		SeekCircleView dial = new SeekCircleView(app, null);
		dial.setCurrentAngle(105);
		place(dial, 300);
		written();
		// The light is half on, so the switch turns it off.
		touch(dial, MotionEvent.ACTION_DOWN, 150, 150);
		touch(dial, MotionEvent.ACTION_UP, 150, 150);
		assertTrue(contains(written(), CmdManager.getSetShapeCmd(bytes(0))));
	}

	@Test
	public void circleViewTakesATapOnItsSwitch() {
		CircleView wheel = new CircleView(app, null);
		List<CircleView.ButtonState> switched = new ArrayList<CircleView.ButtonState>();
		wheel.setOnSwitchOnOffListener(switched::add);
		place(wheel, 600);
		touch(wheel, MotionEvent.ACTION_DOWN, 300, 300);
		touch(wheel, MotionEvent.ACTION_UP, 300, 300);
		assertEquals(CircleView.ButtonState.isOff, switched.get(0));
	}

	@Test
	public void colorPickerSendsTheHueItIsDraggedToAndItsSwitch() throws Exception {
		ColorPickerView picker = new ColorPickerView(app, null);
		List<Boolean> switched = new ArrayList<Boolean>();
		picker.switchOnOffListener = switched::add;
		place(picker, 500);
		written();
		// 6 o'clock on the ring is half-way from magenta to blue.
		touch(picker, MotionEvent.ACTION_DOWN, 450, 250);
		touch(picker, MotionEvent.ACTION_MOVE, 250, 450);
		touch(picker, MotionEvent.ACTION_UP, 250, 450);
		assertTrue(contains(written(), CmdManager.getSetColorCmd(bytes(0x80, 0x00, 0xFF))));
		// The marker sits on the ring where the finger is: 201 px below the centre.
		assertEquals(451f, picker.nowPosition[1], 1f);

		touch(picker, MotionEvent.ACTION_DOWN, 250, 250);
		touch(picker, MotionEvent.ACTION_UP, 250, 250);
		assertTrue(contains(written(), CmdManager.getOnAndOffCmd(bytes(0))));
		assertEquals(Boolean.FALSE, switched.get(0));
	}
}

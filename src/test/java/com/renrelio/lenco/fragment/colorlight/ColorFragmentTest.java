/*
 * Hosts ColorFragment in a plain FragmentActivity with a linked speaker and a shadowed
 * accelerometer. It then checks the frames each control writes: the starting colour mode, a mode
 * button, a colour preset, shakes, and a drag on the circular seek bar. Removing the fragment must
 * leave no sensor listeners registered.
 */
package com.renrelio.lenco.fragment.colorlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.renrelio.lenco.LencoTestBase;
import com.renrelio.lenco.R;
import com.renrelio.lenco.bluetooth.CmdManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The older colour panel, hosted by a FragmentActivity: modes, presets, shake and level ring. */
public class ColorFragmentTest extends LencoTestBase {

	private static void touch(View view, int action, float x, float y) {
		// Down time and event time are both 0, with no meta state.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void controlsShakeAndRingSendTheirFrames() throws Exception {
		link(speaker("00:11:22:33:44:B0", "Lenco PA"));
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer is added before the fragment is created, so the fragment has one to
		// listen to.
		shadowOf(sensors).addSensor(accelerometer);

		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ColorFragment fragment = new ColorFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		idle();
		View panel = fragment.getView();
		// Opening the panel sends colour mode 1.
		assertTrue(contains(written(), CmdManager.getSetColorModeCmd(bytes(1))));

		panel.findViewById(R.id.flashing).performClick();
		assertTrue(contains(written(), CmdManager.getSetColorModeCmd(bytes(2))));
		panel.findViewById(R.id.color2).performClick();
		assertTrue(contains(written(), CmdManager.getSetColorCmd(bytes(0x41, 0x69, 0xE1))));

		// Two shakes, with the phone at rest between them, step the level 0 then 0x3f.
		for (float[] reading : new float[][] { { 30, 0, 0 }, { 0, 0, 9.8f }, { 0, 30, 0 } }) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, reading).build());
		}
		byte[] shaken = written();
		assertTrue(contains(shaken, CmdManager.getSetShapeCmd(bytes(0))));
		assertTrue(contains(shaken, CmdManager.getSetShapeCmd(bytes(0x3f))));

		// A quarter turn round the ring, to 3 o'clock: a quarter of 210.
		View ring = panel.findViewById(R.id.circular_seekbar);
		assertEquals(View.VISIBLE, ring.getVisibility());
		// c serves as the ring's centre on both axes, so (c, 0) is 12 o'clock and (2c, c) is 3
		// o'clock.
		float c = ring.getWidth() / 2f;
		touch(ring, MotionEvent.ACTION_DOWN, c, 0);
		touch(ring, MotionEvent.ACTION_MOVE, 2 * c, c);
		touch(ring, MotionEvent.ACTION_UP, 2 * c, c);
		// 210 / 4 is 52.5, which is written as 52.
		assertTrue(contains(written(), CmdManager.getSetShapeCmd(bytes(52))));

		host.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		// After removal, the fragment no longer has a listener registered with the sensor manager.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}
}

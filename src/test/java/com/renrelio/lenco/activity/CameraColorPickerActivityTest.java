/*
 * Tests the camera picker end to end over a linked SPP socket. The light screen's camera button
 * must open the picker. A built NV21 frame fed through the shadow camera sets the colour. A tap on
 * the swatch must write the set-colour frame and store the last colour, and pausing must release
 * the camera.
 */
package com.renrelio.lenco.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;

import com.renrelio.lenco.LencoTestBase;
import com.renrelio.lenco.R;
import com.renrelio.lenco.bluetooth.CmdManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The camera picker: a preview frame's centre colour is sent to the light on a tap. */
public class CameraColorPickerActivityTest extends LencoTestBase {

	@Test
	public void cameraButtonOpensPickerWhichSendsThePreviewColour() throws Exception {
		link(speaker("00:11:22:33:44:81", "Lenco PA"));
		// The camera feature is declared before the light screen is built.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ColorActivity light = Robolectric.buildActivity(ColorActivity.class).setup().get();
		light.findViewById(R.id.camera_picker).performClick();
		Intent opened = shadowOf(light).getNextStartedActivity();
		assertEquals(CameraColorPickerActivity.class.getName(), opened.getComponent().getClassName());

		// Building the picker with the intent the light screen sent runs it through resume, so
		// mCamera is open and its preview size sets the frame size.
		ActivityController<CameraColorPickerActivity> controller =
				Robolectric.buildActivity(CameraColorPickerActivity.class, opened).setup();
		Camera camera = ReflectionHelpers.getField(controller.get(), "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21, Y 81 everywhere, then V 240 and U 90 pairs: a red of 238, 14, 14.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, 0, size.width * size.height, (byte) 81);
		// Every V,U pair is filled, so the centre's chroma has these values wherever the activity
		// indexes.
		for (int i = size.width * size.height; i < frame.length; i += 2) {
			frame[i] = (byte) 240;
			frame[i + 1] = (byte) 90;
		}
		shadowOf(camera).invokePreviewCallback(frame);
		// This drains what was written earlier, so the next written() holds only the tap's output.
		written();
		controller.get().findViewById(R.id.camera_swatch).performClick();
		// contains searches within the drained bytes, so other frames written in the same drain do
		// not fail the check.
		assertTrue(contains(written(), CmdManager.getSetColorCmd(bytes(238, 14, 14))));
		assertEquals(Color.rgb(238, 14, 14), app.getLastColor());

		// pause runs onPause, which must release the camera.
		controller.pause();
		assertTrue(shadowOf(camera).isReleased());
	}
}

/*
 * Opens the colour play screen with a linked speaker, waits for the first floating circle to get a
 * colour, taps it, and checks that its red, green and blue went out as a set-colour frame. It then
 * taps the back arrow and checks that the hub is the next screen started.
 */
package com.renrelio.lenco.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.ViewGroup;

import com.renrelio.lenco.LencoTestBase;
import com.renrelio.lenco.R;
import com.renrelio.lenco.bluetooth.CmdManager;
import com.renrelio.lenco.widget.CirclePotView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Colour play: floating circles, a tap sends that circle's colour. */
public class ColorPlayActivityTest extends LencoTestBase {

	@Test
	public void tapOnAFloatingCircleSendsItsColour() throws Exception {
		link(speaker("00:11:22:33:44:80", "Lenco PA"));
		ColorPlayActivity activity = Robolectric.buildActivity(ColorPlayActivity.class).setup().get();
		ViewGroup field = (ViewGroup) activity.findViewById(R.id.rel_obj);
		CirclePotView circle = (CirclePotView) field.getChildAt(0);
		// The circle's colour stays 0 until the screen assigns one, so the tap has to wait for it.
		waitFor(() -> circle.getColor() != 0);
		// The result is dropped so that the check after the tap only sees what the tap writes.
		written();

		circle.performClick();
		int c = circle.getColor();
		assertTrue(contains(written(), CmdManager.getSetColorCmd(bytes(Color.red(c), Color.green(c), Color.blue(c)))));

		// The bar added after the circles holds the back arrow, which returns to the hub.
		((ViewGroup) field.getChildAt(field.getChildCount() - 1)).getChildAt(0).performClick();
		assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}

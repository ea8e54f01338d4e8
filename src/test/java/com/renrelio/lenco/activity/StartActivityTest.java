/*
 * Opens the hub and taps each of its four entries in turn, checking that each one starts the
 * screen at the same index in the parallel screens array.
 */
package com.renrelio.lenco.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.renrelio.lenco.LencoTestBase;
import com.renrelio.lenco.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The hub opens the device, light, music and timer screens. */
public class StartActivityTest extends LencoTestBase {

	@Test
	public void eachEntryOpensItsScreen() {
		StartActivity hub = Robolectric.buildActivity(StartActivity.class).setup().get();
		int[] entries = { R.id.start_connect, R.id.start_color, R.id.start_music, R.id.start_time };
		Class<?>[] screens = { ConnectActivity.class, ColorActivity.class, MusicActivity.class, TimeActivity.class };
		for (int i = 0; i < entries.length; i++) {
			hub.findViewById(entries[i]).performClick();
			// getNextStartedActivity takes the intent off the shadow's queue, so each pass sees
			// only the activity its own tap started.
			assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		}
	}
}

/*
 * Checks app-wide behaviour on singletons that LencoTestBase resets before each test. The tests
 * cover the crash handler's chain, A2dpService's state when the adapter reports no Bluetooth
 * support, and the disconnected toast together with TestActivity's text.
 */
package com.renrelio.lenco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.renrelio.lenco.bluetooth.A2dpService;
import com.renrelio.lenco.util.CrashHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** App-wide parts: the crash handler, the disconnected hint, TestActivity. */
public class LencoApplicationTest extends LencoTestBase {

	@Test
	public void crashRestartsTheAppThenHandsTheCrashOn() {
		List<Throwable> handedOn = new ArrayList<Throwable>();
		// A recording handler is installed first as the previous default, so the test can see
		// exactly what CrashHandler hands on; the finally block clears it for later tests.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
		try {
			CrashHandler.getInstance().init(app);
			// The second init must keep the recording handler as the previous one. If it captured
			// CrashHandler itself, handing on would call back into it and recurse.
			CrashHandler.getInstance().init(app);
			RuntimeException crash = new RuntimeException("boom");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

			Intent restart = shadowOf(app).getNextStartedActivity();
			assertEquals(ZeroActivity.class.getName(), restart.getComponent().getClassName());
			// Only the CLEAR_TOP bit is compared, so other flags on the restart intent do not
			// affect the result.
			assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
			assertEquals(1, handedOn.size());
			// Exactly one hand-on, with the same exception object, shows the crash passes through
			// the chain once, after the restart.
			assertSame(crash, handedOn.get(0));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
	}

	@Test
	public void withoutBluetoothTheA2dpStateIsUnknown() {
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		assertEquals(-1, A2dpService.getInstance().getA2dpState());
	}

	@Test
	public void disconnectedHintAndTestScreenShowTheirText() {
		app.ToastShow();
		assertEquals("Bluetooth is disconnected", ShadowToast.getTextOfLatestToast());
		TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		assertEquals("Test", ((TextView) test.findViewById(R.id.test_text)).getText().toString());
	}
}

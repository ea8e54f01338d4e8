/*
 * These Robolectric tests cover app start. The first test resolves the launcher activity from the
 * package's launch intent rather than naming it. It renders the window to a PNG in native graphics
 * mode and checks that clicking the layout root starts StartActivity. The second test checks that
 * one back press on ZeroActivity shows the exit hint without finishing. printTexts walks the view
 * tree depth-first and prints each shown text.
 */
package com.renrelio.lenco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrelio.lenco.activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: opens the app the way the launcher does, prints the texts of its first screen, saves
 * a picture of it as target/launch.png, and taps it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest extends LencoTestBase {

	@Test
	public void launcherShowsFirstScreenAndTapOpensHub() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the manifest's launcher entry, so the test follows whichever
		// activity the manifest marks as the entry point.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		View screen = activity.getWindow().getDecorView();

		System.out.println("Screen: " + launcher.getSimpleName());
		printTexts(screen);
		// The bitmap takes the decor view's laid-out size, and NATIVE graphics mode makes draw
		// produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the directory the tests run in, and FileOutputStream throws if
		// target does not exist.
		File png = new File("target/launch.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + png.getAbsolutePath());

		((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).performClick();
		// The click goes to the first child of the content frame, which is the root of the
		// launcher's layout. The shadow only records the started intent; it does not launch it.
		assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void oneBackPressShowsTheExitHint() {
		ZeroActivity activity = Robolectric.buildActivity(ZeroActivity.class).setup().get();
		// Robolectric's clock starts near zero; a phone's has run since boot.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The key goes straight to onKeyDown. The toast text and the activity still running
		// together show that the first press only warns.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	private static void printTexts(View view) {
		// isShown is false when the view or any of its parents is hidden, so hidden texts are not
		// printed.
		if (view instanceof TextView && view.isShown()) {
			System.out.println("  text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

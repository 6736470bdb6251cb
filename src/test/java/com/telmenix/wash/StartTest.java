/*
 * Runs the launch flow under Robolectric with native graphics, which lets draw() produce real
 * pixels. The splash is given three seconds of main-looper time, must start MainActivity and
 * finish, and the main screen must then show its campaign dialog and its two images. The screen is
 * saved as a PNG under target/, and tapping the dialog's image must start MarketingActivity.
 */
package com.telmenix.wash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.telmenix.wash.activity.MainActivity;
import com.telmenix.wash.activity.MarketingActivity;
import com.telmenix.wash.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

/** The start, as the README runs it: launcher to main screen, with a screenshot of it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestCase {

	@Test
	public void launcherShowsSplashThenMainScreenWithCampaign() throws Exception {
		WelcomeActivity welcome = start(WelcomeActivity.class);
		// Robolectric's main looper is paused, so tasks the splash posted for up to 3 s run only
		// once the looper is advanced.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent main = waitForStarted(MainActivity.class);
		assertTrue(welcome.isFinishing());

		MainActivity activity = start(MainActivity.class, main);
		waitUntil("red-packet dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_main_center).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_main_menu).getVisibility());

		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; if the width or height were zero,
		// createBitmap would throw.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		Dialog hongBao = ShadowDialog.getLatestDialog();
		click(hongBao.findViewById(R.id.iv_get_hongbao));
		waitForStarted(MarketingActivity.class);
	}
}

package com.telmenix.wash;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.telmenix.wash.shpref.SettingsInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import laundry.LaundryServer;

/**
 * Runs the app in Robolectric against a fresh laundry back-end replacement (stubs/laundry), which
 * the JVM's own http.proxyHost/http.proxyPort point the app's http:// requests at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/** The seeded account of stubs/laundry/seed.json. */
	protected static final String PHONE = "13912345678";
	protected static final String USER_ID = "10001";

	protected LaundryServer server;

	@Before
	public void startBackEnd() throws Exception {
		server = LaundryServer.start(0);
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// SettingsInfo keeps the preferences of the first context it saw: each test has its own.
		Field helper = SettingsInfo.class.getDeclaredField("helper");
		helper.setAccessible(true);
		helper.set(null, null);
	}

	@After
	public void stopBackEnd() {
		server.stop();
	}

	protected SettingsInfo settings() {
		return SettingsInfo.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Signs in as the seeded account, as RegisterActivity leaves it. */
	protected void signIn() {
		settings().setUserId(USER_ID);
		settings().setUserPhone(PHONE);
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		return controller.get();
	}

	/** Runs the main looper, and lets the app's background requests finish, until c holds. */
	protected static void waitUntil(String what, BooleanSupplier c) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (c.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void waitForToast(String text) {
		waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The activity the app started last (and forgets it), or null. */
	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static Intent waitForStarted(Class<?> cls) {
		Intent[] found = new Intent[1];
		waitUntil("start of " + cls.getSimpleName(), () -> {
			Intent i;
			while ((i = nextStarted()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** A finger at x down at the first y, moved through the others, up at the last. */
	protected static void stroke(View v, float x, float... ys) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 50, action, x, ys[i], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	protected static void click(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}

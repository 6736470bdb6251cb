/*
 * Tests MainActivity: the signed-in start with the current order's step, the push token and
 * handlers, the analytics session, and the side menu with the user's phone, balance and the screen
 * each item opens. An unregistered user is sent to registration from the items that need an
 * account. fromMenu clears the queue of started intents before each click, so every check reads
 * only what that click started, and the helpers read private fields by reflection.
 */
package com.telmenix.wash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telmenix.wash.activity.AddrManagerActivity;
import com.telmenix.wash.activity.App;
import com.telmenix.wash.activity.MainActivity;
import com.telmenix.wash.activity.MarketingActivity;
import com.telmenix.wash.activity.MyRewardsActivity;
import com.telmenix.wash.activity.RecentOrderDetailActivity;
import com.telmenix.wash.activity.RegisterActivity;
import com.telmenix.wash.activity.SettingActivity;
import com.telmenix.wash.activity.YueActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** The signed-in start with an order under way, the side menu, and push. */
public class MainMenuTest extends AppTestCase {

	@Test
	public void signedInStartShowsOrderStepAndGetsDeviceToken() throws Exception {
		signIn();
		// Taken before setup so that session times written during the resume are not earlier than
		// it.
		long started = System.currentTimeMillis();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		View stepFrame = main.findViewById(R.id.fl_order_step);
		// The step frame appears only after the order loads; the centre image is hidden while it
		// shows.
		waitUntil("order step", () -> stepFrame.getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_main_center).getVisibility());
		// order 20160108101500002 is at step 50 (washing)
		assertEquals(R.drawable.icon_step_new5,
				shadowOf(main.findViewById(R.id.iv_main_order_step).getBackground()).getCreatedFromResId());
		assertEquals("正在清洗", text(main, R.id.tv_main_step));

		// push: the device token comes from the push service; App set both push handlers
		String token = (String) field(main, MainActivity.class, "deviceToken");
		assertFalse(token.isEmpty());
		// The token shown must be the push registrar's registration ID for this context.
		assertEquals(UmengRegistrar.getRegistrationId(main), token);
		PushAgent push = PushAgent.getInstance(main);
		// The enclosing class of each handler's class is App, so both handlers are classes
		// declared inside App.
		assertEquals(App.class, field(push, PushAgent.class, "notificationClickHandler").getClass().getEnclosingClass());
		assertEquals(App.class, field(push, PushAgent.class, "messageHandler").getClass().getEnclosingClass());

		// analytics (the manifest's UMENG_APPKEY): the resume opened a session, a pause closes it
		waitUntil("session start", () -> sessionTime("a_start_time") >= started);
		// Pausing ends the analytics session, which records its end time.
		controller.pause();
		waitUntil("session end", () -> sessionTime("session_end_time") >= started);
	}

	/**
	 * A time the analytics agent keeps of its session, in the preferences of the context it took at
	 * its first resume in this JVM; 0 before that.
	 */
	static long sessionTime(String key) {
		// Uses the first declared field whose declared type is exactly Context, not a subclass,
		// and reads the key from that context's preferences; 0 when the field is null or the key
		// is missing, AssertionError when no such field exists.
		try {
			Object agent = MobclickAgent.getAgent();
			for (Field f : agent.getClass().getDeclaredFields()) {
				if (f.getType() == Context.class) {
					f.setAccessible(true);
					Context c = (Context) f.get(agent);
					return c == null ? 0 : c.getSharedPreferences("umeng_general_config", Context.MODE_PRIVATE).getLong(key, 0);
				}
			}
			throw new AssertionError("no context in the analytics agent");
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void menuShowsUserAndBalanceAndOpensItsScreens() {
		signIn();
		MainActivity main = start(MainActivity.class);
		View menu = main.findViewById(R.id.menu_frame);
		// The menu starts hidden and the same button opens and closes it.
		assertFalse(menu.isShown());
		click(main.findViewById(R.id.iv_main_menu));
		assertTrue(menu.isShown());
		assertEquals(PHONE, text(main, R.id.tv_user_info));
		// The balance loads asynchronously and is shown with two decimals.
		waitUntil("balance", () -> "100.00元".equals(text(main, R.id.tv_menu_yue)));
		click(main.findViewById(R.id.iv_main_menu));
		assertFalse(menu.isShown());

		assertOpens(RecentOrderDetailActivity.class, fromMenu(main, R.id.menu_order));
		assertOpens(AddrManagerActivity.class, fromMenu(main, R.id.menu_addr));
		assertOpens(MyRewardsActivity.class, fromMenu(main, R.id.menu_reward));
		assertOpens(YueActivity.class, fromMenu(main, R.id.menu_yue));
		assertOpens(SettingActivity.class, fromMenu(main, R.id.menu_settings));
		assertOpens(MarketingActivity.class, fromMenu(main, R.id.menu_activity));
		// The call icon opens the dialer with a tel: number rather than calling.
		Intent dial = fromMenu(main, R.id.iv_menu_call);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
	}

	@Test
	public void unregisteredUserIsSentToRegistrationFirst() {
		MainActivity main = start(MainActivity.class);
		assertEquals("未登录", text(main, R.id.tv_user_info));
		// Only these four items need an account; settings and the campaign are left out.
		for (int item : new int[] { R.id.menu_order, R.id.menu_addr, R.id.menu_reward, R.id.menu_yue }) {
			assertOpens(RegisterActivity.class, fromMenu(main, item));
		}
	}

	/** Opens the menu with its button, clicks item (which closes the menu) and returns what it started. */
	private static Intent fromMenu(MainActivity main, int item) {
		// Drains intents queued by earlier actions; the empty body is enough, since the loop only
		// consumes.
		while (nextStarted() != null) {
		}
		View menu = main.findViewById(R.id.menu_frame);
		click(main.findViewById(R.id.iv_main_menu));
		assertTrue(menu.isShown());
		click(main.findViewById(item));
		assertFalse(menu.isShown());
		// Null when the click started nothing.
		return nextStarted();
	}

	private static void assertOpens(Class<?> cls, Intent started) {
		// Compares by class name; a null intent throws NullPointerException here.
		assertEquals(cls.getName(), started.getComponent().getClassName());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Unlike DoOrderTest.field this looks only in cls, so an inherited field needs its declaring
	 * class passed.
	 */
	static Object field(Object o, Class<?> cls, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}

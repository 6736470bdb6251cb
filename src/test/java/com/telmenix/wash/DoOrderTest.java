/*
 * Tests placing an order through DoOrderActivity under Robolectric. The address can come from a
 * faked GPS fix and geocoder answer, from the address book in pick mode, or from typing, and the
 * pick-up time comes from three wheels (day, hour, minute) confirmed with OK. The static helpers
 * drive the screen as a finger would: startLocated seeds the location and the geocoder before the
 * activity is resumed, field reads private fields up the class chain, and pick, drag and centre
 * move a WheelView by tapping or swiping its rows and read its middle row. Results are checked on
 * screen, in toasts and started intents, and through the back end's latest-order query.
 */
package com.telmenix.wash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telmenix.wash.activity.AddrManagerActivity;
import com.telmenix.wash.activity.DoOrderActivity;
import com.telmenix.wash.activity.RecentOrderDetailActivity;
import com.telmenix.wash.activity.RegisterActivity;
import com.telmenix.wash.helper.DateHelper;
import com.telmenix.wash.req.QueryRecentlyOrderDetailReq;
import com.telmenix.wash.view.wheelview.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

/** Placing an order in DoOrderActivity, and the rules of its address and pick-up time. */
public class DoOrderTest extends AppTestCase {

	/**
	 * The geocoder answer for the first test's GPS fix; the address field must show it unchanged.
	 */
	static final String LOCATED = "北京市东城区东长安街1号";

	@Test
	public void locatedOrPickedAddressAndWheelTimeConfirmPlaceTheOrder() throws Exception {
		signIn();
		// startLocated rather than start, because the GPS fix and the geocoder answer must be in
		// place before the activity goes past create.
		DoOrderActivity activity = startLocated(DoOrderActivity.class, LOCATED);
		EditText addr = activity.findViewById(R.id.et_location);
		assertEquals(LOCATED, addr.getText().toString());

		// the address book in pick mode hands back the row tapped: the default address comes first
		click(activity.findViewById(R.id.iv_select_addr));
		Intent pick = waitForStarted(AddrManagerActivity.class);
		assertEquals(1, pick.getIntExtra("Operation", 0));
		// The book is started by hand from the captured intent, so the test can tap its list and
		// then carry its result back.
		AddrManagerActivity book = start(AddrManagerActivity.class, pick);
		ListView list = book.findViewById(R.id.list_addr);
		// The list fills asynchronously; the signed-in user is expected to own two addresses.
		waitUntil("addresses", () -> list.getAdapter().getCount() == 2);
		list.performItemClick(null, 0, 0);
		assertTrue(book.isFinishing());
		// Results between activities started separately are not delivered on their own, so the
		// book's result code and intent are handed to the order screen with the same intent it
		// started.
		shadowOf(activity).receiveResult(pick, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
		assertEquals("北京市海淀区中关村大街27号", addr.getText().toString());

		TextView time = activity.findViewById(R.id.btn_fetch_time);
		click(time);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.botton_dialog).getVisibility());
		pick(activity.findViewById(R.id.date_wheel), "明天");
		pick(activity.findViewById(R.id.time_wheel), "16点");
		pick(activity.findViewById(R.id.sec_wheel), "30分");
		click(activity.findViewById(R.id.btn_date_ok));
		// The label is the date, two spaces, hour, a colon and minute, then a tab and the pick-up
		// words; tomorrow at 16 and 30 gives date + "  16点:30分" + tab + text.
		assertEquals(DateHelper.getTomorrowDate() + "  16点:30分\t上门取衣", time.getText().toString());
		assertFalse(activity.findViewById(R.id.botton_dialog).isShown());

		click(activity.findViewById(R.id.btn_order_confirm));
		waitForStarted(RecentOrderDetailActivity.class);
		waitForToast("下单成功，我们会按时上门取衣");
		assertTrue(activity.isFinishing());
		// Reads the user's newest order from the back end to see what was sent: expectTime writes
		// the date with dashes where DateHelper uses dots, and adds 00 seconds.
		String latest = QueryRecentlyOrderDetailReq.commit(USER_ID);
		assertTrue(latest, latest.contains("\"address\":\"北京市海淀区中关村大街27号\""));
		assertTrue(latest, latest.contains("\"expectTime\":\""
				+ DateHelper.getTomorrowDate().replace('.', '-') + " 16:30:00\""));
	}

	@Test
	public void unregisteredGoToRegisterNoTimeOrAddressRefusedTypedAddressOrdered() {
		// Started without startLocated, so there is no GPS fix and the activity reports the failed
		// location by toast.
		DoOrderActivity activity = start(DoOrderActivity.class);
		// no location fix: the field stays empty with a hint
		waitForToast("定位失败");
		EditText addr = activity.findViewById(R.id.et_location);
		assertEquals("您可以选择或者填写地址", addr.getHint().toString());

		// Without sign-in, both the confirm button and the address picker lead to registration
		// instead of acting.
		click(activity.findViewById(R.id.btn_order_confirm));
		waitForStarted(RegisterActivity.class);
		click(activity.findViewById(R.id.iv_select_addr));
		waitForStarted(RegisterActivity.class);

		signIn();
		click(activity.findViewById(R.id.btn_order_confirm));
		// The address is empty here too, so the time is checked before the address.
		waitForToast("您还没有填写收取衣服的时间");
		click(activity.findViewById(R.id.btn_fetch_time));
		pick(activity.findViewById(R.id.date_wheel), "后天");
		click(activity.findViewById(R.id.btn_date_ok));
		// An address of spaces only is refused like an empty one.
		addr.setText("   ");
		click(activity.findViewById(R.id.btn_order_confirm));
		waitForToast("您还没有填写您的地址");
		// A refused confirm leaves the screen open for correction.
		assertFalse(activity.isFinishing());

		addr.setText("上海市徐汇区漕溪北路1号");
		click(activity.findViewById(R.id.btn_order_confirm));
		waitForStarted(RecentOrderDetailActivity.class);
		assertTrue(QueryRecentlyOrderDetailReq.commit(USER_ID).contains("\"address\":\"上海市徐汇区漕溪北路1号\""));
	}

	/**
	 * Today's pick-up time must lie ahead of the clock; the wheels give the hour they show, also
	 * when the day is changed after the hour.
	 */
	@Test
	public void todayRefusesPastTimesAndTheWheelsGiveTheTimeShown() {
		signIn();
		DoOrderActivity activity = start(DoOrderActivity.class);
		TextView time = activity.findViewById(R.id.btn_fetch_time);
		WheelView dateWheel = activity.findViewById(R.id.date_wheel);
		WheelView hourWheel = activity.findViewById(R.id.time_wheel);
		WheelView minWheel = activity.findViewById(R.id.sec_wheel);

		// today's first hour: each quarter is refused exactly when it is not after now
		String hour = centre(hourWheel);
		// Drops the one-character suffix to get the hour number.
		int h = Integer.parseInt(hour.substring(0, hour.length() - 1));
		for (String min : new String[] {"00分", "15分", "30分", "45分"}) {
			click(time);
			pick(minWheel, min);
			// The first two characters of a minute label are its number, e.g. "15分" gives 15.
			int m = Integer.parseInt(min.substring(0, 2));
			// The clock is read before and after OK; if the two readings differ, the expected
			// outcome is unclear and that quarter is skipped.
			int now = DateHelper.getCurrentHour() * 60 + DateHelper.getCurrentMM();
			String before = time.getText().toString();
			// Cleared so the latest toast is null unless this OK click raised one.
			ShadowToast.reset();
			click(activity.findViewById(R.id.btn_date_ok));
			if (now != DateHelper.getCurrentHour() * 60 + DateHelper.getCurrentMM()) {
				continue; // the minute turned meanwhile
			}
			// A time equal to now counts as past: at 14:30, hour 14 with minute 30 gives 870 <=
			// 870 and is refused.
			boolean past = h * 60 + m <= now;
			assertEquals(hour + min, past ? "你选择的取件时间不能小于当前时间" : null, ShadowToast.getTextOfLatestToast());
			// The label drops the colon and minute when the minute is 0, e.g. "14点" alone but
			// "14点:15分".
			assertEquals(hour + min, past ? before : DateHelper.getTodayDate() + "  " + hour
					+ (m == 0 ? "" : ":" + min) + "\t上门取衣", time.getText().toString());
		}

		// from today's list to the full one and back: OK takes the hour the wheel shows
		click(time);
		// The order is minute, hour, then day; moving from today's hour list to the full one can
		// change the hour shown, so the expected label reads the centre row after the switch.
		pick(minWheel, "45分");
		pick(hourWheel, "21点");
		pick(dateWheel, "明天");
		click(activity.findViewById(R.id.btn_date_ok));
		assertEquals(DateHelper.getTomorrowDate() + "  " + centre(hourWheel) + ":45分\t上门取衣",
				time.getText().toString());
		// The wheels keep their state after OK, so changing only the day and pressing OK again
		// relabels the time with the same hour.
		pick(dateWheel, "大后天");
		click(activity.findViewById(R.id.btn_date_ok));
		assertEquals(DateHelper.getTwoAfterTomorrowDate() + "  " + centre(hourWheel) + ":45分\t上门取衣",
				time.getText().toString());
	}

	/** At 15:00 today offers 15点 on; a day wheel dragged straight from today to 大后天 offers every hour. */
	@Test
	public void theFourthDayOffersEveryHour() throws Exception {
		// The test relies on this format object being the one the activity reads the current hour
		// through.
		SimpleDateFormat hourFormat = (SimpleDateFormat) field(new DateHelper(), "hourFormat");
		TimeZone zone = hourFormat.getTimeZone();
		// Hours since the epoch modulo 24 give the UTC hour, e.g. 01:20 UTC gives 1.
		int utcHour = (int) (System.currentTimeMillis() / 3600000 % 24);
		// The offset (15 - utcHour + 24) % 24 makes the local hour 15: UTC hour 1 gives GMT+14:00,
		// UTC hour 20 gives GMT+19:00, and 20 + 19 = 39 wraps to 15.
		hourFormat.setTimeZone(TimeZone.getTimeZone(String.format("GMT+%02d:00", (15 - utcHour + 24) % 24)));
		try {
			signIn();
			DoOrderActivity activity = start(DoOrderActivity.class);
			click(activity.findViewById(R.id.btn_fetch_time));
			WheelView dateWheel = activity.findViewById(R.id.date_wheel);
			WheelView hourWheel = activity.findViewById(R.id.time_wheel);
			assertEquals("15点", centre(hourWheel));
			// One stroke of three rows puts the fourth day in the centre without stopping on the
			// days between.
			drag(dateWheel, 3);
			assertEquals("大后天", centre(dateWheel));
			// An hour before 15 is only on offer once the hour list has been rebuilt for a later
			// day.
			pick(hourWheel, "9点");
			click(activity.findViewById(R.id.btn_date_ok));
			assertEquals(DateHelper.getTwoAfterTomorrowDate() + "  9点\t上门取衣",
					((TextView) activity.findViewById(R.id.btn_fetch_time)).getText().toString());
		} finally {
			// Restored in finally, because the format object outlives this test.
			hourFormat.setTimeZone(zone);
		}
	}

	// ---------------------------------------------------------------------------------------

	/** Starts cls with a GPS fix whose address the host's Geocoder gives as addr. */
	static <T extends Activity> T startLocated(Class<T> cls, String addr) throws Exception {
		// Robolectric's LocationManager shadow serves this fix as the last known GPS location; the
		// geocoder answer, not these coordinates, decides the address shown.
		Context app = RuntimeEnvironment.getApplication();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// Only create runs here, so answer can reach objects the activity made before start and
		// resume run.
		ActivityController<T> controller = Robolectric.buildActivity(cls,
				new Intent(app, cls)).create();
		answer(controller.get(), addr);
		controller.start().postCreate(null).resume().visible();
		// Runs work posted to the main looper during start-up before the caller checks the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/** Makes the Geocoder of owner's location client (owner.myLocation) answer addr. */
	static void answer(Object owner, String addr) throws Exception {
		// Follows activity.myLocation.locationClient.geocoder; a renamed field in that chain makes
		// this throw NoSuchFieldException.
		Object client = field(field(owner, "myLocation"), "locationClient");
		Address a = new Address(Locale.CHINA);
		a.setAddressLine(0, addr);
		// The Geocoder shadow returns this one address for a location lookup.
		shadowOf((Geocoder) field(client, "geocoder")).setFromLocation(Arrays.asList(a));
	}

	/**
	 * Walks from the runtime class up to Object and reads the first declared field with that name,
	 * so a subclass field hides one of the same name higher up; throws NoSuchFieldException naming
	 * the field when none matches.
	 */
	static Object field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// try the super class
			}
		}
		throw new NoSuchFieldException(name);
	}

	static String centre(WheelView wheel) {
		// Assumes the wheel shows five rows as children 0 to 4, so child 2 is the middle one.
		return ((TextView) wheel.getChildAt(2)).getText().toString();
	}

	/** Drags the wheel up by rows, as a finger does. */
	static void drag(WheelView wheel, int rows) {
		// A row is a fifth of the wheel's height; the stroke starts in the middle of the bottom
		// row and ends that many rows higher, e.g. height 500 and 3 rows runs from y 450 to y 150.
		float row = wheel.getHeight() / 5f;
		stroke(wheel, 10, row * 4.5f, row * (4.5f - rows), row * (4.5f - rows));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the wheel's rows, as a user does, until label is its current (centre) item. */
	static void pick(WheelView wheel, String label) {
		// Tapping a visible row centres it; otherwise the bottom edge row (child 4) is tapped to
		// move forward, then the top one (child 0) to move back, up to 10 taps each way.
		for (int edge : new int[] {4, 0}) {
			for (int n = 0; n < 10; n++) {
				for (int i = 0; i < wheel.getChildCount(); i++) {
					TextView row = (TextView) wheel.getChildAt(i);
					if (label.equals(row.getText().toString())) {
						click(row);
						assertEquals(label, centre(wheel));
						return;
					}
				}
				TextView far = (TextView) wheel.getChildAt(edge);
				// An empty edge row marks the end of the list in that direction.
				if (far.getText().length() == 0) {
					break;
				}
				click(far);
			}
		}
		// Reached only when the label showed in neither direction.
		fail("no " + label + " on the wheel");
	}
}

/*
 * Drives the address book end to end in Robolectric against the test back end: each test signs in
 * as the seeded account, starts the activity, then waits on the list, dialogs and toasts the app
 * produces. The static helpers reach rows by adapter position, read their text views, open a row's
 * swipe menu with synthetic touch events, and feed a GPS location into the add dialog. Every wait
 * goes through waitUntil, so a step that never happens fails on timeout instead of hanging the
 * run.
 */
package com.telmenix.wash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telmenix.wash.activity.AddrManagerActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The address book (AddrManagerActivity) and its add, edit and delete dialogs. */
public class AddrManagerTest extends AppTestCase {

	@Test
	public void listDefaultFirstThenAddTypedAndLocatedEditAndDeleteThroughSwipeMenu() throws Exception {
		// Signing in first puts the seeded account's id and phone in settings before the activity
		// starts; that account has two addresses, hence the wait for two rows.
		signIn();
		AddrManagerActivity activity = start(AddrManagerActivity.class);
		ListView list = activity.findViewById(R.id.list_addr);
		waitForRows(list, 2);
		// Row 0 is the default address: its default mark is visible while row 1's is gone.
		assertEquals("北京市海淀区中关村大街27号", text(list, 0, R.id.tv_addr_name));
		assertEquals("收件人：" + PHONE, text(list, 0, R.id.tv_addr_phone));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_addr_default).getVisibility());
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.iv_addr_default).getVisibility());

		// typed
		click(activity.findViewById(R.id.iv_icon_right));
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.et_dialog_location)).setText(" 上海市徐汇区漕溪北路1号 ");
		click(add.findViewById(R.id.btn_add_addr_ok));
		// The dialog closes on success, and a non-default address is added at the end, as row 2.
		assertFalse(add.isShowing());
		waitForToast("新增地址成功");
		waitForRows(list, 3);
		assertEquals("上海市徐汇区漕溪北路1号", text(list, 2, R.id.tv_addr_name));

		// located, and made the default: it comes first, the old default loses its mark
		click(activity.findViewById(R.id.iv_icon_right));
		// locate fills the address field from a GPS location, and the field must then hold exactly
		// DoOrderTest.LOCATED.
		locate(activity, add, DoOrderTest.LOCATED);
		assertEquals(DoOrderTest.LOCATED, ((EditText) add.findViewById(R.id.et_dialog_location)).getText().toString());
		click(add.findViewById(R.id.cb_default_addr));
		click(add.findViewById(R.id.btn_add_addr_ok));
		waitForToast("新增地址成功");
		waitForRows(list, 4);
		assertEquals(DoOrderTest.LOCATED, text(list, 0, R.id.tv_addr_name));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_addr_default).getVisibility());
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.iv_addr_default).getVisibility());

		// edit the last row: the dialog opens on its address
		swipeMenu(list, 3, "编辑");
		Dialog edit = ShadowDialog.getLatestDialog();
		EditText editText = edit.findViewById(R.id.et_dialog_location);
		assertEquals("上海市徐汇区漕溪北路1号", editText.getText().toString());
		editText.setText("上海市徐汇区漕溪北路2号");
		click(edit.findViewById(R.id.btn_edit_addr_ok));
		waitForToast("修改地址成功");
		// The row count stays at four after an edit, so the wait is on the row's text rather than
		// on the count.
		waitUntil("edited row", () -> "上海市徐汇区漕溪北路2号".equals(text(list, 3, R.id.tv_addr_name)));

		// After the delete three rows remain and none starts with 上海, so the edited address is
		// gone from the list, not just hidden.
		swipeMenu(list, 3, "删除");
		Dialog del = ShadowDialog.getLatestDialog();
		click(del.findViewById(R.id.btn_del_addr_ok));
		waitForToast("删除成功");
		waitForRows(list, 3);
		for (int i = 0; i < 3; i++) {
			assertFalse(text(list, i, R.id.tv_addr_name).startsWith("上海"));
		}
	}

	@Test
	public void emptyAddressRefusedAndNoAddressPromptOnlyWhileTheListIsEmpty() throws Exception {
		signIn();
		AddrManagerActivity activity = start(AddrManagerActivity.class);
		ListView list = activity.findViewById(R.id.list_addr);
		waitForRows(list, 2);
		// Deletes row 0 twice, waiting after each so the next swipe finds the reloaded row; n - 1
		// is the expected count after each pass: 1, then 0.
		for (int n = 2; n > 0; n--) {
			swipeMenu(list, 0, "删除");
			click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_del_addr_ok));
			waitForToast("删除成功");
			waitForRows(list, n - 1);
		}
		View noAddr = activity.findViewById(R.id.rl_no_addr);
		// With no rows left the no-address prompt is on screen.
		assertTrue(noAddr.isShown());

		// the prompt's own button opens the add dialog; no fix: the field keeps empty with a hint
		click(findButton(noAddr));
		Dialog add = ShadowDialog.getLatestDialog();
		// No GPS location is set in this test, so locating reports failure both by toast and by
		// the field's hint.
		click(add.findViewById(R.id.iv_icon_location));
		waitForToast("定位失败");
		EditText field = add.findViewById(R.id.et_dialog_location);
		assertEquals("定位失败，请手动填写地址", field.getHint().toString());
		// An empty field is refused by toast and the dialog stays open.
		click(add.findViewById(R.id.btn_add_addr_ok));
		waitForToast("您还没有填写地址");
		assertTrue(add.isShowing());

		field.setText("上海市徐汇区漕溪北路1号");
		click(add.findViewById(R.id.btn_add_addr_ok));
		waitForToast("新增地址成功");
		// One added address brings back a one-row list and hides the prompt again.
		waitForRows(list, 1);
		assertFalse(noAddr.isShown());
	}

	@Test
	public void refusedListStopsTheWaitingAndShowsTheBackEndsText() {
		// A user id the seeded data lacks makes the back end refuse the list; its own message is
		// shown as toast and the waiting layout is hidden.
		settings().setUserId("99999");
		AddrManagerActivity activity = start(AddrManagerActivity.class);
		waitForToast("用户不存在");
		assertFalse(activity.findViewById(R.id.waiting_lay).isShown());
	}

	// ---------------------------------------------------------------------------------------

	/** Taps the dialog's locate icon with a GPS fix whose address is addr. */
	static void locate(AddrManagerActivity activity, Dialog dialog, String addr) throws Exception {
		// The location has no coordinates set; the text the field receives is the one passed to
		// DoOrderTest.answer.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		dialog.findViewById(R.id.iv_icon_location).performClick();
		// the fix is handed over on the main looper: the dialog's new client answers first
		DoOrderTest.answer(DoOrderTest.field(activity, "addAddressDialog"), addr);
		// Running the main looper delivers the queued work, so the field is filled by the time
		// locate returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search: v itself is checked first, then each child in order; returns the first
	 * Button found, or null if there is none.
	 */
	static View findButton(View v) {
		if (v instanceof android.widget.Button) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View b = findButton(((ViewGroup) v).getChildAt(i));
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	static void waitForRows(ListView list, int n) {
		// Both the adapter count and the laid-out child count must reach n, so row and text can
		// read any row right after the wait.
		waitUntil(n + " rows", () -> list.getAdapter().getCount() == n && list.getChildCount() == n);
	}

	static ViewGroup row(ListView list, int position) {
		// getChildAt takes an index among the visible children, so the first visible position is
		// subtracted; a position off screen gives null.
		return (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static String text(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	/** Swipes the row to the left, as a finger does, and taps its menu item title. */
	static void swipeMenu(ListView list, int position, String title) {
		ViewGroup row = row(list, position);
		// y is the row's vertical middle in list coordinates and x starts at 90% of the list's
		// width.
		float y = row.getTop() + row.getHeight() / 2f;
		float x = list.getWidth() * 0.9f;
		long t = SystemClock.uptimeMillis();
		// Each entry is {action, x}: down at x, a short 60 px move, a long move to x - 500, then
		// up there, all with the same down and event time t.
		for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, x}, {MotionEvent.ACTION_MOVE, x - 60},
				{MotionEvent.ACTION_MOVE, x - 500}, {MotionEvent.ACTION_UP, x - 500}}) {
			MotionEvent ev = MotionEvent.obtain(t, t, (int) e[0], e[1], y, 0);
			list.dispatchTouchEvent(ev);
			ev.recycle();
		}
		// Child 1 of the row is read as its menu, whose children are TextViews titled with the
		// operations.
		ViewGroup menu = (ViewGroup) row.getChildAt(1);
		for (int i = 0; i < menu.getChildCount(); i++) {
			TextView item = (TextView) menu.getChildAt(i);
			if (title.equals(item.getText().toString())) {
				// A positive scrollX shows the row really slid open before its item is tapped.
				assertTrue(row.getScrollX() > 0);
				click(item);
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}
}

/*
 * Exercises the all-orders list and the cancel-reason screen against the test back end. openList
 * starts the activity and waits until the adapter holds the wanted number of orders plus one extra
 * item, and the waiting layout is no longer visible. Rows are scrolled into view with setSelection
 * and a looper idle, swiped open by a synthetic left drag, and their single menu item tapped;
 * whether that item reads 取消 or 删除 depends on the order's state. Orders placed through
 * RecentOrderTest.placeOrder are listed ahead of the seeded LIVE and DONE orders, newest first.
 */
package com.telmenix.wash;

import static com.telmenix.wash.RecentOrderTest.DONE;
import static com.telmenix.wash.RecentOrderTest.LIVE;
import static com.telmenix.wash.RecentOrderTest.placeOrder;
import static com.telmenix.wash.RecentOrderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telmenix.wash.activity.AllOdersActivity;
import com.telmenix.wash.activity.MyOrderDetailActivity3;
import com.telmenix.wash.activity.OrderCancelActivity;
import com.telmenix.wash.model.Order;
import com.telmenix.wash.req.CancelOrderReq;
import com.telmenix.wash.req.DeleteOrderReq;
import com.telmenix.wash.swipelist.SwipeMenuLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/** All orders (AllOdersActivity) with paging, swipe cancel / delete, and OrderCancelActivity. */
public class AllOrdersTest extends AppTestCase {

	/**
	 * The adapter's last item is not an order, hence count - 1; the check on the waiting layout
	 * keeps rows from being read while a load is still showing.
	 */
	private static AllOdersActivity openList(int rows) {
		AllOdersActivity a = start(AllOdersActivity.class);
		ListView list = a.findViewById(R.id.paging_list_order);
		waitUntil(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() - 1 == rows
				&& a.findViewById(R.id.waiting_lay).getVisibility() != View.VISIBLE);
		return a;
	}

	private static ListView list(Activity a) {
		return a.findViewById(R.id.paging_list_order);
	}

	/** Order numbers of the rows, in list order. */
	private static List<String> numbers(Activity a) {
		ListView list = list(a);
		List<String> n = new ArrayList<String>();
		// Every position below the last is cast to Order; the last item is left out.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			n.add(((Order) list.getAdapter().getItem(i)).getOrderNumber());
		}
		return n;
	}

	/** The visible row of position, laid out. */
	private static SwipeMenuLayout row(Activity a, int position) {
		ListView list = list(a);
		// setSelection brings the position on screen and the idle lays it out, so getChildAt finds
		// it by its offset from the first visible position.
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return (SwipeMenuLayout) list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Drags a finger from the right edge of the row to its left edge; returns the row. */
	private static SwipeMenuLayout swipeLeft(Activity a, int position) {
		ListView list = list(a);
		SwipeMenuLayout row = row(a, position);
		float y = row.getTop() + row.getHeight() / 2f;
		// from is 5 px inside the right edge; the five moves step linearly down to x = 5. With a
		// width of 480: from is 475, then 381, 287, 193, 99 and 5, ten milliseconds apart, with
		// the up at t + 60.
		float from = list.getWidth() - 5;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 5; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, from - (from - 5) * i / 5, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 5, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		return row;
	}

	/** The menu item the open row shows. */
	private static TextView menuItem(SwipeMenuLayout row) {
		assertTrue("row opened", row.isOpen());
		// Child 1 of the open row is its menu; only its first item is read, as each row offers a
		// single operation.
		return (TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(0);
	}

	private static void clickRow(Activity a, int position) {
		SwipeMenuLayout row = row(a, position);
		// The row view is passed as the clicked view, with position given as both position and id.
		list(a).performItemClick(row, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String status(Activity a, int position) {
		return text(row(a, position), R.id.tv_order_status);
	}

	/** Deletes the order in the confirm dialog that the delete item opened. */
	private static void confirmDelete() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// The delete confirm dialog's OK button carries the id btn_add_addr_ok.
		click(d.findViewById(R.id.btn_add_addr_ok));
	}

	@Test
	public void swipeCancelsNewOrderDeletesFinishedOneAndRowOpensDetail() {
		signIn();
		// placeOrder returns the new order's number; with the two seeded orders the list holds
		// three.
		String fresh = placeOrder();
		AllOdersActivity a = openList(3);
		assertEquals(List.of(fresh, LIVE, DONE), numbers(a));
		assertEquals("订单号：" + LIVE, text(row(a, 1), R.id.tv_order_id));
		assertEquals("联系电话：" + PHONE, text(row(a, 1), R.id.tv_order_receiver_call));
		assertEquals("下单时间：2016-01-08 10:15:00", text(row(a, 1), R.id.tv_order_time));
		assertEquals("正在清洗", status(a, 1));

		// cancel the new order, with a reason from OrderCancelActivity
		TextView cancel = menuItem(swipeLeft(a, 0));
		assertEquals("取消", cancel.getText().toString());
		click(cancel);
		// Cancel asks for a reason by starting OrderCancelActivity; the test starts it itself from
		// the captured intent and later hands its result back to the list with receiveResult.
		Intent toReason = waitForStarted(OrderCancelActivity.class);
		OrderCancelActivity reasons = start(OrderCancelActivity.class, toReason);
		click(reasons.findViewById(R.id.cb_reason_one));
		click(reasons.findViewById(R.id.btn_order_cancel_reason_ok));
		assertTrue(reasons.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(reasons).getResultCode());
		Intent reason = shadowOf(reasons).getResultIntent();
		// Checking the first preset fills the reason, which comes back in the result under the
		// extra "reason".
		assertEquals("临时有事，不需要上门取衣了", reason.getStringExtra("reason"));
		shadowOf(a).receiveResult(toReason, Activity.RESULT_OK, reason);
		waitForToast("订单取消成功");
		assertEquals("已取消", status(a, 0));
		// After the cancel the row has no menu, so it can no longer be swiped to an operation.
		assertFalse("a cancelled order has nothing to swipe to", row(a, 0).hasMenu());

		// delete the finished order after the confirm dialog
		TextView del = menuItem(swipeLeft(a, 2));
		assertEquals("删除", del.getText().toString());
		click(del);
		confirmDelete();
		waitForToast("订单删除成功");
		assertEquals(List.of(fresh, LIVE), numbers(a));
		// the back end agrees: a fresh list has the two
		openList(2);

		clickRow(a, 1);
		assertEquals(LIVE, waitForStarted(MyOrderDetailActivity3.class).getStringExtra("orderNumber"));
		// The cancelled order at row 0 opens no detail screen: a toast instead, and nothing
		// started.
		clickRow(a, 0);
		waitForToast("该订单已经取消");
		assertNull(nextStarted());
	}

	@Test
	public void pagingLoadsTheNextPageAtTheEndOnlyWhileThereIsOne() {
		signIn();
		for (int i = 0; i < 8; i++) {
			placeOrder();
		}
		// 10 orders: one full page, nothing more to load
		AllOdersActivity one = openList(10);
		TextView footer = one.findViewById(R.id.loadstate_tv);
		assertEquals("已全部加载", footer.getText().toString());
		// Scrolling to row 9 reaches the end of the only page; no further load comes, so the count
		// stays at 10.
		row(one, 9);
		assertEquals(10, numbers(one).size());

		// 11 orders: the end of page 1 loads page 2, then loading stops
		placeOrder();
		// With 11 orders only the first 10 are shown and the footer offers more.
		AllOdersActivity two = openList(10);
		TextView footer2 = two.findViewById(R.id.loadstate_tv);
		assertEquals("加载更多", footer2.getText().toString());
		// Reaching row 9 loads page 2, whose single order is DONE, the oldest; the set of numbers
		// keeps all 11 distinct, so no order repeats across pages.
		row(two, 9);
		waitUntil("page 2", () -> numbers(two).size() == 11);
		assertEquals(DONE, numbers(two).get(10));
		assertEquals(11, new LinkedHashSet<String>(numbers(two)).size());
		assertEquals("已全部加载", footer2.getText().toString());
	}

	/** A further page that is refused, has no list or cannot be fetched leaves the rows in view. */
	@Test
	public void aFurtherPageRefusedWithoutListOrUnreachableKeepsTheRows() throws Exception {
		// Two seeded plus nine placed orders make 11, so each activity below has a second page to
		// request.
		signIn();
		for (int i = 0; i < 9; i++) {
			placeOrder();
		}
		AllOdersActivity refused = openList(10);
		// answerNext makes the next paging request fail with the given message, shown as toast
		// when row 9 is reached.
		server.answerNext("order/pagingQueryOrder", false, "查询失败", null);
		row(refused, 9);
		waitForToast("查询失败");

		AllOdersActivity empty = openList(10);
		// A success answer with paging fields but no order list ends the paging, footer reads
		// 已全部加载, and the 10 rows stay.
		server.answerNext("order/pagingQueryOrder", true, "成功", Map.of("pageNo", 2, "pageCount", 2));
		row(empty, 9);
		waitUntil("the end", () -> text(empty, R.id.loadstate_tv).equals("已全部加载"));
		assertEquals(10, numbers(empty).size());

		AllOdersActivity cut = openList(10);
		RecentOrderTest.cutNetwork();
		row(cut, 9);
		waitForToast("网络请求失败，请稍后再试");
		// After a failed further page with rows already shown, the network-error layout stays
		// INVISIBLE.
		assertEquals(View.INVISIBLE, cut.findViewById(R.id.rl_network_ex).getVisibility());
	}

	@Test
	public void rowStateDecidesTheSwipeOperation() {
		signIn();
		String cancelled = placeOrder();
		// The cancelled order is placed first and the fresh one after it, so newest first gives
		// fresh, cancelled, LIVE, DONE.
		CancelOrderReq.commit(USER_ID, PHONE, cancelled, "下错单了，重新下单");
		String fresh = placeOrder();
		AllOdersActivity a = openList(4);
		assertEquals(List.of(fresh, cancelled, LIVE, DONE), numbers(a));
		assertEquals("取消", menuItem(swipeLeft(a, 0)).getText().toString());
		assertFalse("cancelled", row(a, 1).hasMenu());
		assertEquals("已取消", status(a, 1));
		assertFalse("step 50", row(a, 2).hasMenu());
		assertEquals("删除", menuItem(swipeLeft(a, 3)).getText().toString());

		// deleted meanwhile elsewhere: the back end refuses and the row stays
		DeleteOrderReq.commit(USER_ID, DONE);
		click(menuItem(swipeLeft(a, 3)));
		confirmDelete();
		waitForToast("删除失败");
		assertEquals(4, numbers(a).size());
	}

	@Test
	public void cancelReasonIsRequiredAndOneOfTwoPresets() {
		// The screen starts with no extras and no sign-in: it only collects a reason.
		OrderCancelActivity a = start(OrderCancelActivity.class);
		EditText reason = a.findViewById(R.id.et_order_cancel_reason);
		for (String blank : new String[] {"", "   "}) {
			reason.setText(blank);
			// Both blanks give the same toast text, so the toast is reset each time; otherwise the
			// wait would pass on the previous toast.
			ShadowToast.reset();
			click(a.findViewById(R.id.btn_order_cancel_reason_ok));
			waitForToast("请先填写取消订单的原因");
			assertFalse(a.isFinishing());
		}

		CheckBox one = a.findViewById(R.id.cb_reason_one);
		CheckBox two = a.findViewById(R.id.cb_reason_two);
		click(one);
		// Checking the second preset unchecks the first and puts its own text in the field.
		click(two);
		assertFalse(one.isChecked());
		assertEquals("下错单了，重新下单", reason.getText().toString());

		// Typed text replaces the preset's and is what the result carries.
		reason.setText("地址填错了");
		click(a.findViewById(R.id.btn_order_cancel_reason_ok));
		assertTrue(a.isFinishing());
		assertEquals("地址填错了", shadowOf(a).getResultIntent().getStringExtra("reason"));
	}
}

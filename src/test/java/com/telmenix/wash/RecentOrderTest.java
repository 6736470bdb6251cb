/*
 * Checks the latest-order screen and the order-by-number screen against the seeded back end:
 * content, the pay rule, reloads and failures. Static helpers, also used by other order tests,
 * place orders and register users through the app's own request classes. staffMoves edits the
 * server's in-memory orders by reflection to set steps and clothes. Screens reload on the
 * order_refresh_filter local broadcast, and the by-number screen also reloads on a new intent.
 * Tests wait on the shown order number or the waiting layer before asserting. Paying is refused at
 * steps 20 and 40 and opens at step 50.
 */
package com.telmenix.wash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmenix.wash.activity.AllOdersActivity;
import com.telmenix.wash.activity.DoOrderActivity;
import com.telmenix.wash.activity.MyOrderDetailActivity3;
import com.telmenix.wash.activity.PayActivity2;
import com.telmenix.wash.activity.RecentOrderDetailActivity;
import com.telmenix.wash.helper.JsonHelper;
import com.telmenix.wash.req.OneKeyOrderReq;
import com.telmenix.wash.req.PayConfirmReq;
import com.telmenix.wash.req.RegisterUserReq;
import com.telmenix.wash.req.SendSmForVerifyMobliePhoneReq;
import com.telmenix.wash.rsp.OneKeyOrderRsp;
import com.telmenix.wash.rsp.RegisterUserRsp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import laundry.LaundryServer;

/** The latest order (RecentOrderDetailActivity) and an order by number (MyOrderDetailActivity3). */
public class RecentOrderTest extends AppTestCase {

	static final String LIVE = "20160108101500002"; // seeded: step 50, unpaid, 2 衬衫 + 1 西装
	static final String DONE = "20160105093000001"; // seeded: step 80, paid

	// ---- helpers the other order tests use too ----

	/** Places a new order (step 20, no clothes yet) for the seeded user through the app's request. */
	static String placeOrder() {
		// The request returns the raw JSON answer, and the new order number is read from its data
		// part.
		String json = OneKeyOrderReq.commit(USER_ID, PHONE, "北京市海淀区中关村大街27号", "2099-01-01 10:00:00", "");
		return JsonHelper.jsonToObject(json, OneKeyOrderRsp.class).getData().getOrderNumber();
	}

	/** Registers a new phone through the app's requests and signs it in; it has no orders. */
	void signInFreshUser(String phone) {
		// The code must be requested first, because lastSmsCode reads the code the server recorded
		// for this phone and registration sends it back.
		SendSmForVerifyMobliePhoneReq.commit(phone);
		String json = RegisterUserReq.commit(phone, server.lastSmsCode(phone));
		// The user id is taken from the registration answer, not from the seeded data.
		settings().setUserId(JsonHelper.jsonToObject(json, RegisterUserRsp.class).getData().getUserId());
		settings().setUserPhone(phone);
	}

	/**
	 * The laundry's staff move an order on (the back end has no call for that): sets its step and,
	 * when prId > 0, counts in num pieces of that product. Reaches into the replacement's state.
	 */
	static void staffMoves(LaundryServer server, String orderNumber, int step, int prId, int num) throws Exception {
		// Works while holding the store's monitor and scans every user's orders, changing each
		// order with that number rather than stopping at the first.
		Object store = field(server, "store");
		synchronized (store) {
			for (Object user : ((Map<?, ?>) field(store, "usersById")).values()) {
				for (Object o : (List<?>) field(user, "orders")) {
					if (orderNumber.equals(field(o, "orderNumber"))) {
						set(o, "orderStep", step);
						if (prId > 0) {
							// The nested Item class is looked up by its binary name, and its
							// no-arg constructor is made accessible before use.
							Constructor<?> c = Class.forName("laundry.LaundryStore$Item").getDeclaredConstructor();
							c.setAccessible(true);
							Object item = c.newInstance();
							set(item, "prId", prId);
							set(item, "num", num);
							@SuppressWarnings("unchecked")
							List<Object> items = (List<Object>) field(o, "items");
							// Items are appended, so a second call for the same product adds
							// another line instead of changing the first line's count.
							items.add(item);
						}
					}
				}
			}
		}
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField searches only the object's own runtime class, so a field declared in a
		// superclass throws NoSuchFieldException.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static void set(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	/** Points the app at a port nobody listens on: every request fails. */
	static void cutNetwork() throws Exception {
		// Port 0 lets the system pick a free port. The socket closes when the try block ends,
		// leaving that port number with no listener.
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The rows of the clothes table as "name price num subtotal", then the total. */
	static List<String> table(Activity a) {
		LinearLayout parent = a.findViewById(R.id.ll_order_info_parent);
		String[] rows = new String[parent.getChildCount()];
		for (int i = 0; i < rows.length; i++) {
			View row = parent.getChildAt(i);
			// The total row is recognised by holding tv_order_pay_count. Every other row, the
			// header included, gives its four columns, e.g. "衬衫 9.9 2 19.8".
			rows[i] = row.findViewById(R.id.tv_order_pay_count) != null ? text(row, R.id.tv_order_pay_count)
					: text(row, R.id.col1) + " " + text(row, R.id.col2) + " " + text(row, R.id.col3) + " "
							+ text(row, R.id.col4);
		}
		return Arrays.asList(rows);
	}

	static Intent byNumber(Class<?> cls, String orderNumber) {
		// The by-number screen takes its order from the orderNumber extra.
		return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("orderNumber", orderNumber);
	}

	static void refreshBroadcast(Activity a) {
		// Both detail screens reload their order when this local action arrives.
		LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("order_refresh_filter"));
	}

	// ---- tests ----

	@Test
	public void latestOrderShowsItemsAndTotalPaysAndLinksAllOrders() throws Exception {
		signIn();
		RecentOrderDetailActivity a = start(RecentOrderDetailActivity.class);
		waitUntil("latest order", () -> text(a, R.id.tv_order_no).equals(LIVE)
				&& a.findViewById(R.id.waiting_lay).getVisibility() != View.VISIBLE);
		assertEquals(View.VISIBLE, a.findViewById(R.id.sv_content_container).getVisibility());
		assertEquals("(正在清洗)", text(a, R.id.tv_order_detail_status));
		assertEquals(PHONE, text(a, R.id.tv_order_receiver_phone));
		assertEquals("北京市海淀区中关村大街27号", text(a, R.id.tv_order_receiver_addr));
		assertEquals("2016-01-08 10:15:00", text(a, R.id.tv_order_time));
		// Subtotals are unit price times count, 9.9 × 2 = 19.8 and 19.9 × 1 = 19.9, and they add
		// up to the total 39.7.
		assertEquals(Arrays.asList("名称 单价 数量 小计", "衬衫 9.9 2 19.8", "西装 19.9 1 19.9", "￥39.7"), table(a));

		Button pay = a.findViewById(R.id.btn_pay_two);
		click(pay);
		Intent toPay = waitForStarted(PayActivity2.class);
		assertEquals(LIVE, toPay.getStringExtra("orderNum"));
		assertEquals("39.7", toPay.getStringExtra("totalPay"));
		// washItemSize counts pieces (2 + 1 = 3), not table lines.
		assertEquals(3, toPay.getIntExtra("washItemSize", 0));
		assertTrue(toPay.getBooleanExtra("canUseYiYuan", false));

		// paid by balance; the pay screen returns refresh = true and the order shows paid
		PayConfirmReq.commit(USER_ID, LIVE, Arrays.asList("1"), Arrays.asList("39.7"), "39.7", "");
		// Pays on the back end directly, then hands the screen the result the pay screen would
		// return; the refresh flag makes it reload and show the order as paid.
		shadowOf(a).receiveResult(toPay, Activity.RESULT_OK, new Intent().putExtra("refresh", true));
		waitUntil("paid", () -> pay.getText().toString().equals("已付款"));
		assertFalse(pay.isEnabled());

		click(a.findViewById(R.id.tv_icon_right));
		waitForStarted(AllOdersActivity.class);
	}

	@Test
	public void payNeedsClothesAndStep50() throws Exception {
		signIn();
		String number = placeOrder();
		RecentOrderDetailActivity a = start(RecentOrderDetailActivity.class);
		waitUntil("new order", () -> text(a, R.id.tv_order_no).equals(number));
		assertEquals("(等待上门取衣)", text(a, R.id.tv_order_detail_status));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_has_detail).getVisibility());
		click(a.findViewById(R.id.btn_pay_two));
		// At step 20, with no clothes counted, the screen refuses with a toast and starts nothing.
		waitForToast("当前状态不能付款");
		assertNull(nextStarted());

		// clothes counted in, but still at step 40
		staffMoves(server, number, 40, 301, 1);
		// Clears the toasts recorded so far, so the second, identical refusal toast is the one
		// observed.
		ShadowToast.reset();
		refreshBroadcast(a);
		// Three table rows means the header, the single counted piece and the total.
		waitUntil("clothes", () -> table(a).size() == 3);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.tv_has_detail).getVisibility());
		click(a.findViewById(R.id.btn_pay_two));
		waitForToast("当前状态不能付款");
		assertNull(nextStarted());

		// step 50: paying opens; no 9.9 piece, so no one-yuan coupon
		staffMoves(server, number, 50, 0, 0);
		refreshBroadcast(a);
		waitUntil("step 50", () -> text(a, R.id.tv_order_detail_status).equals("(正在清洗)"));
		click(a.findViewById(R.id.btn_pay_two));
		Intent toPay = waitForStarted(PayActivity2.class);
		assertEquals(number, toPay.getStringExtra("orderNum"));
		// The one piece added at step 40 makes both the total and washItemSize come from that
		// single line.
		assertEquals("19.9", toPay.getStringExtra("totalPay"));
		assertEquals(1, toPay.getIntExtra("washItemSize", 0));
		assertFalse(toPay.getBooleanExtra("canUseYiYuan", true));
	}

	/** A refresh that brings a newer order shows its own pay button, clothes table and one-yuan rule. */
	@Test
	public void refreshToANewerOrderShowsItAfresh() throws Exception {
		signIn();
		RecentOrderDetailActivity a = start(RecentOrderDetailActivity.class);
		waitUntil("latest order", () -> text(a, R.id.tv_order_no).equals(LIVE));
		Button pay = a.findViewById(R.id.btn_pay_two);
		click(pay);
		assertTrue(waitForStarted(PayActivity2.class).getBooleanExtra("canUseYiYuan", false));
		PayConfirmReq.commit(USER_ID, LIVE, Arrays.asList("1"), Arrays.asList("39.7"), "39.7", "");
		refreshBroadcast(a);
		waitUntil("paid", () -> pay.getText().toString().equals("已付款"));

		String number = placeOrder();
		refreshBroadcast(a);
		waitUntil("new order", () -> text(a, R.id.tv_order_no).equals(number));
		// The newer unpaid order resets the button's text and enabled state left over from the
		// paid one, and it hides the table because no clothes are counted yet.
		assertEquals("去付款", pay.getText().toString());
		assertTrue(pay.isEnabled());
		assertFalse(a.findViewById(R.id.ll_order_info_parent).isShown());

		staffMoves(server, number, 50, 301, 1);
		refreshBroadcast(a);
		waitUntil("clothes", () -> table(a).size() == 3);
		click(pay);
		// The one-yuan flag follows the order now shown instead of staying true from the earlier
		// order.
		assertFalse(waitForStarted(PayActivity2.class).getBooleanExtra("canUseYiYuan", true));
	}

	@Test
	public void noOrderShowsPlaceOrderPrompt() {
		signInFreshUser("13700000001");
		RecentOrderDetailActivity a = start(RecentOrderDetailActivity.class);
		View prompt = a.findViewById(R.id.rl_no_order);
		// A freshly registered user has no orders, so the prompt replaces the content once loading
		// ends.
		waitUntil("no-order prompt", () -> prompt.getVisibility() == View.VISIBLE
				&& a.findViewById(R.id.waiting_lay).getVisibility() != View.VISIBLE);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.sv_content_container).getVisibility());
		click(findButton((ViewGroup) prompt));
		waitForStarted(DoOrderActivity.class);
	}

	private static Button findButton(ViewGroup g) {
		// Depth-first search: the first Button in child order wins, and nested groups are searched
		// before later siblings. Returns null when there is none.
		for (int i = 0; i < g.getChildCount(); i++) {
			View c = g.getChildAt(i);
			if (c instanceof Button) {
				return (Button) c;
			}
			if (c instanceof ViewGroup && findButton((ViewGroup) c) != null) {
				return findButton((ViewGroup) c);
			}
		}
		return null;
	}

	private static MyOrderDetailActivity3 open3(String number) {
		MyOrderDetailActivity3 a = start(MyOrderDetailActivity3.class, byNumber(MyOrderDetailActivity3.class, number));
		waitUntil("order " + number, () -> text(a, R.id.tv_order_no).equals(number));
		return a;
	}

	@Test
	public void orderByNumberShowsThatOrderUnderTheSamePayRule() throws Exception {
		signIn();
		MyOrderDetailActivity3 done = open3(DONE);
		assertEquals("(订单已完成)", text(done, R.id.tv_order_detail_status));
		assertEquals(Arrays.asList("名称 单价 数量 小计", "牛仔裤 9.9 1 9.9", "￥9.9"), table(done));
		Button paid = done.findViewById(R.id.btn_pay_two);
		assertEquals("已付款", paid.getText().toString());
		assertFalse(paid.isEnabled());

		String number = placeOrder();
		// a refresh (MainActivity sends it on a network change) reloads this screen's own order
		LocalBroadcastManager.getInstance(done).sendBroadcast(new Intent("order_refresh_filter"));
		waitUntil("refresh", () -> done.findViewById(R.id.waiting_lay).getVisibility() != View.VISIBLE);
		// The refresh keeps this screen's own number even though a newer order now exists.
		assertEquals(DONE, text(done, R.id.tv_order_no));
		staffMoves(server, number, 40, 202, 2);
		MyOrderDetailActivity3 step40 = open3(number);
		// Header, one line for the two pieces of product 202, and the total.
		assertEquals(3, table(step40).size());
		click(step40.findViewById(R.id.btn_pay_two));
		waitForToast("当前状态不能付款");
		assertNull(nextStarted());

		MyOrderDetailActivity3 live = open3(LIVE);
		click(live.findViewById(R.id.btn_pay_two));
		assertEquals(LIVE, waitForStarted(PayActivity2.class).getStringExtra("orderNum"));
		click(live.findViewById(R.id.tv_icon_right));
		waitForStarted(AllOdersActivity.class);
	}

	/** A new intent brings the latest order into the by-number screen, shown afresh. */
	@Test
	public void byNumberShowsTheLatestOrderOfANewIntentAfresh() throws Exception {
		signIn();
		String number = placeOrder();
		// Built through a controller rather than start, so that newIntent can later be delivered
		// to the same instance.
		ActivityController<MyOrderDetailActivity3> paid = build3(DONE);
		MyOrderDetailActivity3 a = latest(paid, number);
		Button pay = a.findViewById(R.id.btn_pay_two);
		assertEquals("去付款", pay.getText().toString());
		assertTrue(pay.isEnabled());
		assertFalse(a.findViewById(R.id.ll_order_info_parent).isShown());

		ActivityController<MyOrderDetailActivity3> live = build3(LIVE);
		click(live.get().findViewById(R.id.btn_pay_two));
		assertTrue(waitForStarted(PayActivity2.class).getBooleanExtra("canUseYiYuan", false));
		staffMoves(server, number, 50, 301, 1);
		click(latest(live, number).findViewById(R.id.btn_pay_two));
		assertFalse(waitForStarted(PayActivity2.class).getBooleanExtra("canUseYiYuan", true));
	}

	private static ActivityController<MyOrderDetailActivity3> build3(String number) {
		ActivityController<MyOrderDetailActivity3> c = Robolectric.buildActivity(MyOrderDetailActivity3.class,
				byNumber(MyOrderDetailActivity3.class, number)).setup();
		waitUntil("order " + number, () -> text(c.get(), R.id.tv_order_no).equals(number));
		return c;
	}

	private static MyOrderDetailActivity3 latest(ActivityController<MyOrderDetailActivity3> c, String number) {
		// The empty intent carries no orderNumber extra, and the screen then loads and shows the
		// user's latest order.
		c.newIntent(new Intent());
		waitUntil("latest " + number, () -> text(c.get(), R.id.tv_order_no).equals(number)
				&& c.get().findViewById(R.id.waiting_lay).getVisibility() != View.VISIBLE);
		return c.get();
	}

	@Test
	public void refusalShowsTheBackEndsText() {
		signIn();
		// No order has this number, so the back end refuses and its own text is toasted.
		start(MyOrderDetailActivity3.class, byNumber(MyOrderDetailActivity3.class, "20990101000000001"));
		waitForToast("订单不存在");
		// An id the back end does not know makes the latest-order request refused as well.
		settings().setUserId("99999");
		start(RecentOrderDetailActivity.class);
		waitForToast("用户不存在");
	}

	@Test
	public void networkFailureShowsTheNetworkScreen() throws Exception {
		signIn();
		cutNetwork();
		RecentOrderDetailActivity recent = start(RecentOrderDetailActivity.class);
		waitUntil("network screen (latest)", () -> recent.findViewById(R.id.rl_network_ex).getVisibility() == View.VISIBLE);
		// The content stays hidden behind the network screen.
		assertEquals(View.INVISIBLE, recent.findViewById(R.id.sv_content_container).getVisibility());

		MyOrderDetailActivity3 byNumber = start(MyOrderDetailActivity3.class, byNumber(MyOrderDetailActivity3.class, LIVE));
		waitUntil("network screen (by number)", () -> byNumber.findViewById(R.id.rl_network_ex).getVisibility() == View.VISIBLE);
	}
}

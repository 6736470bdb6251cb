/*
 * Tests MyOrderDetailActivity2, opened by order number, and MyOrderDetailActivity. It takes its
 * orders and tools from RecentOrderTest: LIVE, an unpaid order at step 50, DONE, a paid one,
 * placeOrder for a new order, staffMoves to advance one on the back end, and table to read the
 * clothes rows. Each test checks the shown fields, folding sections, when the pay buttons work,
 * the network error screen or the back end's refusal.
 */
package com.telmenix.wash;

import static com.telmenix.wash.RecentOrderTest.DONE;
import static com.telmenix.wash.RecentOrderTest.LIVE;
import static com.telmenix.wash.RecentOrderTest.byNumber;
import static com.telmenix.wash.RecentOrderTest.placeOrder;
import static com.telmenix.wash.RecentOrderTest.staffMoves;
import static com.telmenix.wash.RecentOrderTest.table;
import static com.telmenix.wash.RecentOrderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.telmenix.wash.activity.AllOdersActivity;
import com.telmenix.wash.activity.MyOrderDetailActivity;
import com.telmenix.wash.activity.MyOrderDetailActivity2;
import com.telmenix.wash.activity.PayActivity2;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** MyOrderDetailActivity2 (by "orderNumber") and MyOrderDetailActivity. */
public class OrderDetailTest extends AppTestCase {

	/**
	 * Waits for both the number and the hidden waiting layer, so no assertion reads a half-loaded
	 * screen.
	 */
	private static MyOrderDetailActivity2 open2(String number) {
		MyOrderDetailActivity2 a = start(MyOrderDetailActivity2.class, byNumber(MyOrderDetailActivity2.class, number));
		waitUntil("order " + number, () -> text(a, R.id.tv_order_no).equals(number)
				&& a.findViewById(R.id.waiting_lay).getVisibility() != View.VISIBLE);
		return a;
	}

	@Test
	public void detail2ShowsTheOrderByNumberAndOpensPay() {
		signIn();
		MyOrderDetailActivity2 a = open2(LIVE);
		assertEquals("订单详情", text(a, R.id.tv_common_title));
		assertEquals(View.VISIBLE, a.findViewById(R.id.sv_content_container).getVisibility());
		assertEquals(PHONE, text(a, R.id.tv_order_receiver_phone));
		assertEquals("北京市海淀区中关村大街27号", text(a, R.id.tv_order_receiver_addr));
		assertEquals("2016-01-08 10:15:00", text(a, R.id.tv_order_time));
		// Rows are header, items and total: 2 x 9.9 = 19.8 plus 19.9 gives 39.7.
		assertEquals(Arrays.asList("名称 单价 数量 小计", "衬衫 9.9 2 19.8", "西装 19.9 1 19.9", "￥39.7"), table(a));
		// the step picture plays up to step 50's last frame
		View step = a.findViewById(R.id.iv_order_step);
		// The step picture animates; the wait ends on step 50's final frame.
		waitUntil("step 50 picture", () -> step.getBackground() != null
				&& shadowOf(step.getBackground()).getCreatedFromResId() == R.drawable.icon_step_4_3);

		// the two sections fold and unfold
		View info = a.findViewById(R.id.ll_order_info);
		// Each switcher toggles, so two clicks restore the section.
		click(a.findViewById(R.id.cb_order_info_switcher));
		assertEquals(View.GONE, info.getVisibility());
		click(a.findViewById(R.id.cb_order_info_switcher));
		assertEquals(View.VISIBLE, info.getVisibility());
		click(a.findViewById(R.id.cb_order_user_info_switcher));
		assertEquals(View.GONE, a.findViewById(R.id.ll_order_user_info).getVisibility());

		Button payOne = a.findViewById(R.id.btn_pay_one);
		assertEquals("付款", payOne.getText().toString());
		assertTrue(payOne.isEnabled());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_pay_two).getVisibility());
		click(payOne);
		Intent toPay = waitForStarted(PayActivity2.class);
		assertEquals(LIVE, toPay.getStringExtra("orderNum"));
		// The total is passed as a string, and washItemSize counts pieces, 2 + 1 = 3, not rows.
		assertEquals("39.7", toPay.getStringExtra("totalPay"));
		assertEquals(3, toPay.getIntExtra("washItemSize", 0));
		assertTrue(toPay.getBooleanExtra("canUseYiYuan", false));

		// The title's right icon opens the list of all orders.
		click(a.findViewById(R.id.tv_icon_right));
		waitForStarted(AllOdersActivity.class);
	}

	@Test
	public void detail2PaysOnlyUnpaidOrdersFromStep50WithClothes() throws Exception {
		signIn();
		// A paid order disables its first button and hides the second.
		MyOrderDetailActivity2 paid = open2(DONE);
		Button payOne = paid.findViewById(R.id.btn_pay_one);
		assertEquals("已付款", payOne.getText().toString());
		assertFalse(payOne.isEnabled());
		assertEquals(View.GONE, paid.findViewById(R.id.btn_pay_two).getVisibility());

		// A fresh order can be neither paid nor unfolded before its clothes are scanned in; the
		// section stays GONE.
		String number = placeOrder();
		MyOrderDetailActivity2 fresh = open2(number);
		click(fresh.findViewById(R.id.btn_pay_one));
		waitForToast("当前状态不能付款");
		click(fresh.findViewById(R.id.cb_order_info_switcher));
		waitForToast("入库扫描后，即可看到订单详情");
		assertEquals(View.GONE, fresh.findViewById(R.id.ll_order_info).getVisibility());

		// Moved to step 40, the order has a clothes table of three rows, yet paying is still
		// refused.
		staffMoves(server, number, 40, 101, 1);
		MyOrderDetailActivity2 step40 = open2(number);
		assertEquals(3, table(step40).size());
		ShadowToast.reset();
		click(step40.findViewById(R.id.btn_pay_two));
		waitForToast("当前状态不能付款");
		// The refusal starts no screen.
		assertNull(nextStarted());
	}

	@Test
	public void detail2NetworkFailureShowsTheNetworkScreen() throws Exception {
		signIn();
		// With the network cut, the content is INVISIBLE, not GONE, behind the error screen.
		RecentOrderTest.cutNetwork();
		MyOrderDetailActivity2 a = start(MyOrderDetailActivity2.class, byNumber(MyOrderDetailActivity2.class, LIVE));
		waitUntil("network screen", () -> a.findViewById(R.id.rl_network_ex).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.sv_content_container).getVisibility());
	}

	@Test
	public void detail2ShowsTheBackEndsRefusal() {
		signIn();
		// An unknown number: the back end's message is shown as a toast.
		start(MyOrderDetailActivity2.class, byNumber(MyOrderDetailActivity2.class, "20990101000000001"));
		waitForToast("订单不存在");
	}

	@Test
	public void detailShowsItsClothesTableAndOpensPay() {
		// Opens without sign-in or extras and still shows its table and pay button.
		MyOrderDetailActivity a = start(MyOrderDetailActivity.class);
		assertEquals("订单详情", text(a, R.id.tv_common_title));
		assertEquals(Arrays.asList("名称 单价 数量 小计", "西装 19.9 1 19.9", "西装 ￥9.9 1 ￥9.9", "￥19.8"), table(a));
		click(a.findViewById(R.id.cb_order_info_switcher));
		assertEquals(View.GONE, a.findViewById(R.id.ll_order_info).getVisibility());
		click(a.findViewById(R.id.cb_order_user_info_switcher));
		assertEquals(View.GONE, a.findViewById(R.id.ll_order_user_info).getVisibility());
		click(a.findViewById(R.id.btn_pay_two));
		waitForStarted(PayActivity2.class);
	}
}

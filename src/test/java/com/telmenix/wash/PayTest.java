/*
 * Tests PayActivity2 from the latest-order screen's pay button, and reruns it with edited copies
 * of that intent to change the total or item count. Amounts are read from the balance-pay confirm
 * dialog and checked against red-packet and one-yuan coupon arithmetic, a short balance, failed
 * queries, and release of held coupons when an external payment fails. Back-end state is checked
 * through the balance and valid-coupon queries. openPay must run first in each test, since it sets
 * detail and payIntent for the later steps.
 */
package com.telmenix.wash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telmenix.wash.activity.PayActivity;
import com.telmenix.wash.activity.PayActivity2;
import com.telmenix.wash.activity.RecentOrderDetailActivity;
import com.telmenix.wash.helper.JsonHelper;
import com.telmenix.wash.model.SimpleCoupon;
import com.telmenix.wash.model.ValidCoupon;
import com.telmenix.wash.req.QueryBalanceReq;
import com.telmenix.wash.req.QueryValidCouponReq;
import com.telmenix.wash.rsp.QueryBalanceRsp;
import com.telmenix.wash.rsp.QueryValidCouponRsp;
import com.telmenix.wash.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Paying the seeded unpaid order 20160108101500002 (2 x 衬衫 9.9 + 西装 19.9 = 39.7) from
 * the latest-order screen; red packets C0002 + C0003 (15), one-yuan coupon C0001, balance 100.
 */
public class PayTest extends AppTestCase {

	static final String ORDER = "20160108101500002";

	/**
	 * Set by openPay; later results are delivered to it.
	 */
	RecentOrderDetailActivity detail;
	/**
	 * The intent the order screen started; copies of it reopen the pay screen with changed extras.
	 */
	Intent payIntent;

	/** From the latest order's pay button to the pay screen, its coupons and balance loaded. */
	PayActivity2 openPay() {
		signIn();
		detail = start(RecentOrderDetailActivity.class);
		waitUntil("order", () -> ORDER.equals(text(detail, R.id.tv_order_no)));
		click(detail.findViewById(R.id.btn_pay_two));
		payIntent = waitForStarted(PayActivity2.class);
		return startPay(payIntent);
	}

	static PayActivity2 startPay(Intent intent) {
		PayActivity2 pay = start(PayActivity2.class, intent);
		// Waits for a balance text that is past the loading text, so the coupons and balance are
		// in.
		waitUntil("balance", () -> text(pay, R.id.tv_pay_balance).startsWith("余额") && !text(pay,
				R.id.tv_pay_balance).equals("余额查询中"));
		return pay;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static TextView findText(View v, String text) {
		// Searches depth first in child order and returns the first match; null when no view
		// matches.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the row (the clickable view) holding the text, as a finger on it does. */
	static void clickRow(Activity a, String text) {
		clickRow(findText(a.getWindow().getDecorView(), text));
	}

	static void clickRow(View v) {
		// Climbs to the nearest clickable ancestor, since the text view itself usually does not
		// take the click.
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		click(v);
	}

	/** Taps 余额支付 and returns the confirm dialog's amount line. */
	static String yuePayDialogText(Activity pay) {
		clickRow(pay, "余额支付");
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return ((TextView) d.findViewById(R.id.tv_dialog_pay_num)).getText().toString();
	}

	static void dialogButton(int id) {
		click(ShadowDialog.getLatestDialog().findViewById(id));
	}

	static ValidCoupon validCoupons() {
		return JsonHelper.jsonToObject(QueryValidCouponReq.commit(PHONE), QueryValidCouponRsp.class).getData();
	}

	static String balance() {
		return JsonHelper.jsonToObject(QueryBalanceReq.commit(PHONE), QueryBalanceRsp.class).getData().getAmount();
	}

	static boolean holdsYiYuan(ValidCoupon v) {
		for (SimpleCoupon c : v.getCoupons()) {
			if (c.getCouponNo().equals("C0001")) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void balancePayAfterConfirmRefreshesTheOrder() {
		PayActivity2 pay = openPay();
		assertEquals("39.7", text(pay, R.id.tv_pay_total));
		assertEquals("余额100.0元", text(pay, R.id.tv_pay_balance));
		assertEquals("可以使用的红包金额15.0元", text(pay, R.id.tv_hongbao_num));
		assertEquals(View.VISIBLE, pay.findViewById(R.id.ll_coupon_pay_lay).getVisibility());

		assertEquals("订单金额:39.7元", yuePayDialogText(pay));
		// The confirm button pays from the balance and closes the screen with RESULT_OK.
		dialogButton(R.id.btn_del_addr_ok);
		waitUntil("pay screen closed", pay::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());

		// Delivered by hand; the order screen then reloads and shows the order as paid.
		shadowOf(detail).receiveResult(payIntent, Activity.RESULT_OK, shadowOf(pay).getResultIntent());
		waitUntil("order shown paid", () -> "已付款".equals(text(detail, R.id.btn_pay_two)));
		assertFalse(detail.findViewById(R.id.btn_pay_two).isEnabled());
		// 100 - 39.7 leaves 60.30.
		assertEquals("60.30", balance());
	}

	/** The amount to pay: less the red packets (15), or 8.9 less with the one-yuan coupon (1 for one item). */
	@Test
	public void redPacketAndYiYuanCouponRecomputeTheAmount() {
		PayActivity2 pay = openPay();
		clickRow(pay.findViewById(R.id.tv_hongbao_num));
		// 39.7 - 15 red packets gives 24.7.
		assertEquals("订单金额:24.7元", yuePayDialogText(pay));
		dialogButton(R.id.btn_del_addr_cancel);

		clickRow(pay, "使用一元洗衣券");
		// The coupon and the red packets exclude each other: choosing one unchecks the other.
		assertFalse(((CheckBox) pay.findViewById(R.id.cb_hongbao_pay)).isChecked());
		// The coupon makes a 9.9 item cost 1, i.e. 8.9 off: 39.7 - 8.9 = 30.8.
		assertEquals("订单金额:30.8元", yuePayDialogText(pay));
		dialogButton(R.id.btn_del_addr_ok);
		waitUntil("pay screen closed", pay::isFinishing);
		// 100 - 30.8 leaves 69.20; the coupon is used up while the 15 in red packets stays.
		assertEquals("69.20", balance());
		ValidCoupon left = validCoupons();
		assertFalse(holdsYiYuan(left));
		assertEquals("15", left.getValidAmt());

		// an order of a single 9.9 item: the coupon makes it 1
		Intent one = new Intent(payIntent).putExtra("totalPay", "9.9").putExtra("washItemSize", 1);
		// With one item the coupon, picked after the red packets, replaces them and the whole 9.9
		// becomes 1.
		PayActivity2 single = startPay(one);
		clickRow(single.findViewById(R.id.tv_hongbao_num));
		clickRow(single, "使用一元洗衣券");
		assertEquals("订单金额:1元", yuePayDialogText(single));
	}

	/** Red packets above the amount pay it whole, not less than nothing. */
	@Test
	public void redPacketsAboveTheAmountPayItWhole() {
		openPay();
		PayActivity2 small = startPay(new Intent(payIntent).putExtra("totalPay", "9.9"));
		clickRow(small.findViewById(R.id.tv_hongbao_num));
		// 9.9 - 15 would be -5.1, so the amount stops at 0.0 and the balance stays 100.00.
		assertEquals("订单金额:0.0元", yuePayDialogText(small));
		dialogButton(R.id.btn_del_addr_ok);
		waitUntil("pay screen closed", small::isFinishing);
		assertEquals("100.00", balance());
	}

	/** On both pay screens a failed coupon query still loads the balance, and a failed balance query ends the waiting. */
	@Test
	public void failedCouponOrBalanceQueryLeavesNoScreenWaiting() {
		openPay();
		for (Class<? extends Activity> screen : Arrays.asList(PayActivity.class, PayActivity2.class)) {
			// The next coupon query is answered as a failure; the balance must still load and the
			// waiting dialog close.
			server.answerNext("coupon/queryValidCoupon", false, "系统繁忙", null);
			// setClass reuses the order's extras on either screen.
			Activity pay = start(screen, new Intent(payIntent).setClass(detail, screen));
			waitUntil(screen + " balance", () -> "余额100.0元".equals(text(pay, R.id.tv_pay_balance)));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());

			// With the balance query failing, the coupon section must still show and waiting must
			// end.
			server.answerNext("balance/queryBalance", false, "系统繁忙", null);
			Activity unknown = start(screen, new Intent(payIntent).setClass(detail, screen));
			waitUntil(screen + " coupons", () -> unknown.findViewById(R.id.ll_hongbao_pay_lay).getVisibility() == View.VISIBLE);
			waitUntil(screen + " waiting ended", () -> !ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void balanceBelowTheAmountIsRefused() {
		openPay();
		// the pay screen as the order screen opens it for an order above the balance of 100
		PayActivity2 dear = startPay(new Intent(payIntent).putExtra("totalPay", "120"));
		Dialog before = ShadowDialog.getLatestDialog();
		clickRow(dear, "余额支付");
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		// No confirm dialog opens: the latest dialog is still the one from before.
		assertSame(before, ShadowDialog.getLatestDialog());
		assertEquals("100.00", balance());
	}

	@Test
	public void alipayUnpaidReleasesTheCoupon() {
		PayActivity2 pay = openPay();
		clickRow(pay, "使用一元洗衣券");
		clickRow(pay, "支付宝支付");
		// After the failed payment the coupon returns to the user's valid coupons and the screen
		// stays open.
		waitForToast("支付失败");
		waitUntil("coupon released", () -> holdsYiYuan(validCoupons()));
		assertFalse(pay.isFinishing());
	}

	@Test
	public void wechatUnpaidReleasesTheRedPackets() {
		PayActivity2 pay = openPay();
		clickRow(pay.findViewById(R.id.tv_hongbao_num));
		clickRow(pay, "微信支付");
		// The amount is toasted before the payment entry screen starts, with the red packets held
		// (valid amount 0) meanwhile.
		assertEquals("要付金额：24.7", ShadowToast.getTextOfLatestToast());
		Intent back = waitForStarted(WXPayEntryActivity.class);
		assertEquals("0", validCoupons().getValidAmt());

		// The entry screen reports the failure, after which the 15 in red packets is free again.
		start(WXPayEntryActivity.class, back);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		waitUntil("red packets released", () -> "15".equals(validCoupons().getValidAmt()));
		assertFalse(pay.isFinishing());
	}
}

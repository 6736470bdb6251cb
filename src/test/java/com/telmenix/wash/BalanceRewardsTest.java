/*
 * Checks the balance screen and the rewards list against the seeded account, reading each screen's
 * state from the visibility of its content, waiting and network-error layouts after a waitUntil.
 * Coupon rows are compared as joined strings built by couponRows. pullDown drives pull-to-refresh
 * with a downward stroke; network loss comes from RecentOrderTest.cutNetwork, and setting
 * http.proxyPort back to the server's port lets later requests through again. couponFormatting
 * sends a made-up coupon list straight to the screen's handler to cover every status and type.
 */
package com.telmenix.wash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telmenix.wash.activity.Const;
import com.telmenix.wash.activity.MyRewardsActivity;
import com.telmenix.wash.activity.YueActivity;
import com.telmenix.wash.model.Coupon;
import com.telmenix.wash.model.Coupons;
import com.telmenix.wash.req.LockCouponReq;
import com.telmenix.wash.req.RegisterUserReq;
import com.telmenix.wash.req.SendSmForVerifyMobliePhoneReq;

import org.junit.Test;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The balance and rewards screens against the seeded account: balance 100, coupons C0001..C0005. */
public class BalanceRewardsTest extends AppTestCase {

	@Test
	public void balanceScreenShowsTheAccountBalance() {
		signIn();
		YueActivity a = start(YueActivity.class);
		// The container turns visible once the balance has loaded; the amount is shown with two
		// decimals.
		waitUntil("balance", () -> a.findViewById(R.id.ll_yue_container).getVisibility() == View.VISIBLE);
		assertEquals("100.00", ((TextView) a.findViewById(R.id.tv_yue)).getText().toString());
		assertEquals("我的余额", ((TextView) a.findViewById(R.id.tv_common_title)).getText().toString());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.waiting_lay).getVisibility());
	}

	@Test
	public void balanceScreenWithoutBackEndShowsNetworkError() throws Exception {
		signIn();
		// Cutting the network before start makes the first load fail.
		RecentOrderTest.cutNetwork();
		YueActivity a = start(YueActivity.class);
		waitUntil("network error", () -> a.findViewById(R.id.rl_network_ex).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.ll_yue_container).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.waiting_lay).getVisibility());
	}

	/** Each coupon row as "status|type|amount|expiry". */
	static List<String> couponRows(ListView list) {
		// populateItems has the ListView create views for its adapter items, so the child count
		// reflects them; children without a status view are skipped.
		shadowOf(list).populateItems();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.findViewById(R.id.tv_hongbao_status) != null) {
				rows.add(text(row, R.id.tv_hongbao_status) + "|" + text(row, R.id.tv_hongbao_type) + "|"
						+ text(row, R.id.tv_coupon_count) + "|" + text(row, R.id.tv_coupon_expise));
			}
		}
		return rows;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void pullDown(ListView list) {
		// A stroke at x = 100: down at y = 10, moves to 200 and 400, up at 400, a 390 px pull
		// downward.
		stroke(list, 100, 10, 200, 400, 400);
	}

	@Test
	public void rewardsListCouponsAndPullToRefreshReloads() {
		signIn();
		MyRewardsActivity a = start(MyRewardsActivity.class);
		ListView list = a.findViewById(R.id.lv_reward_list);
		waitUntil("coupons", () -> couponRows(list).size() == 5);
		assertEquals(Arrays.asList(
				"状态：有效|优惠券(一元洗)|￥1|有效期至:2099-12-31",
				"状态：有效|红包(可多张叠加使用)|￥5|有效期至:2099-12-31",
				"状态：有效|红包(可多张叠加使用)|￥10|有效期至:2099-06-30",
				"状态：已使用|红包(可多张叠加使用)|￥5|有效期至:2099-12-31",
				"状态：过期|红包(可多张叠加使用)|￥8|有效期至:2015-12-31"), couponRows(list));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.waiting_lay).getVisibility());

		// the one-yuan coupon gets locked for the unpaid order; a pull shows it
		LockCouponReq.commit(PHONE, "20160108101500002", "1", "C0001", "");
		pullDown(list);
		waitUntil("refreshed", () -> couponRows(list).get(0).startsWith("状态：锁定|"));
	}

	@Test
	public void aRefreshAfterAFailedLoadHidesTheNetworkError() throws Exception {
		signIn();
		RecentOrderTest.cutNetwork();
		MyRewardsActivity a = start(MyRewardsActivity.class);
		waitUntil("network error", () -> a.findViewById(R.id.rl_network_ex).getVisibility() == View.VISIBLE);
		// Pointing the proxy port back at the server lets the refresh reach it.
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		ListView list = a.findViewById(R.id.lv_reward_list);
		pullDown(list);
		waitUntil("coupons", () -> couponRows(list).size() == 5);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.rl_network_ex).getVisibility());
	}

	@Test
	public void rewardsWithoutCouponsShowTheEmptyPrompt() throws Exception {
		// A phone newly registered by its SMS code has no coupons; only the phone is put in
		// settings.
		String phone = "13800000000";
		SendSmForVerifyMobliePhoneReq.commit(phone);
		RegisterUserReq.commit(phone, server.lastSmsCode(phone));
		settings().setUserPhone(phone);
		MyRewardsActivity a = start(MyRewardsActivity.class);
		waitUntil("no rewards", () -> a.findViewById(R.id.rl_no_reward).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.waiting_lay).getVisibility());

		// the user takes the campaign's red packet; a pull lists it and hides the prompt
		new URL("http://api.example/userappserver-web/coupon/marketing.do?uname=" + phone
				+ "&marketingId=M201601&action=get").openStream().close();
		ListView list = a.findViewById(R.id.lv_reward_list);
		pullDown(list);
		waitUntil("the red packet", () -> couponRows(list).size() == 1);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.rl_no_reward).getVisibility());
	}

	static Coupon coupon(int status, int type, String denomination) {
		Coupon c = new Coupon();
		c.setStatus(status);
		c.setType(type);
		c.setDenomination(denomination);
		// A fixed expiry keeps rows differing only in status, type and amount.
		c.setExpDate("2099-01-01");
		return c;
	}

	/** Status, type and amount texts for each status (0..4) and type, as the coupon answer brings them. */
	@Test
	public void couponFormatting() {
		signIn();
		MyRewardsActivity a = start(MyRewardsActivity.class);
		ListView list = a.findViewById(R.id.lv_reward_list);
		waitUntil("coupons", () -> couponRows(list).size() == 5);

		Coupons cs = new Coupons();
		cs.setCoupons(Arrays.asList(coupon(0, 2, "12.00"), coupon(1, 2, "5.50"), coupon(2, 2, "5.0"),
				coupon(3, 1, "0.01"), coupon(4, 2, "8")));
		// The coupon list goes straight to the activity's handler as the success message, without
		// the back end; the wait ends when row 0 shows ￥12.
		a.getHandler().obtainMessage(Const.Message.MSG_QUERY_COUPON_SUCC, cs).sendToTarget();
		waitUntil("rows", () -> couponRows(list).get(0).contains("￥12"));
		// Status 0 and 1 both read 有效, 2 锁定, 3 已使用, 4 过期. Type 1 shows ￥1 whatever its
		// denomination ("0.01"); amounts lose trailing zeros only when whole: "12.00" gives ￥12,
		// "5.0" ￥5, "8" ￥8, while "5.50" stays ￥5.50.
		assertEquals(Arrays.asList(
				"状态：有效|红包(可多张叠加使用)|￥12|有效期至:2099-01-01",
				"状态：有效|红包(可多张叠加使用)|￥5.50|有效期至:2099-01-01",
				"状态：锁定|红包(可多张叠加使用)|￥5|有效期至:2099-01-01",
				"状态：已使用|优惠券(一元洗)|￥1|有效期至:2099-01-01",
				"状态：过期|红包(可多张叠加使用)|￥8|有效期至:2099-01-01"), couponRows(list));
	}
}

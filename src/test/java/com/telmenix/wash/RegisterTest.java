/*
 * Exercises the registration screen from phone entry through the SMS code to confirmation, reading
 * the sent codes from the in-process server. open builds the activity through a controller and
 * caches its four views. close runs the remaining lifecycle so the countdown stops. Each test
 * opens the screen once and closes it.
 */
package com.telmenix.wash;

import static com.telmenix.wash.MainMenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.telmenix.wash.activity.MainActivity;
import com.telmenix.wash.activity.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import laundry.LaundryServer;

/** Registration by phone and SMS code. */
public class RegisterTest extends AppTestCase {

	private static final String CODE_SENT = "获取成功,即将收到验证码短信";

	ActivityController<RegisterActivity> controller;
	RegisterActivity reg;
	EditText phone, code;
	TextView getCode, confirm;

	private void open(Intent intent) {
		// setup runs create, start and resume, so the views can be looked up right after.
		controller = Robolectric.buildActivity(RegisterActivity.class, intent).setup();
		reg = controller.get();
		phone = reg.findViewById(R.id.et_phonenum_edit);
		code = reg.findViewById(R.id.et_code_edit);
		getCode = reg.findViewById(R.id.btn_get_code);
		confirm = reg.findViewById(R.id.btn_register_confirm);
	}

	/** Closes the screen as the system does (onStop stops the countdown). */
	private void close() {
		controller.pause().stop().destroy();
	}

	@Test
	public void registerFromMenuKeepsUserAndRefreshesMenu() {
		MainActivity main = start(MainActivity.class);
		click(main.findViewById(R.id.iv_main_menu));
		click(main.findViewById(R.id.menu_order));
		open(waitForStarted(RegisterActivity.class));

		phone.setText(PHONE);
		click(getCode);
		waitForToast(CODE_SENT);
		assertFalse(phone.isEnabled());
		assertFalse(getCode.isEnabled());
		// After a successful request the code button shows a countdown, and the phone field and
		// button stay locked.
		waitUntil("countdown", () -> "99秒后重新获取".equals(getCode.getText().toString()));

		assertFalse(confirm.isEnabled());
		code.setText(server.lastSmsCode(PHONE));
		// Confirm is enabled only once a code has been typed.
		assertTrue(confirm.isEnabled());
		click(confirm);
		waitForToast("注册成功");
		assertTrue(reg.isFinishing());
		close();
		// PHONE belongs to the seeded user, so registering it returns the existing USER_ID.
		assertEquals(USER_ID, settings().getUserId());
		assertEquals(PHONE, settings().getUserPhone());
		assertEquals(PHONE, text(main, R.id.tv_user_info));
		// the menu keeps taking balance refreshes after the user refresh
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitUntil("balance", () -> "100.00元".equals(text(main, R.id.tv_menu_yue)));
	}

	@Test
	public void refusesEmptyOrIllegalPhoneAndWrongCode() {
		open(new Intent());
		click(getCode);
		waitForToast("请先输入手机号码");
		phone.setText("12345678901");
		click(getCode);
		waitForToast("手机号码格式不正确");
		// The malformed number is rejected before any request, so the server records no code for
		// it.
		assertNull(server.lastSmsCode("12345678901"));

		String newPhone = "13800001111";
		phone.setText(newPhone);
		click(getCode);
		waitForToast(CODE_SENT);
		String sent = server.lastSmsCode(newPhone);
		// Changes only the first digit, swapping 0 and 1, so the typed code always differs: 407213
		// becomes 007213 and 012345 becomes 112345.
		code.setText((sent.charAt(0) == '0' ? "1" : "0") + sent.substring(1));
		click(confirm);
		waitForToast("验证码错误");
		assertFalse(reg.isFinishing());
		assertFalse(settings().isRegister());
		close();
	}

	@Test
	public void backEndDownShowsNetworkError() {
		// The port is kept so the restarted server listens where the app already points.
		int port = server.port();
		server.stop();
		open(new Intent());
		phone.setText(PHONE);
		click(getCode);
		waitForToast("网络异常，获取验证码失败");
		// A failed request re-enables the code button instead of starting the countdown.
		assertTrue(getCode.isEnabled());

		server = LaundryServer.start(port);
		click(getCode);
		waitForToast(CODE_SENT);
		code.setText(server.lastSmsCode(PHONE));
		// Stopping the server after the code is sent makes only the confirm request fail.
		server.stop();
		click(confirm);
		waitForToast("网络请求失败，请稍后再试");
		assertFalse(settings().isRegister());
		close();
	}
}

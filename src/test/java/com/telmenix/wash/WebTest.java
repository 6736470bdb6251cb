/*
 * Starts WebActivity with a title and URL in its intent and checks that both reach the screen. It
 * also gives the shadow TelephonyManager a line number and checks that TestActivity's text-only
 * button shows it in a toast, reusing MainMenuTest.text and SettingTest.byText for lookups.
 */
package com.telmenix.wash;

import static com.telmenix.wash.MainMenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.telmenix.wash.activity.TestActivity;
import com.telmenix.wash.activity.WebActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** WebActivity and TestActivity. */
public class WebTest extends AppTestCase {

	@Test
	public void webActivityShowsTitleAndLoadsUrl() {
		String url = "http://api.laundry.example/userappserver-web/coupon/marketing.do";
		WebActivity web = start(WebActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
				.putExtra("title", "新年洗衣红包").putExtra("url", url));
		assertEquals("新年洗衣红包", text(web, R.id.tv_common_title));
		// The WebView shadow records the last URL loaded, which must be the extra unchanged.
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void testActivityShowsLineNumber() {
		// The shadow hands this number to the app whenever it asks TelephonyManager for the line
		// number.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setLine1Number(PHONE);
		TestActivity test = start(TestActivity.class);
		click(SettingTest.byText(test, "显示本机号码"));
		assertEquals("phone:" + PHONE, ShadowToast.getTextOfLatestToast());
	}
}

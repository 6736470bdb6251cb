package com.telmenix.wash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.telmenix.wash.activity.MarketingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The campaign page and its JS share button. */
public class MarketingTest extends AppTestCase {

	@Test
	public void campaignPageLoadsAndItsShareGoesThroughWeShare() throws Exception {
		signIn();
		MarketingActivity a = start(MarketingActivity.class);
		WebView web = a.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(web);
		waitUntil("campaign page", () -> shadow.getLastLoadedUrl() != null
				&& a.findViewById(R.id.waiting_lay).getVisibility() == View.INVISIBLE);
		String url = shadow.getLastLoadedUrl();
		assertEquals("https://api.example/userappserver-web/coupon/marketing.do?uname=" + PHONE
				+ "&marketingId=M201601&platform=1", url);
		assertEquals("红包活动", ((TextView) a.findViewById(R.id.tv_common_title)).getText().toString());
		assertTrue(web.getSettings().getJavaScriptEnabled());

		// the page the web view gets there (the replacement serves it over plain http), and the
		// argument its share button hands the bridge
		HttpURLConnection conn = (HttpURLConnection) new URL(url.replace("https:", "http:")).openConnection();
		String page;
		try (InputStream in = conn.getInputStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(page, page.contains("领取10元红包"));
		Matcher share = Pattern.compile("window\\.localShare\\.share\\('([^']*)'\\)").matcher(page);
		assertTrue(page, share.find());
		assertEquals(PHONE + ":M201601", share.group(1));

		// the page's JS calls the bridge on the web view's own thread
		Object bridge = shadow.getJavascriptInterface("localShare");
		Method m = bridge.getClass().getMethod("share", String.class);
		assertTrue(m.isAnnotationPresent(JavascriptInterface.class));
		m.setAccessible(true);
		Thread js = new Thread(() -> {
			try {
				m.invoke(bridge, share.group(1));
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
		js.start();
		js.join();
		// the WeChat stand-in has no WeChat to share with: WeShare reports it
		waitForToast("分享失败");
	}
}

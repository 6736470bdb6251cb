package com.telmenix.wash.activity;

import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.telmenix.wash.R;

/**
 * Shows one web page under the title bar: extras "title" and "url". Subclasses showing a fixed
 * page override getPageTitle and getPageUrl.
 */
public class WebActivity extends BaseActivity {
	TextView titleTv;
	WebView webView;

	@Override
	protected void handlerMessage(Message msg) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		titleTv = (TextView) findViewById(R.id.tv_common_title);
		webView = (WebView) findViewById(R.id.webview);

		titleTv.setText(getPageTitle());
		// 页面内的链接在本页打开，不跳到浏览器
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getPageUrl());
	}

	protected String getPageTitle() {
		return getIntent().getStringExtra("title");
	}

	protected String getPageUrl() {
		return getIntent().getStringExtra("url");
	}
}

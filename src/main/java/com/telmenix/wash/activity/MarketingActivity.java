/*
 * Shows the marketing red-packet page in a WebView. onCreate shows a waiting animation and starts
 * QueryMarketingTask. The task's results come back through getHandler() into handlerMessage on the
 * main thread. On success a page address is built from the returned path, the user's phone and the
 * marketing id, then loaded, and the animation is hidden when the page finishes. Page script can
 * call localShare.share to pass two values to WeShare, and the back key walks the web history
 * before the activity closes.
 */
package com.telmenix.wash.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmenix.wash.R;
import com.telmenix.wash.helper.JsonHelper;
import com.telmenix.wash.model.MarketingInfo;
import com.telmenix.wash.req.QueryMarketingReq;
import com.telmenix.wash.rsp.QueryMarketingRsp;
import com.telmenix.wash.shpref.SettingsInfo;
import com.telmenix.wash.util.StringUtil;
import com.telmenix.wash.util.WeShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class MarketingActivity extends BaseActivity {
	WebView webView;
	TextView titleTv;
	RelativeLayout waitingLay;
	ImageView loadingImage;
	private Handler mHandler = new Handler();
	/**
	 * WeChat API object, created and registered once in onCreate.
	 */
	private IWXAPI api;
	SettingsInfo settings;
	WeShare weShare;

	@Override
	protected void handlerMessage(Message msg) {

		switch (msg.what) {
		case Const.Message.MSG_LOAD_MARKING_WEB:// 获取营销活动
			MarketingInfo market = (MarketingInfo) msg.obj;
			// The query string carries the user's phone, the returned marketing id and a fixed
			// platform parameter appended to the returned page path.
			String url = "https://api.example/userappserver-web/" + market.getMarketingUrl() + "?uname=" + settings.getUserPhone() + "&marketingId=" + market.getMarketingId() + "&platform=1";
			initWeb(url);
			break;
		case Const.Message.MSG_SHOW_WAITING_PROMPT:
			showWaiting();
			break;

		case Const.Message.MSG_HIDE_WAITING_PROMPT:
			hideWaiting();
			break;
		case Const.Message.MSG_SHOW_NETWORK_EX:// 请求失败，网络不可用
			// A null response means the request itself failed, so the user is only told to check
			// the network.
			Toast.makeText(getApplicationContext(), "检查网络", Toast.LENGTH_LONG).show();
			break;
		case Const.Message.MSG_GET_DATA_FAIL:
			Toast.makeText(getApplicationContext(), "message:" + msg.obj, Toast.LENGTH_LONG).show();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_web);
		// Created and registered before the views and the task are set up.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");
		settings = SettingsInfo.getInstance(this);
		weShare = new WeShare(this);
		this.findMyViews();
		this.initMyViews();
		new QueryMarketingTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	private void findMyViews() {
		waitingLay = (RelativeLayout) findViewById(R.id.waiting_lay);
		loadingImage = (ImageView) findViewById(R.id.iv_loading);
		titleTv = (TextView) findViewById(R.id.tv_common_title);
		webView = (WebView) findViewById(R.id.webview);
	}

	private void initMyViews() {
		titleTv.setText("红包活动");
		showWaiting();

	}

	private void showWaiting() {
		waitingLay.setVisibility(View.VISIBLE);
		// Assumes the loading image's background is an AnimationDrawable; the cast fails for any
		// other drawable.
		AnimationDrawable ad = (AnimationDrawable) this.loadingImage.getBackground();
		ad.start();
	}

	private void hideWaiting() {
		waitingLay.setVisibility(View.INVISIBLE);
		AnimationDrawable ad = (AnimationDrawable) this.loadingImage.getBackground();
		ad.stop();
	}

	/**
	 * @param url
	 */
	private void initWeb(String url) {

		Log.e("----------------", "url:" + url);
		WebSettings webSettings = webView.getSettings();
		// 设置WebView属性，能够执行Javascript脚本
		webSettings.setJavaScriptEnabled(true);

		// Each JS dialog callback only delegates to WebChromeClient's default handling.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

				return super.onJsConfirm(view, url, message, result);
			};

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {

				return super.onJsPrompt(view, url, message, defaultValue, result);
			}

		});
		// Exposes JsObject to page script under the name localShare.
		webView.addJavascriptInterface(new JsObject(), "localShare");
		webView.setWebViewClient(new WebViewClient() {
			// 如果不指定WebViewClient,访问网页时会调用系统的浏览器或第三方浏览器
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// 网络不可用时停止加载
				view.stopLoading();
				view.clearView();
			}

			// 所有的链接跳转会走到这里
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Loads every link inside this WebView and returns true, so navigation never
				// leaves for an external browser.
				view.loadUrl(url);
				return true;

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Hides the animation once the page has loaded; onPostExecute also hides it
				// earlier, when the task ends.
				hideWaiting();
			}
		});
		String s = url;
		// An empty url is replaced by a fixed text string, which is what loadUrl then receives.
		if (StringUtil.isEmpty(url)) {
			s = "现在还没有地址";
		}
		webView.loadUrl(s);
	}

	@Override
	public void onBackPressed() {
		// Back first steps through pages visited in the WebView and closes the activity only when
		// there is no history left.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			this.finish();
		}

	}

	// ---------------------------InnerClass---------------------------//
	class JsObject {
		/**
		 * The annotation is what makes share callable from page script on newer Android versions.
		 * The argument is split on ':' and the first two pieces go to WeShare, so "a:b" becomes
		 * share("a", "b") and any third piece is ignored.
		 */
		@JavascriptInterface
		public void share(String p) {
			if (!StringUtil.isEmpty(p)) {
				String data[] = p.split(":");
				weShare.share(data[0], data[1]);
			}

		}
	}

	class QueryMarketingTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the waiting prompt through the handler, although initMyViews has already shown
			// it.
			MarketingActivity.this.getHandler().obtainMessage(Const.Message.MSG_SHOW_WAITING_PROMPT).sendToTarget();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			String jsonRes = QueryMarketingReq.commit(settings.getUserPhone());
			Log.e("------------", "json " + jsonRes);
			// A null response sends the network message; otherwise a success loads the page and a
			// failure shows the server's message.
			if (jsonRes == null) {
				MarketingActivity.this.getHandler().obtainMessage(Const.Message.MSG_SHOW_NETWORK_EX).sendToTarget();
			} else {
				QueryMarketingRsp resp = JsonHelper.jsonToObject(jsonRes, QueryMarketingRsp.class);
				if (resp.isSuccFlag()) {
					MarketingActivity.this.getHandler().obtainMessage(Const.Message.MSG_LOAD_MARKING_WEB, resp.getData()).sendToTarget();
				} else {
					MarketingActivity.this.getHandler().obtainMessage(Const.Message.MSG_GET_DATA_FAIL, resp.getMsg()).sendToTarget();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			MarketingActivity.this.getHandler().obtainMessage(Const.Message.MSG_HIDE_WAITING_PROMPT).sendToTarget();
		}

	}
}

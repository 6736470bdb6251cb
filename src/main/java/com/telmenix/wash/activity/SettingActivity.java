/*
 * Settings screen. initMyViews fills in the title, app version and environment labels. Public
 * methods taking a View open the problems, function-introduction and about screens, run the update
 * check, or show the logout dialog. Confirming that dialog calls back onExitOkBtnClick, which
 * clears the stored user, calls app.exit() and opens WelcomeActivity. handlerMessage handles
 * nothing.
 */
package com.telmenix.wash.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telmenix.wash.R;
import com.telmenix.wash.dialog.LogoutDialog;
import com.telmenix.wash.helper.ApkUpdateHelper;
import com.telmenix.wash.shpref.SettingsInfo;
import com.telmenix.wash.util.StringUtil;
import com.telmenix.wash.util.VersionUtil;

public class SettingActivity extends BaseActivity implements LogoutDialog.ExitOkBtnClickedListener {
	
	TextView titleTv;
	TextView versionTv;
	TextView serverTv;
	
	ApkUpdateHelper updateHelper; // app更新工具类 
	
	LogoutDialog logoutDialog; // 注销对话框
	
	SettingsInfo settings;
	
	App app;

	@Override
	protected void handlerMessage(Message msg) {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        
        initData();
        findMyViews();
        initMyViews();
        
	}
	
	private void initData() {
		app = (App) getApplication();
		updateHelper = new ApkUpdateHelper(this);
		// The built dialog is kept with this activity as its confirm listener, so exist only has
		// to show it.
		logoutDialog = new LogoutDialog(this).builder();
		logoutDialog.setExitOkClickedListener(this);
		settings = SettingsInfo.getInstance(this);
	}
	
	private void findMyViews() {
		titleTv = (TextView) findViewById(R.id.tv_common_title);
		versionTv = (TextView) findViewById(R.id.about_version);
		serverTv = (TextView) findViewById(R.id.service_server);
		
	}
	
	private void initMyViews() {
		titleTv.setText(getResources().getString(R.string.setting));
		
		// 版本
		versionTv.setText("版本：" + VersionUtil.getAppVersionName(this));
		
		// 环境
		serverTv.setText("环境：http://app.example/userappserver-web");
	}
	
	// 进入常见问题页
	public void startProblemsActivity(View v) {
		Intent intent = new Intent(this, ProblemsActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an instance of the target already in the task and closes
        // the screens above it, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
	}
	
	// 检查更新
	public void upgrade(View v) {
		updateHelper.check();
	}
	
	// 注销
	public void exist(View v) {
		if (logoutDialog != null) {
			logoutDialog.show();
		}
	}

	@Override
	public void onExitOkBtnClick() {
		// Logging out needs a stored user id; when it is empty, only a toast is shown and nothing
		// is cleared.
		if (StringUtil.isEmpty(settings.getUserId())) {
			Toast.makeText(getApplicationContext(), "还没有登录，不能注销", Toast.LENGTH_LONG).show();
		} else {
			// Empty strings mark the logged-out state, which the isEmpty check above then detects.
			settings.setUserId("");
			settings.setUserPhone("");
			app.exit();
			startWelcomeActivity();
		}
	}
	
	public void functions(View v) {
		startFuctionActivity();
	}
	
	private void startFuctionActivity() {
		Intent i = new Intent(this, FunctionIntroduceActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
	public void about(View v) {
		Intent i = new Intent(this, AboutActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
	public void startWelcomeActivity() {
		Intent intent = new Intent(this, WelcomeActivity.class);
		startActivity(intent);
	}
	

}

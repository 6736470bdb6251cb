/*
 * Shows the common problems screen, which is a static layout under the shared title bar; its title
 * text is set in onCreate.
 */
package com.telmenix.wash.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.telmenix.wash.R;

/**
 * 常见问题（静态文字）
 */
public class ProblemsActivity extends BaseActivity {

	@Override
	protected void handlerMessage(Message msg) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById, or the title view is not found.
		setContentView(R.layout.activity_problems);
		((TextView) findViewById(R.id.tv_common_title)).setText("常见问题");
	}
}
